/*
 * Runs a live-class screen that plays either a live broadcast or a recorded replay through the
 * Gensee SDK, shows slides and video in a main pane and a floating pane that can be swapped or
 * sent fullscreen, and runs a Tencent IM group chat beside them. Start-up reads the intent extras,
 * builds the views, fetches the nickname and then branches: live mode counts down to the start
 * time before joining the player and chat, while replay mode fetches the last watched position and
 * opens a VOD site. Player and site callbacks are forwarded as numbered handler messages so that
 * handleMessage makes the view updates. Coupons, deposit products and lucky draws are loaded from
 * the server, triggered by custom JSON chat messages or carousel taps, and shown in an
 * auto-scrolling carousel that a one-second task keeps refreshing.
 */
package com.prisavan.zhanshi.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChatLiveActivity;
import com.prisavan.activities.DepositActActActivity;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.DepositOrderPayResultActivity;
import com.prisavan.activities.DrawActivity;
import com.prisavan.activities.DrawToastActivity;
import com.prisavan.activities.LiveFeedbackActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MerchandiseActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.RedEnvelopeActivity;
import com.prisavan.activities.SingleDepositActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyPrizeBean;
import com.prisavan.bean.RedCouponDetail;
import com.prisavan.bean.RedEnvelopeCouponList;
import com.prisavan.bean.SingleDepositBean;
import com.prisavan.emojiUtil.EmojiconTextView;
import com.prisavan.utils.AppPreferences;
import com.prisavan.utils.AudioControl;
import com.prisavan.utils.ChatStateListener;
import com.prisavan.utils.ClickThrottle;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.HttpHelper;
import com.prisavan.utils.ImageFileUtil;
import com.prisavan.utils.LiveRecordManager;
import com.prisavan.utils.LogUtil2;
import com.prisavan.utils.RecyclerPositionHelper;
import com.prisavan.utils.SafeClickListener;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.prisavan.view.DrawPrizeDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan.zhanshi.fragment.PPTFragment;
import com.prisavan.zhanshi.fragment.VideoFragment;
import com.prisavan.zhanshi.view.VideoController;
import com.prisavan_junioraccountant.R;
import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.PingEntity;
import com.gensee.entity.VodObject;
import com.gensee.media.VODPlayer;
import com.gensee.player.Player;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMProfileSystemElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import adapter.RedEnvelopeAdapter;

import chat.ChatAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import hint.ChatHints;

/**
 * 第二版直播聊天室
 */
public class LiveChatRoomSecondActivity extends BaseVodActivity implements
		View.OnClickListener, VideoController.ScaleChangeListener, VideoController.PptVideoListener,
		TIMMessageListener {
	public View topLayout;
	/**
	 * Created on first use by getGroupConversation for the group named by groupId, then reused for
	 * history loading and for filtering incoming messages.
	 */
	private TIMConversation conversation;
	/**
	 * Created by startVodWatch; when a replay finishes, handleMessage case 2 reuses it to request
	 * the VOD object again instead of building a new one.
	 */
	private VodSite vodSite;
	private String channelNumber;// 直播频道号
	private String serviceType;// 类型
	private String liveId;// 直播频道ID
	private String courseId;// 课程id
	private String coverUrl;// 直播封面
	private String roomTitle;// 直播间标题
	private String startTime;// 开播时间
	private String groupId;// 聊天室id
	private String uid;// 用户id
	/**
	 * Fallback id used by onVodObject when the SDK reports an empty VOD id.
	 */
	private String sdkId;
	private String domain;// 直播域名
	private String liveNumber;// 正式直播号
	private String replayNumber;// 回放的直播号
	private String studentToken;// 学生码
	private String studentClientToken;// 学生客户端码
	public String nickName;// 昵称
	public String avatarUrl;// 头像
	private String vodId;// 回放号
	/**
	 * Read from the intent with a default of true; buildInitParam uses it to choose between the
	 * live number and client token or the replay number and student token.
	 */
	private boolean isLive;// 是否是直播
	/**
	 * Resume point in seconds: handleMessage case 1 compares it with the duration in seconds and
	 * seeks to it times 1000.
	 */
	private int resumePosition;
	/**
	 * Milliseconds when onInit stores it, converted in place to seconds by handleMessage case 1,
	 * so its unit depends on whether case 1 has run.
	 */
	private int duration;
	/**
	 * Set when a replay finishes (case 2) or the position reaches the end (case 3); case 17 then
	 * replays with the existing player and case 1 pauses the restarted replay and clears the flag.
	 */
	private boolean replayMode = false;
	/**
	 * True while the user drags the seek bar, so position updates (case 3) do not move the thumb;
	 * cleared only when a seek result arrives as case 6.
	 */
	private boolean seeking = false;
	private boolean replayEnded = false;
	public View appStatusView;
	public View bottomLayout;// 底部布局
	/**
	 * Cleared on pause, stop, expiry or an unpublished stream; case 20 only shows a playback error
	 * tip while this is false.
	 */
	private boolean playing = true;// 视频和回放是否在播放
	private RelativeLayout titleLayout;// 标题布局
	private ScrollView chatScrollView;// 聊天室滑动布局
	/**
	 * Values above 1000 keep startLivePlayback in countdown mode, re-checked every second.
	 */
	long liveElapsedMillis;// 当前时间与开播时间的差值，毫秒
	private long playPosition = 0L;
	private TextView titleView;// 标题
	/**
	 * Written from the server reply in fetchLastPlayPosition and copied into resumePosition by
	 * handleMessage case 4882.
	 */
	private int lastPlayPosition;// 用户观看视频最后的位置
	/**
	 * Set only by the exit confirmation dialog so the next onBackPressed reaches the default
	 * behaviour instead of asking again.
	 */
	private boolean exitConfirmed;
	int retryCount = 0;
	private FrameLayout fullscreenFrame;
	private FrameLayout videoFrame;

	private VODPlayer vodPlayer;// 回放视频播放器
	private Player livePlayer;// 直播视频播放器
	private VideoController videoController;// 回放和直播的视屏控制器
	private AudioControl watchRecorder;// 学员听课时长记录
	private ListView chatListView;// 聊天室
	private ChatAdapter chatAdapter;// 聊天室适配器
	private TextView chatInputView;// 聊天室输入框
	/**
	 * When this equals "1", setupFragments puts the video in the large pane and the slides in the
	 * floating pane; any other value, including null, does the reverse.
	 */
	private String mainArea;// 主屏区域
	/**
	 * Sent as the "type" parameter of the advertising request whenever it is non-empty.
	 */
	private String advertisingType = "0";// 广告类型
	private String shareThumbUrl;// 分享课程缩略图
	private Bitmap shareThumbBitmap;// 分享bitmap
	/**
	 * Created once with the carousel adapter in initRedEnvelopes and shut down in onDestroy.
	 */
	private ScheduledExecutorService scheduledExecutorService;// 广告条自动滚动
	/**
	 * Filled from the ChatLiveActivity result (request 11) and sent when the send button is
	 * pressed.
	 */
	private String pendingChatText;// 待发送的聊天内容

	private PPTFragment pptFragment;// ppt片段
	private VideoFragment videoFragment;// 视屏片段
	/**
	 * True while the slides occupy pptframelayout (the large pane); switchWindow flips it and
	 * onScaleChanged overwrites it.
	 */
	private boolean pptInMain = true;
	public View floatWindow;
	/**
	 * Static flag updated by the chat list scroll listener: true only while the last row is
	 * visible.
	 */
	public static boolean autoScrollEnabled = true;
	/**
	 * Static, so it outlives this activity and is shared by every instance; each non-self chat
	 * message from another sender is appended to it.
	 */
	public static List<TIMMessage> receivedMessages = new ArrayList<>();
	private LinearLayout redEnvelopeLayout;// 红包布局
	private RecyclerView redEnvelopeRecycler;// 红包列表
	private RedEnvelopeAdapter redEnvelopeAdapter;
	/**
	 * Passed to the watch-time recorder; built in initCourseInfo either from the courseId extra or
	 * from the app's current course.
	 */
	private HomeSelectCourse.CourseListBean course;// 课程记录观看时长使用
	/**
	 * Tracks whether the feedback layout is showing, so the advise button can toggle it and a
	 * feedback tap can hide it.
	 */
	private boolean reportShown;
	private RelativeLayout reportLayout;// 课程反馈布局
	private TextView inviteFriendsView;// 邀请好友
	/**
	 * Carousel data rebuilt by loadRedEnvelopes; redType 1 marks a coupon, 2 a deposit activity
	 * and 3 a lucky draw, which decides what a tap opens.
	 */
	private ArrayList<RedEnvelopeCouponList> redEnvelopeList = new ArrayList<>();
	/**
	 * Lucky-draw detail from the last getLuckDrawDetail reply, read by drawPrize and openDrawPage.
	 */
	private DrawDetailBean drawDetail;

	/**
	 * Places both fragments in one transaction; reuses existing fragments by showing them,
	 * otherwise adds new ones built from the current vodPlayer and livePlayer, so it must run
	 * after the player it needs exists.
	 */
	private void setupFragments() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (TextUtils.equals("1", mainArea)) {
			pptInMain = false;
			showPptFragment(transaction);
			attachVideoFragment(transaction);
		} else {
			showVideoFragment(transaction);
			attachPptFragment(transaction);
		}
		transaction.commit();
	}

	private void bindControls() {
		videoController.playButton
				.setOnClickListener(v -> {
					// playState 0 means playing and 1 means paused (see handleMessage cases 9 and
					// 10), so the button toggles between the two.
					if (videoController.playState == 0) {
						videoController.pausePlayback();
					} else if (videoController.playState == 1) {
						videoController.resumePlayback();
					}
				});

		videoController.progressSeekBar
				.setOnSeekBarChangeListener(seekBarListener);

	}

	/**
	 * Creates the VOD player only once, so a repeated call reuses it; fragments are set up before
	 * play so they receive this player.
	 */
	private void startVodPlayback() {
		if (vodPlayer == null) {
			vodPlayer = new VODPlayer();
		}
		setupFragments();
		// Plays by the VOD id that onVodObject stored, with this activity as the player callback.
		vodPlayer.play(vodId, this, "", false);
		videoController.setPlayer(vodPlayer);
		videoController.setOnScaleChangeListener(this);
		videoController.setPptVideoListener(this);
		videoController.setVodId(vodId);
		bindControls();
	}

	// 检查是否安装微信
	boolean isWeChatInstalled() {
		// Registers with the shared app id before asking, so a later share request can use the
		// same id.
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(BaseActivity.wxAppId);
		return api.isWXAppInstalled();
	}

	/**
	 * Builds the screen in a fixed order: intent extras first, because initViews and
	 * initCourseInfo read them; initCourseInfo then starts the nickname request whose reply starts
	 * playback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_live);
		readIntentExtras(getIntent());
		watchRecorder = new AudioControl(this);
		// 不同品牌的文字显示
		if (MainActivity.isSecondVariant()) {
			// Each variant rewrites the default brand name inside the list hint text; other builds
			// keep the text from the layout.
			TextView idTvListTip = findViewById(R.id.id_tv_list_tip);
			String text = idTvListTip.getText().toString();
			text = text.replace("青木课堂", "远航学习");
			idTvListTip.setText(text);
		} else if (MainActivity.isThirdVariant()) {
			TextView idTvListTip = findViewById(R.id.id_tv_list_tip);
			String text = idTvListTip.getText().toString();
			text = text.replace("青木课堂", "晨光书院");
			idTvListTip.setText(text);
		} else if (MainActivity.isFourthVariant()) {
			TextView idTvListTip = findViewById(R.id.id_tv_list_tip);
			String text = idTvListTip.getText().toString();
			text = text.replace("青木课堂", "明德在线");
			idTvListTip.setText(text);
		}

		// initViews must run before initCourseInfo, which writes the title into titleView and
		// configures videoController.
		initViews();
		initCourseInfo();
		// Tapping the feedback layout opens the feedback page and hides the layout again.
		reportLayout = findViewById(R.id.id_rl_report);
		reportLayout.setOnClickListener(
				new SafeClickListener() {
					@Override
					public void onSafeClick(View v) {
						startActivity(new Intent(LiveChatRoomSecondActivity.this, LiveFeedbackActivity.class));
						reportLayout.setVisibility(View.GONE);
						reportShown = false;
					}
				});
		findViewById(R.id.id_ll_to_advise)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the feedback layout on each press of the advise button.
						if (reportShown) {
							reportLayout.setVisibility(View.GONE);
							reportShown = false;
						} else {
							reportLayout.setVisibility(View.VISIBLE);
							reportShown = true;
						}
					}
				});

	}

	/**
	 * Tears down in order: stops the watch recorder, drops pending handler messages and runnables
	 * (including the carousel refresh loop), stops the auto-scroll thread, detaches the message
	 * listener, then leaves the group and logs out.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (watchRecorder != null) {
			watchRecorder.stop();
		}
		// Passing null removes every pending message and runnable, which ends self-rescheduling
		// tasks such as redEnvelopeRefreshTask and the countdown.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		TIMManager.getInstance().removeMessageListener(this);
		// Leaving the group and logging out are only attempted when an IM user is logged in; the
		// outcome is only logged.
		if (TIMManager.getInstance().getLoginUser() != null) {
			TIMGroupManager.getInstance().quitGroup(groupId,
					new TIMCallBack() {
						@Override
						public void onError(int i, String s) {
							LogUtil2.debug(tag, "quitGroup onError code: " + i + " s: " + s);
						}

						@Override
						public void onSuccess() {
							LogUtil2.debug(tag, "quitGroup onSuccess");
						}
					});
			TIMManager.getInstance().logout(null);
		}
	}

	/**
	 * Maps a live-join error code to a message and routes it through the handler. Codes 6 and 11
	 * switch to the expired state (message 14) without a toast; code 13 both shows a tip (16) and
	 * a toast (12); every other code gets a toast, e.g. -101 toasts the timeout text.
	 */
	@Override
	public void onErr(int error) {
		String message = "";
		switch (error) {
			case 0:
				message = "直播间不存在";
				break;
			case -100:
			case -1:
			case -103:
			case -106:
			case -107:
			case 3:
			case 4:
			case 5:
				message = "请检查参数，错误码：" + error;
				break;
			case -101:
				message = "超时";
				break;
			case -104:
			case -109:
				message = getString(R.string.network_error);
				break;
			case -108:
				message = "第三方认证（用户权限校验） 失败";
				break;
			case 7:
				message = "只支持 web";
				break;
			case 13:
				message = "直播还未开始";
				handler
						.obtainMessage(16, "直播还未开始")
						.sendToTarget();
				break;
			case 6:
			case 11:
				handler.obtainMessage(14).sendToTarget();
				message = "直播已过期";
				break;
			case 8:
				message = "直播间不可用";
				break;
			default:
				message = "加入错误：" + error;
				break;
		}
		// The expired codes are excluded because message 14 already reflects their state.
		if (error != 6 && error != 11) {
			handler
					.obtainMessage(12, message)
					.sendToTarget();
		}

	}

	/**
	 * Forwards the raw player error code as message 20, which shows a tip only when nothing is
	 * playing.
	 */
	@Override
	public void onError(int i) {
		handler.obtainMessage(20, i).sendToTarget();
	}

	@Override
	public void onIdcList(List<PingEntity> pingEntities) {
		videoController.setNetworkList(pingEntities);
	}

	/**
	 * The duration parameter here is in milliseconds and hides the field, so the check uses the
	 * fresh value.
	 */
	@Override
	public void onInit(int i, boolean b, int duration, List<DocInfo> list) {
		// A saved position within the last second is treated as finished and reset, e.g. duration
		// 60000 and position 59500 restarts from 0.
		if (playPosition >= duration - 1000) {
			playPosition = 0L;
		}
		// Stored in milliseconds; message 1 sets the seek bar maximum and then converts the field
		// to seconds.
		this.duration = duration;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Join states 6 and 11 are only logged (11 also shows its tip through message 16); every other
	 * state is shown as a toast through message 12.
	 */
	@Override
	public void onJoin(int joinState) {
		String message = "";
		switch (joinState) {
			case 6:
				message = "加入成功";
				break;
			case 7:
				message = "正在加入";
				break;
			case 8:
				message = "连接失败";
				break;
			case 9:
				message = "连接服务器超时";
				break;
			case 10:
				message = "连接服务器失败";
				break;
			case 11:
				handler
						.obtainMessage(16, "直播还未开始")
						.sendToTarget();
				message = "直播还未开始";
				break;
			case 12:
				message = "人数已满";
				break;
			case 16:
				message = "您已在其他客户端加入，无法重复加入";
				break;
			case 17:
				message = "您已被封禁，无权加入该直播";
				break;
			default:
				message = "加入错误：" + joinState;
				break;
		}

		if (joinState != 6 && joinState != 11) {
			handler
					.obtainMessage(12, message)
					.sendToTarget();
		} else {
			LogUtil2.info(tag, message);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// While the controller is locked the back key is consumed so the screen cannot be
				// left by accident.
				if (videoController.isLocked) {
					return true;
				}
				return super.onKeyDown(keyCode, event);
			case KeyEvent.KEYCODE_VOLUME_UP:
				// 调高声音
				audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// 降低声音
				audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Turns a leave code into a message for a dialog (message 13) that finishes the activity;
	 * unknown codes leave the message null and nothing is shown.
	 */
	@Override
	public void onLeave(int i) {
		String message = null;
		switch (i) {
			case 1:
				message = "您已经退出直播间";
				break;
			case 2:
				message = "您已被踢出直播间";
				break;
			case 3:
				message = "连接超时，您已经退出直播间";
				break;
			case 5:
				message = "您已退出直播间，请检查网络、直播间等状态";
				break;
			case 4:
				message = "直播已经停止";
				// A stopped broadcast also switches to the expired state, but only for live mode
				// or a replay marked as ended.
				if (isLive || replayEnded) {
					handler
							.obtainMessage(14)
							.sendToTarget();
				}
				break;
			case 14:
				message = "您的账号在其他终端登录";
				break;
		}

		// Being signed in elsewhere ends here without a dialog.
		if (TextUtils.equals("您的账号在其他终端登录", message)) {
			return;
		}

		if (message != null) {
			handler
					.obtainMessage(13, message)
					.sendToTarget();
		}
	}

	/**
	 * Accepts only group messages for this room's groupId; messages sent by this user and messages
	 * for other conversations are only logged, the rest are processed on the handler.
	 */
	@Override
	public boolean onNewMessages(List<TIMMessage> list) {
		// 获取数据，更新ListView
		for (final TIMMessage message : list) {
			// getGroupConversation creates the conversation on first use, so the peer compared
			// here is always this room's groupId.
			if (TextUtils.equals(getGroupConversation().getPeer(), message.getConversation().getPeer()) &&
					message.getConversation().getType() == TIMConversationType.Group) {
				if (!message.isSelf()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Messages from one fixed sender id carry a JSON body and go to
							// handleCustomMessage; all others are displayed as chat.
							if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", message.getSender())) {
								handleCustomMessage(describeMessage(message), message);
							} else {
								receivedMessages.add(message);
								addMessageToAdapter(chatAdapter, message, true);
							}
						}
					});
					LogUtil2.verbose(tag, "onNewMessages ： 收到别人的新消息，来自聊天室id----->"
							+ message.getConversation().getPeer() + "----->"
							+ describeMessage(message));
				} else {
					LogUtil2.verbose(tag, "onNewMessages ： 收到新消息，来自聊天室id----->"
							+ message.getConversation().getPeer() + "----->"
							+ describeMessage(message));
				}
			} else {
				LogUtil2.verbose(tag, "onNewMessages ： 收到新消息，来自聊天室id----->"
						+ message.getConversation().getPeer() + "----->"
						+ describeMessage(message));
			}
		}
		// Removing before posting collapses a burst of messages into a single scroll 150 ms after
		// the last one.
		chatScrollView.removeCallbacks(scrollToBottomTask);
		chatScrollView.postDelayed(scrollToBottomTask, 150);
		// Returning false lets the IM SDK keep passing these messages to other registered
		// listeners.
		return false;
	}

	/**
	 * Concatenates readable text from every element: face data decoded as UTF-8, plain text, and
	 * join, quit or kick lines for group events, preferring the operator's nickname over the raw
	 * user id; other element types add nothing, so the result may be empty.
	 */
	String describeMessage(TIMMessage msg) {
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < msg.getElementCount(); i++) {
			TIMElem elem = msg.getElement(i);

			switch (elem.getType()) {
				case Face:// 表情
					TIMFaceElem e = (TIMFaceElem) elem;
					// Face data may be null, in which case the element contributes nothing.
					byte[] data = e.getData();
					if (data != null) {
						String str = new String(
								data,
								Charset.forName("UTF-8"));
						message.append(str);
					}
					break;
				case GroupSystem:// 群组消息
					TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
					TIMUserProfile profile = groupSystemElem.getOpUserInfo();
					String opStr = groupSystemElem.getOpUser();
					// The nickname replaces the user id only when the SDK supplied a profile.
					if (profile != null) {
						opStr = profile.getNickName();
					}
					switch (groupSystemElem.getSubtype()) {
						case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:// 主动申请加入群被批准
						case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:// 被邀请加入群
							message.append(opStr);
							message.append("加入聊天室");
							break;
						case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:// 群组主动退出群
							message.append(opStr);
							message.append("退出聊天室");
							break;
						case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:// 被踢出群组
							message.append(opStr);
							message.append("被踢出聊天室");
							break;
						default:
							break;
					}
					break;
				case Text:// 文本
					TIMTextElem textElem = (TIMTextElem) elem;
					message.append(textElem.getText());
					break;
				case GroupTips:// 群组提示消息
					TIMGroupTipsElem timGroupTipsElem = (TIMGroupTipsElem) elem;
					TIMUserProfile opUserInfo = timGroupTipsElem.getOpUserInfo();
					String opUser = timGroupTipsElem.getOpUser();
					if (opUserInfo != null) {
						opUser = opUserInfo.getNickName();
					}
					switch (timGroupTipsElem.getTipsType()) {
						// 群成员变更类型
						case Join:
							message.append(opUser);
							message.append("加入聊天室");
							break;
						case Kick:
							message.append(opUser);
							message.append("被踢出聊天室");
							break;
						case Quit:
							message.append(opUser);
							message.append("退出聊天室");
							break;
						default:
							break;
					}
					break;
				case ProfileTips:// 资料关系链更新提示
					TIMProfileSystemElem timProfileSystemElem = (TIMProfileSystemElem) elem;
					// Profile notices show the source user, plus a marker for subtype 1.
					message.append(timProfileSystemElem.getFromUser());
					// 单个个人资料更新事件
					if (timProfileSystemElem.getSubType() == 1) {
						message.append(" ")
								.append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
					}
					break;
				default:
					break;
			}
		}
		return message.toString();
	}

	/**
	 * Sets the paused flag that suppresses popups from custom messages and the draw page.
	 */
	@Override
	public void onPause() {
		paused = true;
		if (isLive) {
			if (livePlayer != null) {
				// In live mode both the audio and video setters of the player are called with true
				// before the watch-time recorder stops counting.
				livePlayer.audioSet(true);
				livePlayer.videoSet(true);
			}
			if (watchRecorder != null && watchRecorder.isRunning()) {
				watchRecorder.setRunning(false);
			}
			// Live mode uses the base class background pause instead of the plain onPause path.
			super.pauseInBackground(true);
		} else {
			super.onPause();
		}
	}

	/**
	 * Player state changes are forwarded as handler messages: 9 pause, 10 resume, 2 stop.
	 */
	@Override
	public void onPlayPause() {
		handler.obtainMessage(9, 0).sendToTarget();
	}

	// 播放状态切换
	@Override
	public void onPlayResume() {
		handler.obtainMessage(10, 0).sendToTarget();
	}

	@Override
	public void onPlayStop() {
		handler.obtainMessage(2, 0).sendToTarget();
	}

	@Override
	public void onPosition(int i) {
		// Stores the position in milliseconds for message 3, which compares it with the duration
		// to detect the end.
		playPosition = i;
		handler.obtainMessage(3, i).sendToTarget();
	}

	/**
	 * An unpublished stream shows the teacher-away tip through message 15.
	 */
	@Override
	public void onPublish(boolean b) {
		playing = b;
		if (!b) {
			handler.obtainMessage(15).sendToTarget();
		}
	}

	@Override
	public void onReconnecting() {
		showToast("正在连接……");
	}

	/**
	 * Restarts the watch-time recorder and handles flags other pages leave in preferences.
	 */
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		if (watchRecorder != null && !watchRecorder.isRunning()) {
			watchRecorder.setRunning(true);
		}
		AppPreferences appPreferences = new AppPreferences(context, null,
				MODE_PRIVATE);
		// 刷新红包列表
		if (appPreferences.getBoolean("redenvelopestate", false)) {
			// The flag is cleared after the reload so the carousel is refreshed once per flag.
			loadRedEnvelopes();
			AppPreferences.PreferencesEditor
					preferencesEditor = appPreferences.edit();
			preferencesEditor.putBoolean("redenvelopestate", false);
			preferencesEditor.apply();
		}

		// 打开过红包刷新红包列表
		if (appPreferences.getBoolean("redopenstate", false)) {
			loadRedEnvelopes();
			AppPreferences.PreferencesEditor
					preferencesEditor = appPreferences.edit();
			preferencesEditor.putBoolean("redopenstate", false);
			preferencesEditor.apply();
		}

		// Values 1 to 3 request the prize list again via message 101; loadDrawPrizeList decides
		// what to do with each value.
		drawListState = appPreferences.getInt("showdrawlist", 0);
		if (drawListState == 1 || drawListState == 2 || drawListState == 3) {
			handler.sendEmptyMessage(101);
		}
	}

	/**
	 * Seek completion goes through message 6, which also ends the seeking state.
	 */
	@Override
	public void onSeek(int position) {
		handler.obtainMessage(6, position).sendToTarget();
	}

	/**
	 * Both start callbacks hide the loading indicator; only this one also marks playback as
	 * running.
	 */
	@Override
	public void onVideoBegin() {
		dismissLoading();
		playing = true;
	}

	@Override
	public void onVideoStart() {
		dismissLoading();
	}

	@Override
	public void onVodDetail(VodObject vodObject) {
		if (vodObject != null) {
			vodObject.getStorage();
		}

	}

	/**
	 * Unknown codes map to an empty message, which is logged but not toasted.
	 */
	@Override
	public void onVodErr(int i) {
		videoController.scheduleHide();
		String errStr = getVodErrorMessage(i);
		LogUtil2.debug(tag, errStr);
		if (!"".equals(errStr)) {
			showToast(errStr);
		}
	}

	/**
	 * Pure code-to-text mapping except for -107, which also hides the loading indicator.
	 */
	private String getVodErrorMessage(int error) {
		String message;
		switch (error) {
			case -101:
				message = "超时";
				break;
			case -100:
				message = "domain 不正确";
				break;
			case -107:
				dismissLoading();
				LogUtil2.debug(tag, "---请检查直播参数----");
				message = "直播回放视频正在剪辑中，请稍后再试~";
				break;
			case -106:
				message = "请检查填写serviceType";
				break;
			case -105:
				message = "数据过期";
				break;
			case -104:
				message = getString(R.string.network_error);
				break;
			case -103:
				message = "站点不可用";
				break;
			case 14:
				message = "点播初始化失败~";
				break;
			case 15:
			case 19:
				message = "点播编号不存在或点播不存在";
				break;
			case 16:
				message = "点播密码错误";
				break;
			case 17:
				message = "帐号或登录密码错误";
				break;
			case 18:
				message = "不支持移动设备";
				break;
			default:
				message = "";
				break;
		}
		return message;
	}

	@Override
	public void onAudioLevel(int level) {
		handler.obtainMessage(7, level).sendToTarget();
	}

	@Override
	public void onChat(List<ChatMsg> msgs) {

	}

	@Override
	public void onDoubleTeacherStatusChange(int status) {

	}

	@Override
	public void onVideoEnd() {

	}

	// 直播时 获取 服务器生成的vodid
	@Override
	public void onVodObject(String vodId) {
		// An empty id from the SDK falls back to sdkId; message 17 then either replays or starts
		// VOD playback.
		this.vodId = vodId;
		if (TextUtils.isEmpty(this.vodId)) {
			this.vodId = sdkId;
		}
		handler.obtainMessage(17).sendToTarget();
	}

	/**
	 * While the distance to the start time exceeds 1000 ms the countdown runs; otherwise the
	 * player joins and watch time is recorded as "watchlive", e.g. a distance of 65000 ms shows a
	 * countdown from 65 seconds and checks again a second later.
	 */
	private void startLivePlayback() {
		liveElapsedMillis = DateUtils.getDistance(DateUtils.getNowTime(), startTime);
		if (liveElapsedMillis > 1000) {
			dismissLoading();
			updateCountdown();
		} else {
			videoController.setLiving(true);
			startPlayer();
			// Any running recorder is stopped before restarting, so only one report task is
			// active.
			if (watchRecorder != null) {
				watchRecorder.stop();
			} else {
				watchRecorder = new AudioControl(this);
			}
			watchRecorder.setType("watchlive");
			watchRecorder.setCourse(course);
			watchRecorder.start(watchTask);

		}
	}

	// 开播前倒计时，每秒刷新
	private void updateCountdown() {
		// The floating window stays hidden while the countdown is shown.
		if (floatWindow.getVisibility() == View.VISIBLE) {
			floatWindow.setVisibility(View.GONE);
		}
		// The countdown is formatted from whole seconds, so 65400 ms becomes 65 seconds.
		videoController.setLive(DateUtils.formatCountdown(liveElapsedMillis / 1000L));
		// Message 11 calls startLivePlayback again, which either continues the countdown or starts
		// the player.
		handler.sendEmptyMessageDelayed(11, 1000L);
	}

	/**
	 * Replay mode first asks the server where the user stopped; that reply continues through
	 * message 4882.
	 */
	private void startPlayback() {
		if (isLive) {
			startLivePlayback();
		} else {
			fetchLastPlayPosition();
		}
	}

	// 加载课程信息
	private void initCourseInfo() {
		if (TextUtils.isEmpty(courseId)) {
			// Without a courseId the app's current course is used. An empty title falls back to
			// the course's title.
			course = App.getInstance().currentCourse;
		} else {
			course = new HomeSelectCourse.CourseListBean();
			course.setId(courseId);
			course.setTitle("直播聊天室");
		}
		if (TextUtils.isEmpty(roomTitle)) {
			roomTitle = course.getTitle();
		}
		// The chat input bar is hidden for replays.
		if (!isLive) {
			findViewById(R.id.id_ll_bottom).setVisibility(
					View.GONE);
		}
		titleView.setText(roomTitle);
		videoController.setTitle(roomTitle);
		videoController.setVideoCover(coverUrl);
		videoController.setParentLayout(topLayout);
		keepScreenOn(true);
		// Sets the SDK's global chat message flag before any player is created.
		GenseeConfig.isNeedChatMsg = true;
		// The nickname reply (request 4889) is what eventually calls startPlayback.
		fetchNickname();
		// The share thumbnail is loaded in the background so it is ready when the user shares.
		if (shareThumbUrl != null && !shareThumbUrl.isEmpty()) {
			loadShareThumb(shareThumbUrl);
		}
	}

	// 加入腾讯云聊天室
	private void joinChatRoom() {
		// Creates the chat adapter with the stored emoji setting, then applies to join the group;
		// success or error code 10013 loads history, while any other error tries to create an
		// AVChatRoom group with this groupId and the current user as its member.
		AppPreferences appPreferences = new AppPreferences(context,
				"RECENT_EMOJI",
				MODE_PRIVATE);
		chatAdapter = new ChatAdapter(context, 2);
		boolean useSystemDefault = appPreferences
				.getBoolean("useSystemDefault", false);
		chatAdapter.setUseSystemDefault(useSystemDefault);
		chatListView.setAdapter(chatAdapter);
		TIMGroupManager.getInstance().applyJoinGroup(groupId, "",
				new TIMCallBack() {
					@Override
					public void onError(int i, String s) {
						LogUtil2.verbose(tag, "applyJoinGroup onError code: " + i
								+ " msg: " + s);
						// Code 10013 takes the same path as a successful join.
						if (i == 10013) {
							loadOldMessages(null);
						} else {
							// The created group only gets logged; history is not loaded on this
							// path.
							TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam(
									"AVChatRoom", roomTitle);
							param.setGroupId(groupId);
							List<TIMGroupMemberInfo> members = new ArrayList<>();
							TIMGroupMemberInfo member = new TIMGroupMemberInfo(
									App.loadAccount(context).getUid());
							members.add(member);
							param.setMembers(members);
							TIMGroupManager.getInstance().createGroup(
									param,
									new TIMValueCallBack<String>() {
										@Override
										public void onSuccess(String s) {
											LogUtil2.verbose(tag,
													"createGroup onSuccess");
										}

										@Override
										public void onError(int i, String s) {
											LogUtil2.verbose(tag,
													"createGroup onError code: "
															+ i + " msg: " + s);
										}
									});
						}
					}

					@Override
					public void onSuccess() {
						LogUtil2.verbose(tag, "applyJoinGroup onSuccess");
						loadOldMessages(null);
					}
				});
		// The listener is registered regardless of the join outcome, so new messages are filtered
		// in onNewMessages.
		TIMManager.getInstance().addMessageListener(this);
		if (chatAdapter != null) {
			// Each data change moves the list selection to the last row so new messages stay in
			// view.
			chatAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					LogUtil2.verbose(tag, "registerDataSetObserver onChanged");
					chatListView.setSelection(chatAdapter.getCount() - 1);
				}
			});
		}
	}

	// 获取腾讯云聊天室usersig
	final void loginChat() {
		// The token request and IM login run only when a nickname is already set; otherwise the
		// account nickname is loaded and no login happens in this call.
		try {
			if (TextUtils.isEmpty(nickName)) {
				nickName = App.loadAccount(context).getNickname();
			} else {
				showLoading("正在初始化聊天室",
						true);
				Map<String, String> params = new HashMap<>();
				params.put("uid",
						App.loadAccount(context).getUid());
				params.put("sessionid",
						App.loadAccount(context)
								.getSessionid());
				HttpHelper.post(
						context,
						tag,
						App.apiBaseUrl
								+ "/live/getchatroomtoken",
						"【直播】取聊天室登录用的token",
						params,
						response -> {
							dismissLoading();
							final String userSig = response;
							// An empty token reply skips the IM login; a non-empty one is used as
							// the user signature with the account uid.
							if (!TextUtils.isEmpty(userSig)) {
								TIMManager
										.getInstance()
										.login(App
												.loadAccount(context)
												.getUid(),
												userSig,
												new SecondChatRoomInitCallback(
														LiveChatRoomSecondActivity.this));
							}
						},
						error -> {
							dismissLoading();
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置腾讯云用户昵称和头像
	final void updateSelfProfile(String nickname, String iconUrl) {
		// The keys are IM profile tag names for nickname and avatar; the outcome is only logged.
		HashMap<String, Object> profile = new HashMap<>();
		profile.put("Tag_Profile_IM_Nick", nickname);
		profile.put("Tag_Profile_IM_Image", iconUrl);
		TIMFriendshipManager.getInstance().modifySelfProfile(profile, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				LogUtil2.debug(tag, "设置用户信息 failed. code: " + code + " errmsg: " + desc);
			}

			@Override
			public void onSuccess() {
				LogUtil2.debug(tag, "设置用户信息 onSuccess. code: ");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1792 is the nickname editor started from handleJsonResponse; playback continues whatever its
		// result.
		if (1792 == requestCode) {
			initNicknameAndPlay();
		} else if (requestCode == 11) {
			// Request 11 returns the text typed in ChatLiveActivity, which is shown and kept for
			// sending.
			if (resultCode == RESULT_OK) {
				pendingChatText = data.getStringExtra("msg");
				chatInputView.setText(pendingChatText);
			}
		} else if (requestCode == 23) {
			// Request 23 comes from the coupon and deposit pages; a successful result reloads the
			// carousel.
			if (resultCode == RESULT_OK) {
				loadRedEnvelopes();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the views registered in initViews; unlisted views, including the
		// video frame, do nothing.
		switch (v.getId()) {
			case R.id.image_back:
				onBackPressed();
				break;
			case R.id.tv_send:
				// The check reads the input view but the text sent is pendingChatText, which the
				// chat editor result filled.
				if (chatInputView.getText().toString().equals("")) {
					ToastUtils.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
				} else {
					sendChatMessage(pendingChatText);
				}
				// The input is cleared in both branches.
				chatInputView.setText("");
				break;
			case R.id.tvChat:
				Intent intent = new Intent(this, ChatLiveActivity.class);
				intent.putExtra("message", chatInputView.getText()
						.toString());
				startActivityForResult(intent, 11);
				break;
			case R.id.id_tv_change_window:
				switchWindow();
				break;
			case R.id.id_tv_Invite_Friends:
				shareToWechat();
				break;
			case R.id.close_video:
				floatWindow.setVisibility(View.GONE);
				break;
			case R.id.my_liwu_layout:
				// State 1 makes the prize-list reply open the prize dialog.
				drawListState = 1;
				loadDrawPrizeList();
				break;
			default:
				break;
		}
	}

	/**
	 * Back first leaves fullscreen, then asks for confirmation, and only after confirmation
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if (videoController != null
				&& videoController.isFullscreen()) {
			videoController.setFullscreen(false);
		} else if (exitConfirmed) {
			super.onBackPressed();
		} else {
			confirmExit();
		}
	}

	/**
	 * The confirm button sets exitConfirmed and calls onBackPressed again, which now reaches the
	 * default behaviour.
	 */
	private void confirmExit() {
		showConfirmDialog(
				"提示",
				isLive ? "是否退出直播？"
						: "是否退出直播回放？",
				"退出",
				(position, v) -> {
					exitConfirmed = true;
					onBackPressed();
				},
				"取消",
				null);
	}

	// 切换窗口
	private void switchWindow() {
		// Builds fresh fragments on every swap and replaces both panes, so state held by the old
		// fragments is not carried over.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		videoFragment = new VideoFragment(vodPlayer, livePlayer);
		pptFragment = new PPTFragment(vodPlayer, livePlayer);
		// With slides in the large pane, video moves there and the slides move to the floating
		// window, which is made visible; otherwise the panes swap back.
		if (pptInMain) {
			// 切换视频到大窗口，ppt到小窗口
			transaction.replace(R.id.pptframelayout,
					videoFragment);
			transaction.replace(R.id.videoframelayout,
					pptFragment);
			floatWindow.setVisibility(View.VISIBLE);
			videoController.setPptLarge(false);
			pptInMain = false;
		} else {
			// 切换ppt到大窗口，视频到小窗口
			transaction.replace(R.id.pptframelayout, pptFragment);
			transaction.replace(R.id.videoframelayout,
					videoFragment);
			videoController.setPptLarge(true);
			pptInMain = true;
		}
		transaction.commit();
	}

	/**
	 * Rebuilds both panes when the controller changes fullscreen state; pptInMain takes
	 * isVideoMainframe as given.
	 */
	@Override
	public void onScaleChanged(boolean isFullscreen, boolean isVideoMainframe) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// An empty fragment replaces whichever container should be vacated: the floating pane in
		// fullscreen or the fullscreen frame otherwise.
		Fragment fragment = new Fragment();
		videoFragment = new VideoFragment(vodPlayer, livePlayer);
		pptFragment = new PPTFragment(vodPlayer, livePlayer);
		pptInMain = isVideoMainframe;
		// Fullscreen hides the title, status and bottom bars and shows the fullscreen frame;
		// leaving it reverses these.
		if (isFullscreen) {
			// 添加一个空的Fragment到视频片段
			transaction.replace(R.id.videoframelayout, fragment);
			if (isVideoMainframe) {
				transaction.replace(R.id.pptframelayout,
						pptFragment);
				transaction.replace(
						R.id.fullscreenframelayout,
						videoFragment);
			} else {
				transaction.replace(R.id.pptframelayout,
						videoFragment);
				transaction.replace(
						R.id.fullscreenframelayout,
						pptFragment);
			}
			fullscreenFrame.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			appStatusView.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
		} else {
			transaction.replace(R.id.fullscreenframelayout,
					fragment);
			if (isVideoMainframe) {
				transaction.replace(R.id.pptframelayout,
						pptFragment);
				transaction.replace(R.id.videoframelayout,
						videoFragment);
			} else {
				transaction.replace(R.id.pptframelayout,
						videoFragment);
				transaction.replace(R.id.videoframelayout,
						pptFragment);
				floatWindow.setVisibility(View.VISIBLE);
			}
			fullscreenFrame.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			appStatusView.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		}
		transaction.commit();
	}

	/**
	 * Posts the message to the server chat log rather than through the IM SDK; only an errcode of
	 * 0 adds a local copy to the list, other codes toast errmsg.
	 */
	public void sendChatMessage(final String chatcontent) {
		showLoading("   ", true);
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid",
				App.loadAccount(context).getSessionid());
		params.put("channelnumber", channelNumber);
		params.put("nickname", nickName);
		params.put("chatcontent", chatcontent);
		params.put("gensee_uid", uid);
		params.put("livesource", "2");
		params.put("source", "1");
		// The reply is a JSON object with errcode and errmsg; parse failures are only printed.
		HttpHelper.post(context, tag, App.apiBaseUrl
						+ "/live/addchatlog",
				"【直播】直播添加聊天记录",
				params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissLoading();
						try {
							JSONObject json = new JSONObject(response);
							int errcode = json.optInt("errcode");
							String message = json.optString("errmsg");

							// The local copy uses the current nickname and account icon, so it
							// appears at once without waiting for the group.
							if (errcode == 0) {
								// 添加本地消息
								addLocalChatMessage(chatcontent);
							} else {
								ToastUtils.makeText(context, message, Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Builds the chat row on this thread and adds it on the handler; without an adapter only the
	 * scroll is scheduled.
	 */
	private void addLocalChatMessage(final String chatcontent) {

		final Chatlog tempchatlog = new Chatlog();
		tempchatlog.setChatcontent(chatcontent);
		tempchatlog.setNickname(nickName);
		tempchatlog.setIcourl(App.loadAccount(context).getIcon());
		if (chatAdapter != null) {
			handler.post(
					new Runnable() {
						@Override
						public void run() {
							chatAdapter.addItem(tempchatlog);
						}
					});
		}
		// 滑动到最后一个直播记录
		chatScrollView.removeCallbacks(scrollToBottomTask);
		// The same debounced scroll as for incoming messages.
		chatScrollView.postDelayed(scrollToBottomTask, 150);
	}

	// 获取用户观看最后的位置
	private void fetchLastPlayPosition() {
		// Sends the course and, when present, the channel number; type "463" matches the value the
		// watch task reports.
		Map<String, String> params = new HashMap<>(6);
		params.put("uid", App.loadAccount(context).getUid());
		params.put("type", "463");
		params.put("courseid", courseId);
		if (!TextUtils.isEmpty(channelNumber)) {
			params.put("code", channelNumber);
		}
		HttpHelper.post(
				context,
				tag,
				App.apiBaseUrl
						+ "/live/getlastplayposition",
				"【直播】获取用户观看最后的位置",
				params,
				response -> {
					try {
						JSONObject json = new JSONObject(response);
						int errcode = json.optInt("errcode");
						String message = json.optString("errmsg");
						// Reset first so a non-zero errcode resumes from the start.
						lastPlayPosition = 0;
						if (errcode == 0) {
							lastPlayPosition = json.optInt("lastposition");
						} else {
							LogUtil2.debug(
									context.getClass().getSimpleName(),
									"-----getLastPlayPosition 错误信息："
											+ message + "-------");
						}
						// Every reply that parses continues to message 4882, which starts VOD
						// watching.
						handler
								.sendEmptyMessage(4882);
					} catch (Exception e) {
						Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				},
				error -> Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show());
	}

	/**
	 * Creates a fresh live player each call; chat login is started before joining.
	 */
	private void startPlayer() {
		keepScreenOn(true);
		livePlayer = new Player();
		// 连接聊天室
		loginChat();
		// Fragments are set up after the player exists so they receive it.
		setupFragments();
		livePlayer.join(context, buildInitParam(), this);
		videoController.setPlayer(livePlayer);
		videoController.setOnScaleChangeListener(this);
		videoController.setPptVideoListener(this);
	}

	/**
	 * Builds the join parameters from the intent extras; uid must be a decimal number, since
	 * Long.parseLong throws otherwise.
	 */
	private InitParam buildInitParam() {
		InitParam initParam = new InitParam();
		initParam.setDomain(domain);
		// Live mode uses the live number and the student client token; replay uses the replay
		// number and the student token.
		String number = isLive ? this.liveNumber
				: this.replayNumber;
		initParam.setNumber(number);
		initParam.setNickName(nickName);
		String joinPwd = isLive ? this.studentClientToken
				: this.studentToken;
		initParam.setJoinPwd(joinPwd);
		// Only "webcast" selects the webcast service; every other value selects training.
		switch (serviceType) {
			case "webcast":
				initParam.setServiceType(ServiceType.WEBCAST);
				break;
			default:
				initParam.setServiceType(ServiceType.TRAINING);
				break;
		}
		initParam.setUserId(Long.parseLong(uid));
		return initParam;
	}

	/**
	 * Periodic task passed to the recorder; it reports watch time for the channel and course with
	 * type "463" and skips when there is no channel number.
	 */
	final private TimerTask watchTask = new TimerTask() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(channelNumber)) {
				return;
			}
			watchRecorder.report(channelNumber,
					"463", courseId);
		}
	};

	// 初始化昵称和播放
	private void initNicknameAndPlay() {
		// Without a stored nickname a default made of a fixed prefix and the uid is used, e.g. uid
		// 42 gives that prefix followed by 42.
		nickName = App.loadAccount(context).getNickname();
		if (TextUtils.isEmpty(nickName)) {
			nickName = "考友" + uid;
		}
		startPlayback();
	}

	// 播放器回调消息处理
	@Override
	protected void handleMessage(Message msg) {
		// Handles the codes sent by the callbacks above; codes not listed go to the base class.
		switch (msg.what) {
			// 初始化完成，设置进度条和时长
			case 1:
				// The seek bar maximum stays in milliseconds, matching the millisecond positions
				// from onPosition and the seek listener.
				videoController.progressSeekBar.setMax(duration);
				videoController.duration = duration;
				// From here on the field is in seconds, e.g. 3600000 ms becomes 3600.
				duration = duration / 1000;
				videoController.totalTimeText.setText(
						videoController.formatTime(duration));
				if (vodPlayer != null && resumePosition != 0) {
					// A resume point within 10 seconds of the end restarts from the beginning with
					// a tip, e.g. 3595 + 10 >= 3600; otherwise 1200 seeks to 1200000 ms.
					if (resumePosition + 10 >= duration) {
						videoController.showTipFor("上次已观看结束，正在重新播放", 1L);
					} else {
						vodPlayer.seekTo(resumePosition * 1000);
					}
				}
				videoController.playButton.setImageResource(
						R.drawable.exo_icon_pause);
				// After a finished replay the re-initialised player starts paused.
				if (replayMode) {
					replayMode = false;
					videoController.pausePlayback();
					playing = false;
				}
				break;
			// 回放播放完成
			case 2:
				showToast("回放已播放完成");
				videoController.speedCutText.setText("1.0X");
				videoController.fullScreenSpeedText.setText("1.0X");
				// The speed selection is reset to "0" three seconds later, after the labels
				// already show 1.0X.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						videoController.speedCode = "0";
						videoController.switchAdapter
								.selectSpeed("0");
					}
				}, 3000);
				// Clearing the resume point and setting replayMode makes the next message 17
				// replay from the start.
				resumePosition = 0;
				replayMode = true;
				// Without a VOD site yet, one is created by startVodWatch.
				if (vodSite != null) {
					vodSite.getVodObject(buildInitParam());
				} else {
					startVodWatch();
				}
				playing = false;
				break;
			// 播放进度
			case 3:
				videoController.setVideoCoverVisibility(
						View.GONE);
				// duration holds seconds here (case 1), playPosition milliseconds.
				if (playPosition >= duration * 1000L) {
					replayMode = true;
				}
				// While dragging, the thumb is left alone; otherwise execution falls through to
				// case 6 to share the progress update.
				if (seeking) {
					break;
				}
			// Reached by a seek result or by case 3 falling through; in both cases msg.obj is the
			// position in milliseconds.
			case 6:
				seeking = false;
				// A position of 125000 ms sets the bar to 125000 and the label to 125 seconds.
				int progress = (Integer) msg.obj;
				videoController.progressSeekBar
						.setProgress(progress);
				videoController.currentPosition = progress;
				videoController.currentTimeText.setText(
						videoController.formatTime(progress / 1000));
				break;
			case 7:
				// 音量值
				break;
			case 9:
				playing = false;
				videoController.playState = 1;
				videoController.playButton.setImageResource(
						R.drawable.exo_icon_play);
				break;

			case 10:
				playing = true;
				videoController.setVideoCoverVisibility(
						View.GONE);
				videoController.playState = 0;
				videoController.playButton.setImageResource(
						R.drawable.exo_icon_pause);
				break;

			case 121:
				// 加入聊天室
				joinChatRoom();
				break;
			case 20:
				// 播放错误回调
				dismissLoading();
				// Errors are shown only when playback is not running.
				if (!playing) {
					String error = "播放错误，错误码：" + (Integer) msg.obj
							+ "，请联系客服处理~";
					videoController.showTipFor(error, 0L);
				}

				break;

			case 4882:
				// 获取了用户观看最后位置
				resumePosition = lastPlayPosition;
				// Creates the VOD site whose onVodObject callback leads on to message 17.
				startVodWatch();
				break;
			// 直播播放错误
			case 12:
				dismissLoading();
				showToast((String) msg.obj);
				break;
			// 直播下线通知
			case 13:
				// The dialog's only button finishes the activity.
				showConfirmDialog((String) msg.obj,
						(position, v) -> {
							finish();
						});

				break;
			// 直播已过期
			case 14:
				// The expired state stops watch-time recording and shows the countdown view.
				if (watchRecorder != null) {
					watchRecorder.stop();
				}
				dismissLoading();
				playing = false;
				videoController.showLiveCountdown();
				break;
			case 11:
				startLivePlayback();
				break;
			case 17:
				// replayMode decides between restarting the existing VOD player and a first start
				// followed by a detail request.
				if (replayMode) {
					replayVod();
				} else {
					startVodPlayback();
					vodSite.getVodDetail(vodId);
				}
				break;
			case 16:
				dismissLoading();
				videoController.showTipFor((String) msg.obj, 0L);
				break;

			case 15:
				playing = false;
				videoController.showTipFor("老师暂时离开，请稍候重试~",
						0L);
				break;
			case 22:
				initRedEnvelopes();
				// An empty carousel is hidden and the invite button shown instead.
				if (redEnvelopeList.size() > 0) {
					redEnvelopeLayout.setVisibility(View.VISIBLE);
					inviteFriendsView.setVisibility(View.GONE);
					// Starts the one-second refresh loop; loadRedEnvelopes removes it before
					// rebuilding the list, so only one loop runs.
					handler
							.postDelayed(redEnvelopeRefreshTask, 1000);
				} else {
					redEnvelopeLayout.setVisibility(View.GONE);
					inviteFriendsView.setVisibility(View.VISIBLE);
				}
				break;
			case 101:
				loadDrawPrizeList();
				break;
			case 4886:
				Boolean isvod = (Boolean) msg.obj;
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	// 注册聊天室成功之后 加载历史记录
	public void loadOldMessages(final TIMMessage lastMessage) {
		// Requests up to 200 messages before lastMessage; null requests the latest ones.
		int msgCount = 200;
		getGroupConversation().getMessage(msgCount, lastMessage,
				new TIMValueCallBack<List<TIMMessage>>() {
					@Override
					public void onError(int code, String desc) {
						// 获取消息失败
						LogUtil2.verbose(tag, "get message failed. code: " + code
								+ " errmsg: " + desc);
					}

					@Override
					public void onSuccess(List<TIMMessage> msgs) {
						// 获取消息成功
						LogUtil2.verbose(tag,
								"getOldMessage onSuccess.size: " + msgs.size());

						// Without an adapter the history is dropped.
						if (chatAdapter != null) {
							for (final TIMMessage msg : msgs) {
								handler.post(
										new Runnable() {
											@Override
											public void run() {
												// Messages from the fixed sender are skipped, so
												// custom promotions from history are not replayed.
												if (!TextUtils
														.equals("0844766858E6617F79D5CE022CDBE736",
																msg.getSender())) {
													receivedMessages.add(msg);
													addMessageToAdapter(
															chatAdapter,
															msg, true);
												}
											}
										});
							}
							if (chatAdapter.getCount() != 0) {
								// 添加消息到适配器之后，需要滚动视图到底部以显示最后的消息
								chatListView.setSelection(msgs.size());
							}
						}
					}
				});
	}

	/**
	 * The row is filled asynchronously: SenderProfileCallback receives the sender's profile and
	 * adds the chatlog to the adapter.
	 */
	private void addMessageToAdapter(final ChatAdapter adapter,
	                                 final TIMMessage timMessage,
	                                 final boolean isReceive) {
		final Chatlog chatlog = new Chatlog();
		timMessage.getSenderProfile(
				new SenderProfileCallback(
						this, adapter, timMessage,
						chatlog, isReceive));
	}

	// 自定义消息结构
	private void handleCustomMessage(String content, TIMMessage timMessage) {
		// content is the text body of a fixed-sender message parsed as JSON; "type" selects the
		// action and unknown types are ignored, while invalid JSON is only printed.
		try {
			JSONObject msgObject = new JSONObject(content);
			String type = msgObject.optString("type");
			// Type 101 carries a teacher's chat line in a nested content object.
			if (TextUtils.equals(type, "101")) {
				// 老师聊天记录处理
				handleTeacherMessage(msgObject, timMessage);
			} else if (TextUtils.equals("102", type)) {
				// Type 102 shows its content as a teacher row with empty nickname and icon.
				final Chatlog chatlog = new Chatlog();
				String str = msgObject.optString("content");
				chatlog.setIcourl("");
				chatlog.setNickname("");
				chatlog.setTeach(true);
				chatlog.setChatcontent(str);
				chatlog.setTimestamp(timMessage.timestamp());
				handler.post(
						new Runnable() {
							@Override
							public void run() {
								chatAdapter.addMessage(chatlog, true);
							}
						});
			} else {
				// 老师自定义业务消息处理
				String str = msgObject.optString("content");
				// Types 1 and 5 open the coupon popup, 3 the deposit product and 7 the lucky draw,
				// but only while the activity is in the foreground and after leaving fullscreen;
				// types 2, 4, 6 and 8 reload the carousel.
				if (TextUtils.equals("1", type)) {
					if (!paused) {
						if (videoController != null) {
							if (videoController.isFullscreen()) {
								videoController
										.setFullscreen(false);
							}
						}
						loadCouponDetail(str, "0");
					}
				} else if (TextUtils.equals("2", type)) {
					loadRedEnvelopes();
				} else if (TextUtils.equals("3", type)) {
					if (!paused) {
						if (videoController != null) {
							if (videoController.isFullscreen()) {
								videoController
										.setFullscreen(false);
							}
						}
						loadActivityCommodity(str, type);
					}
				}

				else if (TextUtils.equals("4", type)) {
					loadRedEnvelopes();
				} else if (TextUtils.equals("5", type)) {
					if (!paused) {
						if (videoController != null) {
							if (videoController.isFullscreen()) {
								videoController
										.setFullscreen(false);
							}
						}
						loadCouponDetail(str, "0");
					}
				} else if (TextUtils.equals("6", type)) {
					loadRedEnvelopes();
				} else if (TextUtils.equals("7", type)) {
					// 抽奖活动
					if (!paused) {
						if (videoController != null) {
							if (videoController.isFullscreen()) {
								videoController
										.setFullscreen(false);
							}
						}
						loadLuckDraw(str, type);
					}
				} else if (TextUtils.equals("8", type)) {
					loadRedEnvelopes();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 处理老师聊天消息
	private void handleTeacherMessage(JSONObject msgObject, TIMMessage timMessage) {
		// The content field must be a JSON object; a missing one makes optJSONObject return null
		// and the next line throw.
		JSONObject contentObj = msgObject.optJSONObject("content");
		String iconUrl = contentObj.optString("icourl");
		String nickname = contentObj.optString("nickname");
		String chatContent = contentObj.optString("content");

		// 老师消息 添加本地消息
		final Chatlog tempchatlog = new Chatlog();
		tempchatlog.setIcourl(iconUrl);
		tempchatlog.setNickname(nickname);
		tempchatlog.setChatcontent(chatContent);
		tempchatlog.setTimestamp(timMessage.timestamp());
		if (chatAdapter != null) {
			handler.post(
					new Runnable() {
						@Override
						public void run() {
							chatAdapter.addMessage(tempchatlog, true);
						}
					});
		}
	}

	// 查询红包
	private void loadRedEnvelopes() {
		// Rebuilds the carousel from three optional arrays in the reply: couponList, djList and
		// drawPrizeList, then sends message 22.
		showLoading("   ", true);
		Map<String, String> params = new HashMap<>();
		params.put("liveId",
				liveId);
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid",
				App.loadAccount(context).getSessionid());
		// The type parameter is omitted when advertisingType is empty.
		if (!TextUtils.isEmpty(advertisingType)) {
			params.put("type", advertisingType);
		}

		HttpHelper.post(
				context,
				tag,
				App.apiBaseUrl
						+ "/zypublicclass/getadvertising_v2",
				"新版直播广告",
				params,
				response -> {
					dismissLoading();
					// The list is cleared and the refresh loop stopped before rebuilding, so the
					// loop never reads a half-built list.
					redEnvelopeList.clear();

					if (redEnvelopeRefreshTask != null) {
						handler
								.removeCallbacks(redEnvelopeRefreshTask);
					}
					try {
						JSONObject json = new JSONObject(response);
						boolean hasCoupon = json.has("couponList");
						if (hasCoupon) {
							for (int i = 0; i < json.optJSONArray("couponList")
									.length(); i++) {
								JSONObject object = json.optJSONArray("couponList")
										.getJSONObject(i);
								RedEnvelopeCouponList couponList = new Gson().fromJson(
										object.toString(), RedEnvelopeCouponList.class);
								couponList.setRedType(1);
								// Coupons whose countdown text is "00:00:00" are left out.
								if (!TextUtils.equals("00:00:00", couponList.getTimerHintDate())) {
									// A coupon whose draw count plus receiving cardinality equals
									// its total is shown only if this user drew at least one;
									// below the total it is always shown, e.g. total 100, drawn
									// 90, cardinality 10 needs the user's own count above 0.
									if (couponList.getTotalDrawCouponCount()
											+ couponList.getReceivingCardinality() == couponList.getTotalNum()) {
										if (couponList.getDrawCouponCout() > 0) {
											redEnvelopeList.add(couponList);
										}
									} else if (couponList.getTotalDrawCouponCount()
											+ couponList.getReceivingCardinality() < couponList.getTotalNum()) {
										redEnvelopeList.add(couponList);
									}
								}
							}
						}
						// Deposit activities are copied field by field and marked redType 2.
						boolean hasActivity = json.has("djList");
						if (hasActivity) {
							for (int i = 0; i < json.optJSONArray("djList")
									.length(); i++) {
								JSONObject object = json.optJSONArray("djList")
										.getJSONObject(i);
								RedEnvelopeCouponList couponList = new RedEnvelopeCouponList();
								couponList.setRedType(2);
								couponList.setId(object.optString("id"));
								couponList.setType(object.optString("type"));
								couponList.setCutPrice(object.optString("cutPrice"));
								couponList.setRate(object.optString("rate"));
								couponList.setZyOrderState(object.optString("zyOrderState"));
								couponList.setCommodityId(object.optString("commodityId"));
								couponList.setOrderGuid(object.optString("orderGuid"));
								couponList.setOrderId(object.optString("orderId"));
								redEnvelopeList.add(couponList);
							}
						}
						// Draw prizes keep only id and title and are marked redType 3.
						boolean hasDrawPrize = json.has("drawPrizeList");
						if (hasDrawPrize) {
							for (int i = 0; i < json.optJSONArray("drawPrizeList")
									.length(); i++) {
								JSONObject object = json.optJSONArray("drawPrizeList")
										.getJSONObject(i);
								RedEnvelopeCouponList couponList = new RedEnvelopeCouponList();
								couponList.setRedType(3);
								couponList.setId(object.optString("id"));
								couponList.setTitle(object.optString("title"));
								redEnvelopeList.add(couponList);
							}
						}
						// Message 22 runs on the handler, where the adapter is created or
						// refreshed.
						handler.sendEmptyMessage(22);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				},
				error -> {
					dismissLoading();
				});
	}

	// 获取微信的缩略图
	public void loadShareThumb(String url) {
		// Loads the share image scaled to at most 500 by 500; on failure shareThumbBitmap stays
		// null and sharing falls back to the app icon.
		ImageRequest request = new ImageRequest(
				url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(final Bitmap bitmap) {
						shareThumbBitmap = bitmap;
					}
				}, 500, 500, Bitmap.Config.ARGB_8888,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		App.requestQueue.add(request);
	}

	public void shareToWechat() {
		// Without WeChat installed a hint is shown and nothing is sent.
		if (!isWeChatInstalled()) {
			ToastUtils.makeText(context, "安装微信可分享", Toast.LENGTH_LONG).show();
			return;
		}

		String uri = "http://e.sample.example/ow/" + liveId;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = uri;
		WXMediaMessage wxMediaMessage;
		// An empty title switches to image sharing: the thumbnail or app icon is saved to a file
		// and sent as the image itself.
		if (TextUtils.isEmpty(roomTitle)) {
			// 标题为空时用图片方式分享
			wxMediaMessage = new WXMediaMessage();
			// 分享的图片是缩略图（没有时用应用图标）存成的本地文件
			Bitmap image = shareThumbBitmap != null ? shareThumbBitmap : BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
			setThumbFromFile(wxMediaMessage, ImageFileUtil.saveBitmapAs(image, context, "share").getPath());
		} else {
			wxMediaMessage = new WXMediaMessage(webpage);
			// 如果获取到了缩略图，就用这个作为主界面显示的图，没有获取到就用默认的图标
			if (shareThumbBitmap != null) {
				// Transparent pixels are blended with white before the 200 by 200 thumbnail is
				// made.
				Bitmap thumbBaseBitmap = toOpaqueBitmap(shareThumbBitmap);
				Bitmap shareBitmap = Bitmap.createScaledBitmap(thumbBaseBitmap, 200,
						200, true);
				wxMediaMessage.setThumbImage(shareBitmap);
				shareBitmap.recycle();
			} else {
				Bitmap shareBitmap = BitmapFactory.decodeResource(
						context.getResources(),
						R.mipmap.applog);
				wxMediaMessage.setThumbImage(shareBitmap);
				shareBitmap.recycle();
			}
		}

		// The title is set in both branches, even when empty.
		wxMediaMessage.title = roomTitle;
		wxMediaMessage.description = "";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time serves as a unique transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxMediaMessage;
		// WXSceneSession sends the share to a chat session.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		BaseActivity.wxApi.sendReq(req);
	}

	// 采用mediaobject方法设置缩略图
	private void setThumbFromFile(WXMediaMessage msg, String filePath) {
		// Decodes the saved image file, uses it as the image payload and attaches a 150 by 150
		// thumbnail.
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeStream(new FileInputStream(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The full bitmap becomes the image object before its scaled copy is taken.
		msg.mediaObject = new WXImageObject(bmp);
		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		// The scaled copy is set as the thumbnail before the source bitmap is recycled.
		msg.setThumbImage(thumbBmp);
		bmp.recycle();
	}

	@Override
	public void onCutChanged(boolean isFullscreen, boolean isVideoMainframe) {
		// Rebuilds all three containers from the two flags; any exception during the transaction
		// is only printed.
		try {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			videoFragment = new VideoFragment(vodPlayer, livePlayer);
			pptFragment = new PPTFragment(vodPlayer, livePlayer);
			// In fullscreen, a video main frame puts the video in the fullscreen container and
			// empties the floating pane; otherwise slides stay large, video floats and the
			// fullscreen frame is emptied and hidden.
			if (isFullscreen) {
				if (isVideoMainframe) {
					transaction.replace(R.id.pptframelayout,
							pptFragment);
					transaction.replace(
							R.id.videoframelayout,
							new Fragment());
					transaction.replace(
							R.id.fullscreenframelayout,
							videoFragment);
					fullscreenFrame.setVisibility(View.VISIBLE);
				} else {
					transaction.replace(
							R.id.pptframelayout,
							pptFragment);
					transaction.replace(
							R.id.videoframelayout,
							videoFragment);
					transaction.replace(
							R.id.fullscreenframelayout,
							new Fragment());
					fullscreenFrame.setVisibility(View.GONE);
				}
			} else {
				// Outside fullscreen the video always goes to the large pane; a video main frame
				// sends the slides to the fullscreen container, otherwise to the floating pane.
				if (isVideoMainframe) {
					transaction.replace(R.id.pptframelayout,
							videoFragment);
					transaction.replace(R.id.videoframelayout,
							new Fragment());
					transaction.replace(
							R.id.fullscreenframelayout,
							pptFragment);
					fullscreenFrame.setVisibility(View.VISIBLE);
				} else {
					transaction.replace(R.id.pptframelayout,
							videoFragment);
					transaction.replace(R.id.videoframelayout,
									pptFragment);
					transaction.replace(
							R.id.fullscreenframelayout,
							new Fragment());
					fullscreenFrame.setVisibility(View.GONE);
				}
			}
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//初始化红包
	private void initRedEnvelopes() {
		// The first call builds the horizontal carousel with page snapping, auto-scroll and the
		// tap handler; later calls only rewind to the first item and refresh.
		if (redEnvelopeAdapter == null) {
			redEnvelopeAdapter = new RedEnvelopeAdapter(context, redEnvelopeList);
			RecyclerViewLinearLayoutManager linearLayoutManager = new RecyclerViewLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
			redEnvelopeRecycler.setLayoutManager(linearLayoutManager);
			redEnvelopeRecycler.setHasFixedSize(true);
			redEnvelopeRecycler.setAdapter(redEnvelopeAdapter);
			redEnvelopeRecycler.scrollToPosition(0);
			new PagerSnapHelper().attachToRecyclerView(redEnvelopeRecycler);

			// The auto-scroll runs every 10 s after a first 5 s delay. It is created only together
			// with the adapter, so once per activity, and shut down in onDestroy.
			scheduledExecutorService = Executors.newScheduledThreadPool(1);
			// The scheduled thread only posts to the handler, because views may only be scrolled
			// on the main thread.
			scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

				@Override
				public void run() {
					// 列表只能在主线程滚动
					handler.post(() -> {
					// Each step advances one item past the first visible one.
					int nextPosition = linearLayoutManager
							.findFirstVisibleItemPosition() + 1;
					redEnvelopeRecycler.smoothScrollToPosition(nextPosition);
					});
				}
			}, 5 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);

			redEnvelopeAdapter.setOnItemClickListener(new RedEnvelopeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Taps within one second of the previous valid tap are ignored.
					if (!ClickThrottle.isValidClick(1000)) {
						return;
					}
					// The modulo maps adapter positions onto the list, e.g. position 7 with 3
					// items selects item 1; a coupon opens with redtype "1", an activity with
					// rType "4" and a draw with rType "8".
					RedEnvelopeCouponList envelope = redEnvelopeList.get(position % redEnvelopeList.size());
					if (envelope.getRedType() == 1) {
						loadCouponDetail(envelope.getId(), "1");
					} else if (envelope.getRedType() == 2) {
						openActivityCommodity(envelope.getId(), "4");
					} else if (envelope.getRedType() == 3) {
						loadLuckDraw(envelope.getId(), "8");
					}
				}
			});

		} else {
			redEnvelopeRecycler.scrollToPosition(0);
			redEnvelopeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches one coupon and opens its popup for result 23, unless a coupon, merchandise or
	 * my-coupon page is already open; redtype "0" marks a pushed coupon and "1" a carousel tap.
	 */
	private void loadCouponDetail(final String couponId, final String redtype) {
		showLoading("   ", true);
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid",
				App.loadAccount(context).getSessionid());
		params.put("couponId", couponId);

		HttpHelper.post(
				context,
				tag,
				App.apiBaseUrl
						+ "/coupon/findConponById",
				"优惠券详情",
				params,
				response -> {
					dismissLoading();
					// Skipping when one of these pages exists prevents stacking duplicate popups
					// when several pushes arrive.
					if (!App.hasActivityOfClass(
							RedEnvelopeActivity.class)
							&& !App.hasActivityOfClass(
							MerchandiseActivity.class)
							&& !App.hasActivityOfClass(
							MyCouponActivity.class)) {
						RedCouponDetail redCouponDetail = new Gson().fromJson(
								response, RedCouponDetail.class);
						// Request 23 reloads the carousel when the page returns OK.
						startActivityForResult(
								new Intent(context, RedEnvelopeActivity.class)
										.putExtra("redCouponDetail",
												redCouponDetail)
										.putExtra("redtype", redtype),
								23);
					}
				},
				error -> {
					dismissLoading();
				});
	}
	//打开直播商品
	private void openActivityCommodity(final String activitiyCommodityId, final String rType) {
		// Carousel taps go through this wrapper with rType "4"; pushed products call
		// loadActivityCommodity directly with "3".
		loadActivityCommodity(activitiyCommodityId, rType);
	}

	// 获取活动商品详情
	private void loadActivityCommodity(final String activityId, final String rType) {
		// Fetches the deposit product unless one of the four deposit pages is already open, then
		// stamps the requested id on the reply before opening a page.
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid",
				App.loadAccount(context).getSessionid());
		params.put("activityId", activityId);

		HttpHelper.post(
				context,
				tag,
				App.apiBaseUrl
						+ "/commodity/getZYActivityCommodity",
				"获取示例活动商品详情",
				params,
				response -> {
					dismissLoading();
					if (!App.hasActivityOfClass(DepositActActActivity.class)
							&& !App.hasActivityOfClass(DepositOrderPayActivity.class)
							&& !App.hasActivityOfClass(SingleDepositActivity.class)
							&& !App.hasActivityOfClass(DepositOrderPayResultActivity.class)) {
						SingleDepositBean singleDepositBean = new Gson().fromJson(
								response, SingleDepositBean.class);
						singleDepositBean.setId(activityId);
						openDepositPage(singleDepositBean, rType);
					}
				},
				error -> {
					dismissLoading();
				});
	}

	// 根据订单状态打开对应的商品页面
	private void openDepositPage(SingleDepositBean bean, String rType) {
		// rType "3" always opens the product page for result; "4" picks the page by order state:
		// "-1" starts a deposit, "0" or "1" goes to payment, "2" to the payment result, and other
		// states open nothing.
		if (TextUtils.equals("3", rType)) {
			startActivityForResult(
					new Intent(context, SingleDepositActivity.class)
							.putExtra("SingleDepositBean", bean),
					23);
		} else if (TextUtils.equals("4", rType)) {
			switch (bean.getZyOrderState()) {
				case "-1":
					startActivity(new Intent(this, DepositActActActivity.class)
							.putExtra("activityId", bean.getId()));
					break;
				case "0":
				case "1":
					startActivity(new Intent(this, DepositOrderPayActivity.class)
							.putExtra("orderGuid", bean.getOrderGuid())
							.putExtra("commodityId", bean.getCommodityId()));
					break;
				case "2":
					startActivity(new Intent(this, DepositOrderPayResultActivity.class)
							.putExtra("orderGuid", bean.getOrderGuid())
							.putExtra("commodityId", bean.getCommodityId()));
					break;
				default:
					break;
			}
		}
	}

	private void loadLuckDraw(final String luckId, final String rType) {
		// Fetches the draw detail and hands the reply straight to drawPrize.
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid",
				App.loadAccount(context).getSessionid());
		params.put("luckId", luckId);
		params.put("from", "androidapp");

		HttpHelper.post(
				context,
				tag,
				App.apiBaseUrl
						+ "/coupon/getLuckDrawDetail",
				"获取抽奖活动详情",
				params,
				response -> {
					drawDetail = new Gson().fromJson(
							response, DrawDetailBean.class);
					drawPrize(rType);
				},
				error -> {
					dismissLoading();
				});
	}

	// 抽奖活动
	private void drawPrize(final String rType) {
		// Paths from an earlier draw are cleared first.
		drawImagePaths.clear();
		// Without draw power a pushed draw (7) ends silently while a carousel draw (8) shows a
		// notice page.
		if (TextUtils.equals("7", rType)) {
			if (drawDetail.getDrawPower() == 0) {
				return;
			}
		} else if (TextUtils.equals("8", rType)) {
			if (drawDetail.getDrawPower() == 0) {
				startActivity(
						new Intent(context,
								DrawToastActivity.class)
								.putExtra("toasttype", "1"));
				return;
			}
		}

		// Each prize gets the default image path first so the page can open even if a download
		// fails.
		drawImageCount = 0;
		Bitmap bitmap = BitmapFactory
				.decodeResource(getResources(),
						R.mipmap.draw_default_img);
		File file = ImageFileUtil.saveBitmap(bitmap, context);
		for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
			drawImagePaths.add(file.getAbsolutePath());
		}

		// Each prize image is downloaded into its own slot by index.
		for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
			loadDrawImage(drawDetail.getPrizeList().get(i).getImg(), i);
		}

		// If eight downloads have not finished after three seconds the page opens with whatever
		// paths are present; with fewer than eight prizes this timer is the only thing that opens
		// it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (drawImageCount != 8) {
					openDrawPage();
				}
			}
		}, 3 * 1000);
	}

	// 获取抽奖图片
	public void loadDrawImage(String imgUrl, final int position) {
		// Saves the downloaded image under its index name and replaces that slot's default path;
		// failures also count, and the eighth completion opens the draw page.
		ImageRequest request = new ImageRequest(
				imgUrl,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(final Bitmap bitmap) {
						// Downloads are limited to 5000 by 5000 pixels.
						File file = ImageFileUtil.saveBitmapAs(bitmap, context, position + "");
						drawImagePaths.set(position, file.getAbsolutePath());
						drawImageCount++;
						if (drawImageCount == 8) {
							openDrawPage();
						}
					}
				}, 5000, 5000, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				drawImageCount++;
				if (drawImageCount == 8) {
					openDrawPage();
				}
			}
		});
		App.requestQueue.add(request);
	}

	// 弹出抽奖页面
	private void openDrawPage() {
		// Nothing opens while the activity is paused.
		if (paused) {
			return;
		}
		// The current path list goes into the detail passed to the draw page.
		drawDetail.setDrawurllist(drawImagePaths);
		startActivity(
				new Intent(context, DrawActivity.class)
						.putExtra("drawdetailbean", drawDetail)
						.putExtra("liveId", liveId));
	}

	// 初始化控件
	private void initViews() {
		// Finds and wires the views, then starts the carousel and prize-list requests, so both run
		// during onCreate.
		findViewById(R.id.videocontroller).setVisibility(View.GONE);
		findViewById(R.id.image_back).setOnClickListener(this);
		fullscreenFrame = findViewById(R.id.fullscreenframelayout);
		videoController = findViewById(R.id.video_controller);
		videoController.setVisibility(View.VISIBLE);
		floatWindow = findViewById(R.id.id_rl_smell_window);
		videoFrame = findViewById(R.id.videoframelayout);
		videoFrame.setOnClickListener(this);
		appStatusView = findViewById(R.id.appstatus);
		bottomLayout = findViewById(R.id.bottomlayout);
		topLayout = findViewById(R.id.toplayout);
		findViewById(R.id.id_tv_change_window).setOnClickListener(this);
		findViewById(R.id.image_back).setOnClickListener(this);
		chatListView = findViewById(R.id.id_chat_container);
		chatScrollView = findViewById(R.id.id_scroll);
		// The empty view shows a placeholder with a fixed emoji from the hint table while the chat
		// list has no rows.
		EmojiconTextView empty = findViewById(R.id.listView_act_chat_room_emtpy);
		empty.setText("聊天室暂无消息" + ChatHints.emojis[5].getText());
		chatListView.setEmptyView(empty);
		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				// Reaching the last row turns auto-scroll on; any other position turns it off.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
					autoScrollEnabled = true; // 滑动到底部
				} else {
					autoScrollEnabled = false;
				}
			}
		});
		chatInputView = findViewById(R.id.tvChat);
		chatInputView.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleLayout = findViewById(R.id.id_tv_title);
		// 按钮
		findViewById(R.id.tv_send).setOnClickListener(this);
		inviteFriendsView = findViewById(R.id.id_tv_Invite_Friends);
		inviteFriendsView.setOnClickListener(this);

		redEnvelopeLayout = findViewById(R.id.layout_red_envelope);
		redEnvelopeRecycler = findViewById(R.id.red_recylelerview);

		myPrizeLayout = findViewById(R.id.my_liwu_layout);
		myPrizeLayout.setOnClickListener(this);

		loadRedEnvelopes();
		loadDrawPrizeList();
	}

	private void loadDrawPrizeList() {
		// Shows the prize button only when the list has entries; drawListState 1 opens the prize
		// dialog, 3 updates an open dialog and 1 to 3 all reset the stored flag to 0.
		Map<String, String> params = new HashMap<>();
		params.put("uid",
				App.loadAccount(context)
						.getUid());
		params.put("sessionid",
				App.loadAccount(context)
						.getSessionid());
		params.put("liveId", liveId);
		params.put("from", "androidapp");
		HttpHelper.post(context, tag, App.apiBaseUrl
						+ "/coupon/getPrizeList",
				"获取抽奖活动奖品",
				params,
				response -> {
					// Inside this lambda, this is the activity passed to the dialog.
					myPrize = new Gson().fromJson(response, MyPrizeBean.class);
					if (myPrize.getList() != null && myPrize.getList().size() > 0) {
						if (myPrizeLayout != null) {
							myPrizeLayout.setVisibility(View.VISIBLE);
						}
						if (drawListState == 1) {
							AppPreferences appPreferences = new AppPreferences(context,
									null, MODE_PRIVATE);
							AppPreferences.PreferencesEditor preferencesEditor = appPreferences.edit();
							preferencesEditor.putInt("showdrawlist", 0);
							preferencesEditor.apply();
							if (drawDialog == null) {
								drawDialog = new DrawPrizeDialog(this, context, myPrize);
							}
							drawDialog.setPrize(myPrize);
							drawDialog.show();
						} else if (drawListState == 2) {
							// State 2 only clears the stored flag.
							AppPreferences appPreferences = new AppPreferences(context,
									null, MODE_PRIVATE);
							AppPreferences.PreferencesEditor preferencesEditor = appPreferences.edit();
							preferencesEditor.putInt("showdrawlist", 0);
							preferencesEditor.apply();
						} else if (drawListState == 3) {
							// State 3 updates the dialog only if it is already showing.
							if (drawDialog == null) {
								drawDialog = new DrawPrizeDialog(this, context, myPrize);
							}
							if (drawDialog.isShowing()) {
								drawDialog.setPrize(myPrize);
							}
							AppPreferences appPreferences = new AppPreferences(context,
									null, MODE_PRIVATE);
							AppPreferences.PreferencesEditor preferencesEditor = appPreferences.edit();
							preferencesEditor.putInt("showdrawlist", 0);
							preferencesEditor
									.apply();
						}
					} else {
						if (myPrizeLayout != null) {
							myPrizeLayout.setVisibility(View.GONE);
						}
					}
				},
				error -> {
					dismissLoading();
				});
	}

	// 获取昵称和头像
	private void fetchNickname() {
		// The reply comes back through handleJsonResponse and errors through handleRequestError,
		// both keyed by request id 4889.
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(context)
				.getUid());
		int NET_NICKANDICON_REQID = 4889;
		postRequest(App.apiBaseUrl
						+ "/live/getnickname_v2",
				"【直播】聊天室_获取昵称和头像",
				params, NET_NICKANDICON_REQID,
				false, false);
	}

	@Override
	protected void handleJsonResponse(JSONObject json, int reqId) {
		// Other request ids go to the base class.
		if (reqId != 4889) {
			super.handleJsonResponse(json, reqId);
		} else {
			nickName = json.optString("nickName");
			avatarUrl = json.optString("icon");
			if (!TextUtils.isEmpty(avatarUrl)) {
				App.loadAccount(context).setIcon(avatarUrl);
			}
			// With no nickname the user is asked to set one (request 1792) or may cancel; both
			// paths end in initNicknameAndPlay, while a nickname starts playback directly.
			if (TextUtils.isEmpty(nickName)) {
				showConfirmDialog("温馨提示", "请先设置您的昵称~",
						"立即设置",
						(position, v) -> startActivityForResult(new Intent(context, ModifyNicknameActivity.class)
								.putExtra("title", "编辑昵称"), 1792),
						"取消", (position, v) -> initNicknameAndPlay());
			} else {
				startPlayback();
			}
		}
	}

	@Override
	protected void handleRequestError(int reqId, int resultCode,
                                      String resultMsg) {
		// A failed nickname request still continues with the account or default nickname.
		if (reqId == 4889) {
			initNicknameAndPlay();
		} else {
			super.handleRequestError(reqId, resultCode, resultMsg);
		}
	}

	// 读取传入参数 直播和回放通用
	private void readIntentExtras(final Intent intent) {
		// Called from onCreate with getIntent(), so reading from either returns the same extras.
		if (null != intent) {
			mainArea = getIntent().getStringExtra("mainArea");
			// 获取传入参数
			channelNumber = intent.getStringExtra("channelnumber");
			courseId = intent.getStringExtra("courseId");
			groupId = intent.getStringExtra("talkroomid");
			coverUrl = getIntent().getStringExtra("cover");
			roomTitle = getIntent().getStringExtra("title");
			startTime = getIntent().getStringExtra("starttime");
			domain = getIntent().getStringExtra("domain");
			liveNumber = getIntent().getStringExtra("number");
			replayNumber = getIntent().getStringExtra("replayNumber");
			studentClientToken = getIntent().getStringExtra(
					"studentClientToken");
			studentToken = getIntent().getStringExtra("studentToken");
			serviceType = getIntent().getStringExtra("serviceType");
			uid = getIntent().getStringExtra("uid");
			sdkId = getIntent().getStringExtra("sdkid");
			shareThumbUrl = getIntent().getStringExtra(
					"share_thum_img_mini");
			liveId = getIntent().getStringExtra("liveId");
			// Missing isLive defaults to live mode.
			isLive = getIntent().getBooleanExtra("isLive", true);
		}
	}

	private void startVodWatch() {
		// Creates a new VOD site with this activity as listener; its onVodObject callback drives
		// message 17.
		vodSite = new VodSite(LiveChatRoomSecondActivity.this);
		vodSite.setVodListener(this);
		vodSite.getVodObject(buildInitParam());
		// 学员听课时长记录
		if (watchRecorder != null) {
			// Any running recorder is stopped and restarted as "watchvod" for the course.
			watchRecorder.stop();
		} else {
			watchRecorder = new AudioControl(this);
		}
		watchRecorder.setType("watchvod");
		watchRecorder.setCourse(course);
		watchRecorder.start(watchTask);
	}

	// ppt放在小窗口
	private void showPptFragment(FragmentTransaction transaction) {
		// Places the slides in videoframelayout, the floating pane, and makes the floating window
		// visible on first use; later calls only show the existing fragment.
		PPTFragment fragment = pptFragment;
		if (fragment == null) {
			if (floatWindow.getVisibility() != View.VISIBLE) {
				floatWindow.setVisibility(View.VISIBLE);
			}
			pptFragment = new PPTFragment(vodPlayer, livePlayer);
			transaction.add(R.id.videoframelayout, pptFragment);
		} else {
			transaction.show(fragment);
		}
	}

	// 视频放在小窗口
	private void showVideoFragment(FragmentTransaction transaction) {
		// Places the video in videoframelayout, the floating pane, and makes the floating window
		// visible on first use.
		VideoFragment fragment = videoFragment;
		if (fragment == null) {
			if (floatWindow.getVisibility() != View.VISIBLE) {
				floatWindow.setVisibility(View.VISIBLE);
			}
			videoFragment = new VideoFragment(vodPlayer, livePlayer);
			transaction.add(R.id.videoframelayout, videoFragment);
		} else {
			transaction.show(fragment);
		}
	}

	// ppt放在大窗口
	private void attachPptFragment(FragmentTransaction transaction) {
		// Places the slides in pptframelayout, the large pane.
		PPTFragment fragment = pptFragment;
		if (fragment == null) {
			pptFragment = new PPTFragment(vodPlayer, livePlayer);
			transaction.add(R.id.pptframelayout, pptFragment);
		} else {
			transaction.show(fragment);
		}
	}

	// 视频放在大窗口
	private void attachVideoFragment(FragmentTransaction transaction) {
		// Places the video in pptframelayout, the large pane.
		VideoFragment fragment = videoFragment;
		if (fragment == null) {
			videoFragment = new VideoFragment(vodPlayer, livePlayer);
			transaction.add(R.id.pptframelayout, videoFragment);
		} else {
			transaction.show(fragment);
		}
	}

	// 直播播放器
	@Override
	public Player getPlayer() {
		return livePlayer;
	}

	// 回放播放器
	@Override
	public VODPlayer getVodPlayer() {
		return vodPlayer;
	}

	// 听课时长记录
	@Override
	public AudioControl getAudioControl() {
		return watchRecorder;
	}

	// 视频控制器
	@Override
	public VideoController getVideoController() {
		return videoController;
	}

	@Override
	public LiveRecordManager getPlayRecordManager() {
		return null;
	}

	@Override
	public ChatStateListener getStudyTimeTracker() {
		return null;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

	}

	/**
	 * Downloads finished for the current draw, reset to 0 in drawPrize; eight completions open the
	 * page.
	 */
	private int drawImageCount = 0;
	/**
	 * One file path per prize, indexed like the prize list.
	 */
	private List<String> drawImagePaths = new ArrayList<>();

	// 直播回放视屏
	private void replayVod() {
		// Restarts the existing VOD player on the stored id.
		vodPlayer.play(vodId, this, "", false);
	}

	/**
	 * Seeks only on release; progress is in milliseconds because the bar maximum is the duration
	 * in milliseconds.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (vodPlayer != null) {
				// seeking stays true until the SDK confirms the seek through onSeek and message 6.
				vodPlayer.seekTo(seekBar.getProgress());
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
		                              boolean fromUser) {
		}
	};

	// 去掉透明度，与白色背景混合
	public Bitmap toOpaqueBitmap(Bitmap bitmap) {
		// Reads every pixel with getPixel, so the cost grows with width times height.
		if (bitmap == null) {
			return null;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];

		int idx = 0;
		for (int y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x, ++idx) {
				int color = bitmap.getPixel(x, y);
				color = blendWithWhite(color);
				pixels[idx] = color;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	private int blendWithWhite(int baseColor) {
		// The alpha is dropped from the result, which is always fully opaque.
		int a = Color.alpha(baseColor);
		int r = Color.red(baseColor);
		int g = Color.green(baseColor);
		int b = Color.blue(baseColor);

		r = blendChannel(r, a);
		g = blendChannel(g, a);
		b = blendChannel(b, a);

		return Color.rgb(r, g, b);
	}

	private int blendChannel(int value, int alpha) {
		// Blends a channel over white with integer arithmetic, e.g. value 100 at alpha 128: 100 *
		// 128 / 255 = 50, plus 255 - 128 = 177; alpha 0 gives 255 and alpha 255 keeps the value.
		value = value * alpha / 255 + 255 - alpha;
		// The result is capped at 255.
		value = value > 255 ? 255 : value;

		return value;
	}

	private void showToast(String message) {
		// Empty or null messages are not toasted.
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	final private Runnable scrollToBottomTask = new Runnable() {
		@Override
		public void run() {
			// Scrolls the outer chat scroll view to its bottom edge.
			chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};

	private TIMConversation getGroupConversation() {
		// The conversation is looked up once and cached.
		if (conversation == null) {
			conversation = TIMManager.getInstance().getConversation(
					TIMConversationType.Group, groupId);
		}
		return conversation;
	}

	/**
	 * Runs every second while the carousel has items: refreshes each visible holder and removes
	 * coupons whose countdown reads "00:00:00"; it reschedules itself until loadRedEnvelopes or
	 * onDestroy removes it.
	 */
	Runnable redEnvelopeRefreshTask = new Runnable() {
		@Override
		public void run() {
			// Visible adapter positions may exceed the list size, which is why list lookups below
			// use the modulo.
			int firstVisibleIndex = RecyclerPositionHelper.from(redEnvelopeRecycler).findFirstVisible();
			int lastVisibleIndex = RecyclerPositionHelper.from(redEnvelopeRecycler).findLastVisible();
			// A negative last index means nothing is visible, so only the next run is scheduled.
			if (lastVisibleIndex >= 0) {
				for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
					View view = redEnvelopeRecycler.getChildAt(i - firstVisibleIndex);
					// 券全部过期移除后列表可能为空
					if (view != null && !redEnvelopeList.isEmpty()) {
						// Child views are indexed from the first visible position, e.g. position 5
						// with first visible 4 is child 1.
						redEnvelopeAdapter.refreshItem(i,
								(RedEnvelopeAdapter.RedEnvelopeHolder) view.getTag());
						RedEnvelopeCouponList couponList = redEnvelopeList.get(i
								% redEnvelopeList.size());
						if (couponList.getRedType() == 1) {
							if (TextUtils.equals("00:00:00", couponList
									.getTimerHintDate())) {
								// Removal shrinks the list while the loop continues, so later
								// positions map onto the shortened list.
								redEnvelopeList.remove(i
										% redEnvelopeList.size());
							}
						}
					}
				}
			}

			handler.postDelayed(this,
					1 * 1000);
		}
	};

	/**
	 * Prize list from the last getPrizeList reply, shown by the prize dialog.
	 */
	private MyPrizeBean myPrize;
	/**
	 * Prize button, visible only while the prize list has entries.
	 */
	private View myPrizeLayout;
	/**
	 * True between onPause and onResume; blocks popups and the draw page.
	 */
	private boolean paused;
	/**
	 * Created once and reused by later prize-list replies.
	 */
	private DrawPrizeDialog drawDialog;
	/**
	 * Set to 1 by a tap on the prize button or read from preferences in onResume;
	 * loadDrawPrizeList acts on 1, 2 and 3 and ignores 0.
	 */
	private int drawListState = 0;

}
