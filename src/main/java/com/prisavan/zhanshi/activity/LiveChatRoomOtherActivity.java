/*
 * Runs a live-class screen that joins a scheduled live stream through the Gensee player, can also
 * play a recording through a VOD player, and shows a group chat over the Tencent IM SDK. Startup
 * is a chain: onCreate reads the intent extras, and initLiveRoom asks the server for a nickname
 * and avatar. The reply leads to startLive, which either shows a countdown or joins the live and
 * logs into chat. Player and SDK callbacks are forwarded as numbered handler messages, which
 * handleMessage applies to the VideoController. Video and PPT fragments move among three frame
 * layouts for the small-window, switched and fullscreen views, and the room can be shared to
 * WeChat.
 */
package com.prisavan.zhanshi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChatLiveActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.emojiUtil.EmojiconTextView;
import com.prisavan.utils.ImageFileUtil;
import com.prisavan.utils.AudioControl;
import com.prisavan.utils.ChatStateListener;
import com.prisavan.utils.AppPreferences;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil2;
import com.prisavan.utils.HttpHelper;
import com.prisavan.utils.LiveRecordManager;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.ConfirmDialog;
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
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

import chat.ChatAdapter;
import hint.ChatHints;

public class LiveChatRoomOtherActivity extends BaseVodActivity implements View.OnClickListener, VideoController.ScaleChangeListener, VideoController.PptVideoListener, VideoController.ShareListener, VideoController.DownloadListener2, TIMMessageListener {
    /**
     * Static, so every instance shares it. History loading and onNewMessages both append each
     * message they show, and nothing in this class removes entries.
     */
    public static List<TIMMessage> receivedMessages = new ArrayList<>();
    /**
     * Static flag kept current by the chat list's onScroll. It is true when the last row is
     * visible, so it reflects whichever screen last scrolled a list.
     */
    public static boolean isScrolledToBottom = true;
    private String channelNumber;
    private FrameLayout videoContainer;
    private Player livePlayer;
    private FrameLayout fullscreenContainer;
    /**
     * Created in onCreate and again in initLiveRoom, where it gets the course and is started with
     * pollingCallback. onResume turns it back on when it is not running, and onDestroy stops it.
     */
    private AudioControl pollingTask;
    /**
     * Turned back on in onResume when it is not running and stopped in onDestroy, like
     * pollingTask. getPlayRecordManager hands it to the base class.
     */
    private LiveRecordManager auxPollingTask;
    public View bottomLayout;
    public View topLayout;
    public View appStatusView;
    private ListView chatListView;
    private ScrollView chatScrollView;
    private AppPreferences emojiPreferences;
    private ChatAdapter chatAdapter;
    private TextView chatInputView;
    private TextView titleView;
    private RelativeLayout titleLayout;
    /**
     * Posted with a 150 ms delay after any pending copy is removed, so a burst of messages causes
     * only one scroll to the end.
     */
    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };
    private TIMConversation imConversation;
    private String groupId;
    private VideoController videoController;
    private String vodId;
    private String coverUrl;
    private String domain;
    private String liveNumber;
    private String userId;
    public String nickName;

    public String avatarUrl;
    private String joinPassword;
    private String serviceType;
    private String sdkId;
    private String shareThumbImage;
    private String liveId;
    private String title;
    private String startTime;
    private VODPlayer vodPlayer;
    /**
     * Latest VOD position in milliseconds from onPosition. onInit resets it to 0 when it is within
     * one second of the end.
     */
    private long playPosition = 0;
    private VideoFragment videoFragment;
    private PPTFragment pptFragment;
    private HomeSelectCourse.CourseListBean course;
    private String courseId;
    /**
     * Resume point in seconds, compared with duration after case 1 has converted duration to
     * seconds. A value of 0 means no seek, and case 2 resets it to 0.
     */
    private int lastPlayPosition;
    /**
     * Holds milliseconds from onInit until handler case 1 divides it by 1000; after that it holds
     * seconds.
     */
    private int duration;
    /**
     * True when the PPT fragment sits in pptframelayout and the video in videoframelayout.
     * switchVideoPpt flips it, and onScaleChanged copies the controller's value into it.
     */
    private boolean pptLarge = true;
    /**
     * Set when a recording has finished (case 2) or its position has reached the end (case 3). It
     * makes case 17 restart the existing player and makes case 1 pause right after init, which
     * then clears it.
     */
    private boolean isVodReplay = false;
    /**
     * Set while the seek bar thumb is held. It blocks case 3 position updates until an onSeek
     * report (case 6) clears it.
     */
    private boolean isSeeking = false;
    /**
     * Updated by publish, pause, resume and video-begin events. onResume resumes statsReporter
     * only when this is true, and case 20 shows its error tip only when it is false.
     */
    private boolean isPlaying = true;
    private boolean stopOnPause = true;//是否在后台时暂停播放
    private ChatStateListener statsReporter;
    private Bitmap thumbBitmap;//分享缩略图
    int retryCount = 0;
    /**
     * Set only by the confirm button in confirmExit. While it is false, onBackPressed shows the
     * dialog instead of leaving.
     */
    private boolean exitConfirmed = false;
    private VodSite vodSite;
    /**
     * Time until startTime, computed in checkLiveStarted. It is divided by 1000 before formatting,
     * so the code treats it as milliseconds.
     */
    long liveStartDelay;
    public View floatWindow;
    /**
     * Reports the channel with a fixed code and the course id each time pollingTask runs it. It
     * does nothing until readIntentExtras has filled channelNumber.
     */
    private TimerTask pollingCallback = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            }
            pollingTask.report(channelNumber, "463", courseId);
        }
    };


    /**
     * 拖动进度条的监听
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds because case 1 sets the bar's maximum to the millisecond
            // duration. Only the VOD player is seeked here, not the live player.
            if (vodPlayer != null) {
                vodPlayer.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set only here. The flag is cleared when the player reports the seek through onSeek
            // and handler case 6.
            isSeeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    private String chatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_live);
        pollingTask = new AudioControl(this);
        auxPollingTask = new LiveRecordManager(this);
        initViews();
        // Must run before initLiveRoom, which reads courseId, title, coverUrl and shareThumbImage
        // from the fields filled here.
        readIntentExtras(getIntent());
        initLiveRoom();
    }

    private void initViews() {
        // The layout holds two controller views; only video_controller is shown and used.
        findViewById(R.id.videocontroller).setVisibility(View.GONE);
        findViewById(R.id.image_back).setOnClickListener(this);
        fullscreenContainer = findViewById(R.id.fullscreenframelayout);
        videoController = findViewById(R.id.video_controller);
        videoController.setVisibility(View.VISIBLE);

        // 切换小窗口
        floatWindow = findViewById(R.id.id_rl_smell_window);

        videoContainer = findViewById(R.id.videoframelayout);
        videoContainer.setOnClickListener(this);
        appStatusView = findViewById(R.id.appstatus);
        bottomLayout = findViewById(R.id.bottomlayout);
        topLayout = findViewById(R.id.toplayout);
        // 切换窗口
        findViewById(R.id.id_tv_change_window).setOnClickListener(this);
        // 聊天列表
        chatListView = findViewById(R.id.id_chat_container);
        chatScrollView = findViewById(R.id.id_scroll);

        EmojiconTextView emptyChatView = findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatView.setText("聊天室暂无消息" + ChatHints.emojis[5].getText());
        chatListView.setEmptyView(emptyChatView);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: rows 10 to 14 visible out of 15 gives 10 + 5 == 15, so the flag is
                // true. An empty list (total 0) counts as not at the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    //说明已经滑到最下面了
                    isScrolledToBottom = true;
                } else {
                    isScrolledToBottom = false;
                }
            }
        });

        // 对话
        chatInputView = findViewById(R.id.tvChat);
        chatInputView.setOnClickListener(this);
        // 标题
        titleView = findViewById(R.id.tv_title);
        titleLayout = findViewById(R.id.id_tv_title);
        // 发送
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.id_tv_Invite_Friends).setOnClickListener(this);
    }


    private void initLiveRoom() {
        // With no courseId, the app's current course is used. Otherwise a new course object is
        // built that carries only that id and a fixed chat-room title.
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().currentCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            course.setTitle("直播聊天室");
        }
        pollingTask = new AudioControl(this);
        pollingTask.setCourse(course);
        // Starts the periodic task that runs pollingCallback; onDestroy stops it.
        pollingTask.start(pollingCallback);
        stopOnPause = true;
        // Falls back to the course's title, so App.getInstance().currentCourse must be set when
        // the intent has neither a title nor a courseId.
        if (TextUtils.isEmpty(title)) {
            title = course.getTitle();
        }
        titleView.setText(title);
        videoController.setTitle(title);
        videoController.setVideoCover(coverUrl);
        videoController.setParentLayout(topLayout);
        // The loading indicator stays up until the countdown starts, an error message arrives or
        // the video begins.
        showLoading("", true);
        // Turns on Gensee chat message delivery before any player is created.
        GenseeConfig.isNeedChatMsg = true;
        fetchNicknameAndAvatar();
        // The share thumbnail is fetched ahead of time so that shareToWeChat can use it. Without
        // it, sharing uses the app icon.
        if (shareThumbImage != null && !shareThumbImage.isEmpty()) {
            loadShareThumb(shareThumbImage);
        }
    }

    /**
     * The answer arrives as request 4889. handleJsonResponse handles success; handleRequestError handles
     * failure and still starts the live via refreshNickname.
     */
    private void fetchNicknameAndAvatar() {
        HashMap<String, String> params = new HashMap<>();
        // The request is keyed by the account uid. Reply handling is routed by request code 4889.
        params.put("uid", App.loadAccount(context).getUid());
        postRequest(App.apiBaseUrl + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像", params, 4889, false, false);
    }

    private void initChat() {
        // Runs on handler message 121. It builds the adapter, joins the IM group named by groupId,
        // then registers for new messages.
        emojiPreferences = new AppPreferences(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new ChatAdapter(context, 2);
        // The recent-emoji preferences decide whether the adapter draws emoji with the system
        // default.
        boolean sysDefault = emojiPreferences.getBoolean("useSystemDefault", false);
        chatAdapter.setUseSystemDefault(sysDefault);
        chatListView.setAdapter(chatAdapter);

        // 申请加入群组
        TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil2.e(tag, "applyJoinGroup onError code: " + code + " msg: " + desc);
                // Error 10013 is handled like success, and the history is loaded. Any other error
                // tries to create an AVChatRoom group with this id, the title and the current user
                // as its only member; no history is loaded on that path.
                if (code == 10013) {
                    loadHistoryMessages(null);
                } else {
                    // 加入失败时创建聊天室群组
                    TIMGroupManager.CreateGroupParam createGroupParam = new TIMGroupManager.CreateGroupParam("AVChatRoom", title);
                    createGroupParam.setGroupId(groupId);
                    List<TIMGroupMemberInfo> members = new ArrayList<>();
                    members.add(new TIMGroupMemberInfo(App.loadAccount(context).getUid()));
                    createGroupParam.setMembers(members);
                    TIMGroupManager.getInstance().createGroup(createGroupParam, new TIMValueCallBack<String>() {
                        @Override
                        public void onError(int code, String desc) {
                            LogUtil2.e(tag, "createGroup onError code: " + code + " msg: " + desc);
                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtil2.e(tag, "createGroup onSuccess");
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                LogUtil2.e(tag, "applyJoinGroup onSuccess");
                loadHistoryMessages(null);
            }
        });

        // 注册消息监听器
        TIMManager.getInstance().addMessageListener(this);
        // 数据变化时滚动列表
        if (this.chatAdapter != null) {
            // Each adapter change selects the last row, so both history and new messages leave the
            // list at the bottom.
            this.chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    LogUtil2.e(tag, "registerDataSetObserver onChanged");
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                }
            });
        }
        // 用户状态监听
        new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {
            }
        });
    }

    /**
     * The single entry point once the nickname is settled; it is called from handleJsonResponse
     * and from refreshNickname.
     */
    private void startLive() {
        checkLiveStarted();
    }

    /**
     * With an empty nickName this only copies the account nickname and does not log in. Otherwise
     * it fetches a chat token and logs the account uid into IM, and OtherChatRoomInitCallback
     * receives the result. An empty token or a failed request only hides the loading indicator.
     * Exceptions are printed and swallowed.
     */
    void loginIm() {
        try {
            if (TextUtils.isEmpty(nickName)) {
                nickName = App.loadAccount(context).getNickname();
            } else {
                showLoading("正在初始化聊天室", true);
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", App.loadAccount(context).getUid());
                params.put("sessionid", App.loadAccount(context).getSessionid());
                HttpHelper.post(context, tag, App.apiBaseUrl + "/live/getchatroomtoken", "【直播】取聊天室登录用的token", params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String chatToken) {
                                dismissLoading();
                                if (!TextUtils.isEmpty(chatToken)) {
                                    TIMManager.getInstance().login(App.loadAccount(context).getUid(), chatToken, new OtherChatRoomInitCallback(LiveChatRoomOtherActivity.this));
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoading();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fragments go into one transaction. On later calls the existing fragments are only
     * shown, not recreated.
     */
    private void attachFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        attachVideoFragment(transaction);
        attachPptFragment(transaction);
        transaction.commit();
    }

    private void checkLiveStarted() {
        // Example: a start 90 s away gives 90000, so a countdown of 90 is shown and handler
        // message 11 runs this method again one second later. Once the distance is 1000 or less,
        // including a start time in the past, the live is joined.
        liveStartDelay = DateUtils.getDistance(DateUtils.getNowTime(), startTime);
        if (liveStartDelay > 1000) {
            dismissLoading();
            updateLiveTime();
        } else {
            videoController.setLiving(true);
            startLivePlayer();
        }
    }

    private void startLivePlayer() {
        // The Player object must exist before the fragments are built around it, and join is
        // called only after the fragments are attached. join's callbacks arrive on this activity.
        showLoading("", true);
        // 初始化直播播放器、连接im服务器
        livePlayer = new Player();
        loginIm();

        attachFragments();
        livePlayer.join(context, buildInitParam(), this);
        videoController.setPlayer(livePlayer);
        videoController.setOnScaleChangeListener(this);
        videoController.setPptVideoListener(this);

    }

    /**
     * Hides the small video window while waiting, since nothing is playing yet, then schedules the
     * next check one second later.
     */
    private void updateLiveTime() {
        // 直播还没开始，显示倒计时
        if (floatWindow.getVisibility() == View.VISIBLE) {
            floatWindow.setVisibility(View.GONE);
        }
        videoController.setLive(DateUtils.formatCountdown(liveStartDelay / 1000));
        handler.sendEmptyMessageDelayed(11, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statsReporter != null && isPlaying) {
            statsReporter.resume();
        }
        if (pollingTask != null && !pollingTask.isRunning()) {
            pollingTask.setRunning(true);
        }
        if (auxPollingTask != null && !auxPollingTask.isRunning()) {
            auxPollingTask.setRunning(true);
        }
    }

    @Override
    public void onPause() {
        // When stopOnPause is set, the base class's pauseInBackground(true) is called instead of
        // super.onPause.
        if (stopOnPause) {
            //录制进入后台，停止播放视频
            super.pauseInBackground(true);
        } else {
            super.onPause();
        }
    }

    /**
     * Used both to join the live and to look up the VOD. Only the exact string webcast selects
     * WEBCAST, and any other value selects TRAINING. serviceType must be non-null for the string
     * switch, and userId must parse as a long, or parseLong throws.
     */
    private InitParam buildInitParam() {
        InitParam param = new InitParam();
        param.setDomain(domain);
        param.setNumber(liveNumber);
        param.setNickName(nickName);
        param.setJoinPwd(joinPassword);
        int type = -1;
        switch (serviceType) {
            case "webcast":
                type = 0;
                break;
        }
        switch (type) {
            case 0:
                param.setServiceType(ServiceType.WEBCAST);
                break;
            default:
                param.setServiceType(ServiceType.TRAINING);
                break;
        }
        param.setUserId(Long.parseLong(userId));
        return param;
    }

    @Override
    protected void handleMessage(Message message) {
        // Applies the numbered events posted by player, VOD and SDK callbacks to the controller.
        // Codes not listed go to the base class.
        switch (message.what) {
            case 4882:
                fetchVodObject();
                break;
            case 11:
                checkLiveStarted();
                break;
            case 1:
                // Example: onInit reports 3600000 ms. The bar maximum and controller duration stay
                // in milliseconds, while duration becomes 3600 s. With lastPlayPosition 3595, 3605
                // >= 3600 shows the replay tip; with 1200 the player seeks to 1200000 ms.
                videoController.progressSeekBar.setMax(duration);
                videoController.duration = duration;
                duration = duration / 1000;
                videoController.totalTimeText.setText(videoController.formatTime(duration));
                if (vodPlayer != null && lastPlayPosition != 0) {
                    if (lastPlayPosition + 10 >= duration) {
                        videoController.showTipFor("上次已观看结束，正在重新播放", 1L);
                    } else {
                        vodPlayer.seekTo(lastPlayPosition * 1000);
                    }
                }
                videoController.playButton.setImageResource(R.drawable.exo_icon_pause);
                // After a replay, the player is paused right after init so the user starts it
                // again.
                if (isVodReplay) {
                    isVodReplay = false;
                    videoController.pausePlayback();
                    isPlaying = false;
                }
                break;
            case 3:
                videoController.setVideoCoverVisibility(View.GONE);
                // Without a break, a position update falls through into case 6, so the seek bar
                // and time label follow playback. While the user drags (isSeeking), the return
                // stops that update so the thumb is not pulled from under the finger.
                // duration holds seconds here (case 1), playPosition milliseconds.
                if (playPosition >= duration * 1000L) {
                    isVodReplay = true;
                }
                if (isSeeking) {
                    return;
                }
            case 6:
                // A seek report ends the drag state set by seekListener. Progress is in
                // milliseconds, and the label shows seconds.
                isSeeking = false;
                int progress = (int) message.obj;
                videoController.progressSeekBar.setProgress(progress);
                videoController.currentPosition = progress;
                videoController.currentTimeText.setText(videoController.formatTime(progress / 1000));
                break;
            case 9:
                isPlaying = false;
                // playState 1 means paused and 0 means playing; setupPlayerControls reads these
                // values to choose pause or resume.
                videoController.playState = 1;
                videoController.playButton.setImageResource(R.drawable.exo_icon_play);
                break;
            case 10:
                isPlaying = true;
                videoController.setVideoCoverVisibility(View.GONE);
                videoController.playState = 0;
                videoController.playButton.setImageResource(R.drawable.exo_icon_pause);
                break;
            case 2:
                showToast("回放已播放完成");
                videoController.speedCutText.setText("1.0X");
                videoController.fullScreenSpeedText.setText("1.0X");
                // The speed labels reset at once, while the speed code and selector reset after 3
                // s.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoController.speedCode = "0";
                        videoController.switchAdapter.selectSpeed("0");
                    }
                }, 3000);
                lastPlayPosition = 0;
                isVodReplay = true;
                // Requesting the VOD object again leads through onVodObject to message 17, which
                // restarts the existing player because isVodReplay is set.
                if (vodSite != null) {
                    vodSite.getVodObject(buildInitParam());
                } else {
                    fetchVodObject();
                }
                isPlaying = false;

                break;
            case 7:
                break;
            case 20:
                dismissLoading();
                // The error tip is shown only when nothing is playing, so errors during playback
                // only hide the loading indicator.
                if (!isPlaying) {
                    String tip = "播放错误，错误码：" + ((int) message.obj) + "，请联系客服处理~";
                    videoController.showTipFor(tip, 0L);
                }
                break;
            case 121:
                // Chat setup waits for message 121.
                initChat();
                break;
            case 12:
                dismissLoading();
                showToast((String) message.obj);
                break;
            case 13:
                // The dialog's confirm button closes the activity; onLeave uses it for its exit
                // reasons.
                showConfirmDialog((String) message.obj,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(int tag, View view) {
                                finish();
                            }
                        });
                break;
            case 14:
                dismissLoading();
                isPlaying = false;
                videoController.showLiveCountdown();
                break;
            case 15:
                isPlaying = false;
                videoController.showTipFor("老师暂时离开，请稍候重试~", 0L);
                break;
            case 16:
                dismissLoading();
                videoController.showTipFor((String) message.obj, 0L);
                break;
            case 17:
                // A finished recording replays on the existing player without requesting details.
                // The first play creates the player, attaches the fragments and requests details,
                // so vodSite must already be set by fetchVodObject.
                if (isVodReplay) {
                    replayVod();
                    break;
                }
                playVod();
                vodSite.getVodDetail(vodId);
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    @Override
    public void onInit(int code, boolean isVideoMode, int vodDuration, List<DocInfo> docInfos) {
        // Example: vodDuration 60000 and playPosition 59500 gives 59500 >= 59000, so the position
        // resets to 0 before the duration is posted as message 1.
        if (playPosition >= (vodDuration) - 1000) {
            playPosition = 0;
        }
        duration = vodDuration;
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onLeave(int code) {
        // Code 14 (signed in elsewhere) ends silently. Codes not listed leave msg null, and
        // nothing is shown. Every other listed code posts message 13, whose dialog finishes the
        // activity.
        String msg = null;
        switch (code) {
            case 1:
                msg = "您已经退出直播间";
                break;

            case 2:
                msg = "您已被踢出直播间";
                break;
            case 3:
                msg = "连接超时，您已经退出直播间";
                break;
            case 4:
                msg = "直播已经停止";
                break;
            case 5:
                msg = "您已退出直播间，请检查网络、直播间等状态";
                break;

            case 14:
                msg = "您的账号在其他终端登录";
                break;
        }
        if (TextUtils.equals("您的账号在其他终端登录", msg)) {
            return;
        }
        if (msg != null) {
            handler.obtainMessage(13, msg).sendToTarget();
        }
    }

    @Override
    public void onDoubleTeacherStatusChange(int i) {

    }

    @Override
    public void onErr(int code) {
        // Codes 6 and 11 post message 14 to show the countdown and skip the toast. Code 13 posts a
        // tip (16) and also a toast (12). Every other code posts only the toast.
        String msg;
        switch (code) {
            case -1:
            case -100:
            case -103:
            case -106:
            case -107:
            case 3:
            case 4:
            case 5:
                msg = "请检查参数，错误码：" + code;
                break;
            case -101:
                msg = "超时";
                break;
            case -104:
            case -109:
                msg = getString(R.string.network_error);
                break;
            case -108:
                msg = "第三方认证（用户权限校验） 失败";
                break;
            case 0:
                msg = "直播间不存在";
                break;
            case 6:
            case 11:
                handler.obtainMessage(14).sendToTarget();
                msg = "直播已过期";
                break;
            case 7:
                msg = "只支持 web";
                break;
            case 8:
                msg = "直播间不可用";
                break;
            case 13:
                msg = "直播还未开始";
                handler.obtainMessage(16, "直播还未开始").sendToTarget();
                break;
            default:
                msg = "加入错误：" + code;
                break;
        }
        if (code != 6 && code != 11) {
            handler.obtainMessage(12, msg).sendToTarget();
        }
    }

    @Override
    public void onError(int errCode) {
        // Player errors become message 20 carrying the error code.
        handler.obtainMessage(20, errCode).sendToTarget();
    }

    @Override
    public void onReconnecting() {
        showToast("正在连接……");
    }

    /**
     * 退出确认弹窗
     */
    private void confirmExit() {
        // Confirm sets exitConfirmed and calls onBackPressed again, which now reaches the
        // superclass unless fullscreen is on. Cancel leaves the flag false.
        showConfirmDialog("提示", "是否退出直播？", "退出", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int tag, View view) {
                exitConfirmed = true;
                onBackPressed();
            }
        }, "取消", null);
    }

    @Override
    public void onJoin(int code) {
        String msg;
        // Only 6 (joined) and 11 (not started) are logged instead of toasted, and 11 also posts a
        // tip. All other codes, including the in-progress 7, post a toast through message 12.
        switch (code) {
            case 6:
                msg = "加入成功";
                break;

            case 7:
                msg = "正在加入";
                break;

            case 8:
                msg = "连接失败";
                break;

            case 9:
                msg = "连接服务器超时";
                break;

            case 10:
                msg = "连接服务器失败";
                break;

            case 11:
                handler.obtainMessage(16, "直播还未开始").sendToTarget();
                msg = "直播还未开始";
                break;
            case 12:
                msg = "人数已满";
                break;

            case 16:
                msg = "您已在其他客户端加入，无法重复加入";
                break;

            case 17:
                msg = "您已被封禁，无权加入该直播";
                break;
            default:
                msg = "加入错误：" + code;
                break;
        }
        if (code != 6 && code != 11) {
            handler.obtainMessage(12, msg).sendToTarget();
        } else {
            LogUtil2.info(tag, msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the controller is locked, the back key is consumed, so neither the fullscreen exit
        // nor the exit confirmation runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!videoController.isLocked) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPublish(boolean isPublish) {
        // A stopped publish marks playback stopped and shows the teacher-away tip through message
        // 15.
        this.isPlaying = isPublish;
        if (!isPublish) {
            handler.obtainMessage(15).sendToTarget();
        }
    }

    @Override
    public void onAudioLevel(int level) {
        // Levels are posted as message 7, which handleMessage accepts and takes no action on.
        handler.obtainMessage(7, level).sendToTarget();
    }

    /**
     * Both fragments are rebuilt around the current players on every switch. pptLarge records
     * whether the PPT fills pptframelayout and the video videoframelayout; the next call swaps them.
     */
    private void switchVideoPpt() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // New fragments are built on every switch around the current vodPlayer and livePlayer
        // references.
        videoFragment = new VideoFragment(vodPlayer, livePlayer);
        pptFragment = new PPTFragment(vodPlayer, livePlayer);
        if (pptLarge) {
            transaction.replace(R.id.pptframelayout, videoFragment);
            transaction.replace(R.id.videoframelayout, pptFragment);
            // floatWindow is made visible when the PPT moves into videoframelayout.
            floatWindow.setVisibility(View.VISIBLE);
            videoController.setPptLarge(false);
            pptLarge = false;
        } else {
            transaction.replace(R.id.pptframelayout, pptFragment);
            transaction.replace(R.id.videoframelayout, videoFragment);
            videoController.setPptLarge(true);
            pptLarge = true;
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (videoController != null && videoController.isFullscreen()) {
            videoController.setFullscreen(false);//退出全屏
        } else if (!exitConfirmed) {//确认退出
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1792 returns from the nickname editor. The result code is ignored, and refreshNickname
        // reads whatever the account now holds, falling back if it is still empty.
        if (1792 == requestCode) {//昵称设置返回
            refreshNickname();
        } else if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            // 取值
            chatMessage = data.getStringExtra("msg");
            // 121 returns from ChatLiveActivity. The text stored under msg is kept in chatMessage,
            // which tv_send later sends, and is shown in the input view.
            Log.i(tag, "onActivityResult: " + chatMessage);
            chatInputView.setText(chatMessage);
        }
    }

    private void refreshNickname() {
        // Example: an empty account nickname with userId 1001 gives 考友1001. The method always ends
        // by starting the live.
        nickName = App.loadAccount(context).getNickname();
        if (TextUtils.isEmpty(nickName)) {
            nickName = "考友" + userId;
        }
        startLive();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.id_tv_change_window:
                switchVideoPpt();
                break;
            case R.id.close_video:
                floatWindow.setVisibility(View.GONE);
                break;
            case R.id.tv_send: //发送
                // The empty check reads the view, but the content sent is chatMessage from
                // onActivityResult. The view is cleared in either case.
                if (chatInputView.getText().toString().equals("")) {
                    ToastUtils.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(tag, "onClick: " + chatMessage);
                    sendChatMessage(chatMessage);
                }
                chatInputView.setText("");
                break;
            case R.id.tvChat: //聊天
                // Input happens in ChatLiveActivity; its result comes back under request code 121.
                startActivityForResult(
                        new Intent(this, ChatLiveActivity.class),
                        121
                );
                break;
            case R.id.id_tv_Invite_Friends: //邀请好友
                shareToWeChat();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSeek(int position) {
        // The VOD player's seek, stop, pause, resume and position events are relayed as handler
        // messages 6, 2, 9, 10 and 3, so all controller updates happen in handleMessage.
        handler.obtainMessage(6, position).sendToTarget();
    }

    @Override
    public void onPlayStop() {
        handler.obtainMessage(2, 0).sendToTarget();
    }

    @Override
    public void onPlayPause() {
        handler.obtainMessage(9, 0).sendToTarget();
    }

    @Override
    public void onPlayResume() {
        handler.obtainMessage(10, 0).sendToTarget();
    }

    @Override
    public void onPosition(int position) {
        // Stored before posting so that case 3 can compare it with the duration.
        playPosition = position;
        handler.obtainMessage(3, position).sendToTarget();
    }

    @Override
    public void onDestroy() {
        // Stopping the pollers and clearing the handler drops pending work such as the countdown
        // tick and the delayed speed reset. This activity then stops receiving IM messages.
        super.onDestroy();

        if (pollingTask != null) {
            pollingTask.stop();
        }
        if (auxPollingTask != null) {
            auxPollingTask.stop();
        }
        if (handler != null) {
            //清空回调和消息
            handler.removeCallbacksAndMessages(null);
        }
        TIMManager.getInstance().removeMessageListener(this);
    }

    @Override
    protected void handleRequestError(int blockCode, int code, String msg) {
        switch (blockCode) {
            // If the nickname request fails, the account nickname (or a generated one) is used,
            // and the live still starts.
            case 4889:
                refreshNickname();
                break;

            default:
                super.handleRequestError(blockCode, code, msg);
                break;
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject result, int requestCode) {
        switch (requestCode) {
            case 4889:
                // optString yields an empty string for a missing key, so a missing nickName counts
                // as unset. A non-empty icon is saved to the account.
                nickName = result.optString("nickName");
                avatarUrl = result.optString("icon");
                if (!TextUtils.isEmpty(avatarUrl)) {
                    App.loadAccount(context).setIcon(avatarUrl);
                }
                if (TextUtils.isEmpty(nickName)) {
                    // Set opens the editor with request 1792. Cancel goes ahead with
                    // refreshNickname's fallback.
                    showConfirmDialog("温馨提示", "请先设置您的昵称~", "立即设置", (tag, view) -> {
                        startActivityForResult(
                                new Intent(context, ModifyNicknameActivity.class)
                                        .putExtra("title", "编辑昵称"),
                                1792);
                    }, "取消", (tag, view) -> {
                        refreshNickname();
                    });
                } else {
                    startLive();
                }
                break;
            default:
                super.handleJsonResponse(result, requestCode);
                break;
        }
    }

    /**
     * Codes not listed return an empty string, which onVodErr treats as no toast. -107 also hides
     * the loading indicator.
     */
    private String getVodErrorMessage(int errId) {
        String errTips = "";
        switch (errId) {
            case -101: {
                errTips = "超时";
                break;
            }
            case -100: {
                errTips = "domain 不正确";
                break;
            }
            case -107: {
                dismissLoading();
                LogUtil2.debug(tag, "---请检查直播参数----");
                errTips = "直播回放视频正在剪辑中，请稍后再试~";
                break;
            }
            case -106: {
                errTips = "请检查填写serviceType";
                break;
            }
            case -105: {
                errTips = "数据过期";
                break;
            }
            case -104: {
                errTips = getString(R.string.network_error);
                break;
            }
            case -103: {
                errTips = "站点不可用";
                break;
            }
            case 14: {
                errTips = "点播初始化失败~";
                break;
            }
            case 15:
            case 19: {
                errTips = "点播编号不存在或点播不存在";
                break;
            }
            case 16: {
                errTips = "点播密码错误";
                break;
            }
            case 17: {
                errTips = "帐号或登录密码错误";
                break;
            }
            case 18: {
                errTips = "不支持移动设备";
                break;
            }
        }
        return errTips;
    }

    @Override
    public void onVodErr(int result) {
        // The controller's hide is scheduled for every VOD error, whether or not a message is
        // shown.
        videoController.scheduleHide();
        String errTips = getVodErrorMessage(result);
        LogUtil2.debug(tag, errTips);
        if (!"".equals(errTips)) {
            showToast(errTips);
        }
    }

    @Override
    public void onVodObject(String id) {
        // An empty id falls back to the sdkid extra. Message 17 then plays or replays.
        vodId = id;
        if (TextUtils.isEmpty(vodId)) {
            vodId = sdkId;
        }
        handler.obtainMessage(17).sendToTarget();
    }

    @Override
    public void onVodDetail(VodObject vodObject) {
    }

    private void playVod() {
        // The player is created once and reused across replays. attachFragments builds the
        // fragments around it before play is called.
        if (vodPlayer == null) {
            vodPlayer = new VODPlayer();
        }
        attachFragments();
        vodPlayer.play(vodId, this, "", false);
        videoController.setPlayer(vodPlayer);
        videoController.setOnScaleChangeListener(this);
        videoController.setPptVideoListener(this);
        videoController.setVodId(vodId);
        setupPlayerControls();
    }

    private void setupPlayerControls() {
        // A tap toggles by playState: 0 pauses, 1 resumes, and other values do nothing.
        videoController.playButton.setOnClickListener(
                v -> {
                    if (videoController.playState == 0) {
                        videoController.pausePlayback();
                    } else if (videoController.playState == 1) {
                        videoController.resumePlayback();
                    }
                });
        videoController.progressSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    private void fetchVodObject() {
        // 用直播的域号、编号、直播密码（或课件密码）、用户Id、用户昵称在点播获取。
        vodSite = new VodSite(this);
        // Kept in vodSite so that case 2 can request the object again without a new site. The
        // results arrive in onVodObject, onVodDetail and onVodErr.
        vodSite.setVodListener(this);
        vodSite.getVodObject(buildInitParam());
    }

    private void replayVod() {
        // Restarts from the stored vodId on the existing player, so an earlier playVod must have
        // set vodPlayer.
        vodPlayer.play(vodId, this, "", false);
    }

    @Override
    public void onVideoBegin() {
        dismissLoading();
        // Marks playback running, which onResume and case 20 check.
        isPlaying = true;
    }

    @Override
    public void onVideoStart() {
        dismissLoading();
    }

    @Override
    public void onVideoEnd() {
        // The end of the live video shows the countdown and marks playback stopped through message
        // 14.
        handler.obtainMessage(14).sendToTarget();
    }

    @Override
    public void onChat(List<ChatMsg> list) {
    }

    @Override
    public void onIdcList(List<PingEntity> list) {
        // The server list is handed to the controller for line selection.
        videoController.setNetworkList(list);
    }

    /**
     * pptLarge follows the controller's flag. In fullscreen the small window's content moves to
     * fullscreenframelayout and videoframelayout gets a blank Fragment. On exit,
     * fullscreenframelayout gets the blank one, and the title, status and bottom bars return.
     */
    @Override
    public void onScaleChanged(boolean isFullscreen, boolean pptLarge) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment f = new Fragment();
        videoFragment = new VideoFragment(vodPlayer, livePlayer);
        pptFragment = new PPTFragment(vodPlayer, livePlayer);
        this.pptLarge = pptLarge;
        if (isFullscreen) {
            // The blank Fragment empties the small container whose content moves to fullscreen.
            transaction.replace(R.id.videoframelayout, f);
            if (pptLarge) {
                transaction.replace(R.id.pptframelayout, pptFragment);
                transaction.replace(R.id.fullscreenframelayout, videoFragment);
            } else {
                transaction.replace(R.id.pptframelayout, videoFragment);
                transaction.replace(R.id.fullscreenframelayout, pptFragment);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            transaction.replace(R.id.fullscreenframelayout, f);
            if (pptLarge) {
                transaction.replace(R.id.pptframelayout, pptFragment);
                transaction.replace(R.id.videoframelayout, videoFragment);
            } else {
                transaction.replace(R.id.pptframelayout, videoFragment);
                transaction.replace(R.id.videoframelayout, pptFragment);
                // floatWindow is shown when the PPT returns to videoframelayout; it is not hidden
                // on the other path.
                floatWindow.setVisibility(View.VISIBLE);
            }
            fullscreenContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
        transaction.commit();
    }

    @Override
    public void onCutChanged(boolean pptLarge, boolean isFullscreen) {
        // Places the fragments for each of the four combinations of PPT-large and fullscreen. A
        // blank Fragment always fills the one container left unused, and fullscreenframelayout is
        // shown only in fullscreen. An exception from the transaction is printed, and the layout
        // is not changed.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            videoFragment = new VideoFragment(vodPlayer, livePlayer);
            pptFragment = new PPTFragment(vodPlayer, livePlayer);
            if (pptLarge) {
                if (isFullscreen) {
                    transaction.replace(R.id.pptframelayout, pptFragment);
                    transaction.replace(R.id.videoframelayout, new Fragment());
                    transaction.replace(R.id.fullscreenframelayout, videoFragment);
                    fullscreenContainer.setVisibility(View.VISIBLE);
                } else {
                    transaction.replace(R.id.pptframelayout, pptFragment);
                    transaction.replace(R.id.videoframelayout, videoFragment);
                    transaction.replace(R.id.fullscreenframelayout, new Fragment());
                    fullscreenContainer.setVisibility(View.GONE);
                }
            } else {
                if (isFullscreen) {
                    transaction.replace(R.id.pptframelayout, videoFragment);
                    transaction.replace(R.id.videoframelayout, new Fragment());
                    transaction.replace(R.id.fullscreenframelayout, pptFragment);
                    fullscreenContainer.setVisibility(View.VISIBLE);
                } else {
                    transaction.replace(R.id.pptframelayout, videoFragment);
                    transaction.replace(R.id.videoframelayout, pptFragment);
                    transaction.replace(R.id.fullscreenframelayout, new Fragment());
                    fullscreenContainer.setVisibility(View.GONE);
                }
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntentExtras(Intent intent) {
        // A null intent leaves every field null. The first three extras are read from the given
        // intent and the rest from getIntent(), which is the same object when called from
        // onCreate.
        if (intent != null) {
            channelNumber = intent.getStringExtra("channelnumber");
            courseId = intent.getStringExtra("courseId");
            groupId = intent.getStringExtra("talkroomid");
            coverUrl = getIntent().getStringExtra("cover");
            title = getIntent().getStringExtra("title");
            startTime = getIntent().getStringExtra("starttime");
            domain = getIntent().getStringExtra("domain");
            liveNumber = getIntent().getStringExtra("number");
            joinPassword = getIntent().getStringExtra("studentClientToken");
            serviceType = getIntent().getStringExtra("serviceType");
            userId = getIntent().getStringExtra("uid");
            sdkId = getIntent().getStringExtra("sdkid");
            shareThumbImage = getIntent().getStringExtra("share_thum_img_mini");
            liveId = getIntent().getStringExtra("liveId");
        }
    }

    private void attachPptFragment(FragmentTransaction transaction) {
        // The first call adds the fragment to pptframelayout. Later calls only show the held
        // fragment, which after a switch may sit in another container.
        if (pptFragment == null) {
            pptFragment = new PPTFragment(vodPlayer, livePlayer);
            transaction.add(R.id.pptframelayout, pptFragment);
        } else {
            transaction.show(pptFragment);
        }
    }

    private void attachVideoFragment(FragmentTransaction transaction) {
        if (videoFragment == null) {
            // The first attach also makes the small video window visible.
            if (floatWindow.getVisibility() != View.VISIBLE) {
                floatWindow.setVisibility(View.VISIBLE);
            }
            videoFragment = new VideoFragment(vodPlayer, livePlayer);
            transaction.add(R.id.videoframelayout, videoFragment);
        } else {
            transaction.show(videoFragment);
        }
    }

    @Override
    public void onShare() {

    }

    /**
     * These accessors let the base activity reach this screen's pollers, players and controller.
     */
    @Override
    public AudioControl getAudioControl() {
        return pollingTask;
    }

    @Override
    public ChatStateListener getStudyTimeTracker() {
        return statsReporter;
    }

    @Override
    public VideoController getVideoController() {
        return videoController;
    }

    @Override
    public VODPlayer getVodPlayer() {
        return vodPlayer;
    }

    @Override
    public Player getPlayer() {
        return livePlayer;
    }

    @Override
    public LiveRecordManager getPlayRecordManager() {
        return auxPollingTask;
    }

    @Override
    public void onDownloadRequested(boolean isReplay, boolean downloadFlag) {
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    private TIMConversation getGroupConversation() {
        // Cached on first use, so groupId must already be read from the intent.
        if (imConversation == null) {
            imConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        }
        return imConversation;
    }

    // 获取历史记录
    public void loadHistoryMessages(TIMMessage message) {
        // Fetches up to 200 messages before the given message; null starts from the newest. Each
        // message is stored in receivedMessages and queued on handler. Its sender profile is
        // then looked up before it is added to the adapter.
        getGroupConversation().getMessage(200, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                LogUtil2.e(tag, "get message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                LogUtil2.e(tag, "getOldMessage onSuccess" + ".size: " + timMessages.size());

                if (chatAdapter != null) {
                    // Each message is posted separately and then needs an asynchronous profile
                    // lookup, so rows arrive after onSuccess returns, in callback order.
                    for (final TIMMessage item : timMessages) {
                        receivedMessages.add(item);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendMessage(chatAdapter, item, true);
                            }
                        });
                    }
                    if (chatAdapter.getCount() != 0) {
                        // The selection moves to the index equal to the fetched count, and only
                        // when the adapter already has rows.
                        chatListView.setSelection(timMessages.size());
                    }
                }
            }
        });
    }

    //设置用户信息(IM) nickname：用户昵称， headPicUrl：用户头像
    void updateImProfile(String nickname, String headPicUrl) {
        // Sets the IM nickname and avatar through the profile tag keys; the outcome is only
        // logged.
        HashMap<String, Object> profileParam = new HashMap<>();
        profileParam.put("Tag_Profile_IM_Nick", nickname);
        profileParam.put("Tag_Profile_IM_Image", headPicUrl);
        TIMFriendshipManager.getInstance().modifySelfProfile(profileParam, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil2.debug(tag, "设置用户信息 failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                LogUtil2.debug(tag, "设置用户信息 onSuccess" + ". code: ");
            }
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // Only group messages from this activity's group, sent by someone else, are stored and
        // appended. Own messages appear through addLocalChatMessage after the server accepts them.
        // All other messages are only logged.
        for (TIMMessage msg : msgs) {
            if (TextUtils.equals(getGroupConversation().getPeer(), msg.getConversation().getPeer())) {
                if (msg.getConversation().getType() == TIMConversationType.Group) {
                    if (!msg.isSelf()) {
                        receivedMessages.add(msg);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendMessage(chatAdapter, msg, true);
                            }
                        });
                        LogUtil2.e(tag, "onNewMessages " + "： " + "收到别人的新消息，来自聊天室id----->" + msg.getConversation().getPeer() + "----->" + buildMessageText(msg));
                    } else {
                        LogUtil2.e(tag, "onNewMessages " + "： " + "收到新消息，来自聊天室id----->" + msg.getConversation().getPeer() + "----->" + buildMessageText(msg));
                    }
                } else {
                    LogUtil2.e(tag, "onNewMessages " + "： " + "收到新消息，来自聊天室id----->" + msg.getConversation().getPeer() + "----->" + buildMessageText(msg));
                }
            } else {
                LogUtil2.e(tag, "onNewMessages " + "： " + "收到新消息，来自聊天室id----->" + msg.getConversation().getPeer() + "----->" + buildMessageText(msg));
            }
        }
        // Scrolls once after the whole batch, using the same debounce as local sends.
        this.chatScrollView.removeCallbacks(this.scrollToBottomTask);
        this.chatScrollView.postDelayed(this.scrollToBottomTask, 150L);
        return false;
    }

    private String buildMessageText(TIMMessage msg) {
        StringBuilder builder = new StringBuilder();
        // Joins the text of every element in order. Face elements add their data bytes decoded as
        // UTF-8. System and tips elements become join, quit or kick notices naming the operator's
        // profile nickname, or the operator id when no profile is attached. Profile tips add the
        // sender id. Other types and subtypes add nothing.
        for (int i = 0; i < msg.getElementCount(); ++i) {
            TIMElem elem = msg.getElement(i);
            switch (elem.getType()) {
                case Text:
                    TIMTextElem textElem = (TIMTextElem) elem;
                    builder.append(textElem.getText());
                    break;
                case Face:
                    TIMFaceElem faceElem = (TIMFaceElem) elem;
                    byte[] bytes = faceElem.getData();
                    if (null != bytes) {
                        builder.append(new String(bytes, Charset.forName("UTF-8")));
                    }
                    break;
                case GroupSystem:
                    TIMGroupSystemElem systemElem = (TIMGroupSystemElem) elem;
                    TIMUserProfile systemProfile = systemElem.getOpUserInfo();
                    String nickName = systemElem.getOpUser();
                    if (systemProfile != null) {
                        nickName = systemProfile.getNickName();
                    }
                    switch (systemElem.getSubtype()) {
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            builder.append(nickName);
                            builder.append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                            builder.append(nickName);
                            builder.append("退出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            builder.append(nickName);
                            builder.append("被踢出聊天室");
                            break;
                    }
                    break;
                case GroupTips:
                    TIMGroupTipsElem tipsElem = (TIMGroupTipsElem) elem;
                    TIMUserProfile tipsProfile = tipsElem.getOpUserInfo();
                    String tipsNickName = tipsElem.getOpUser();
                    if (tipsProfile != null) {
                        tipsNickName = tipsProfile.getNickName();
                    }
                    switch (tipsElem.getTipsType()) {
                        case Join:
                            builder.append(tipsNickName);
                            builder.append("加入聊天室");
                            break;
                        case Quit:
                            builder.append(tipsNickName);
                            builder.append("退出聊天室");
                            break;
                        case Kick:
                            builder.append(tipsNickName);
                            builder.append("被踢出聊天室");
                            break;
                    }
                    break;
                case ProfileTips:
                    TIMProfileSystemElem profileElem = (TIMProfileSystemElem) elem;
                    String id = profileElem.getFromUser();
                    builder.append(id);
                    // Subtype 1 adds a fixed marker after the id; other subtypes add only the id.
                    if (profileElem.getSubType() == 1) {
                        builder.append(" ");
                        builder.append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                    }
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * 显示toast
     */
    private void showToast(String content) {
        // Empty or null text shows nothing.
        if (!TextUtils.isEmpty(content)) ToastUtils.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public void loadShareThumb(String url) {
        // Volley scales the image to fit within 500 by 500. Failures are ignored and leave
        // thumbBitmap as it was.
        ImageRequest request = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        thumbBitmap = bitmap;
                    }
                }, 500, 500, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        App.requestQueue.add(request);
    }

    /**
     * Carries one message and the Chatlog row it fills. appendMessage creates one per message and
     * passes it as the sender-profile callback.
     */
    class ProfileCallback implements TIMValueCallBack<TIMUserProfile> {
        LiveChatRoomOtherActivity activity;
        ChatAdapter adapter;
        TIMMessage msg;
        Chatlog item;
        boolean append;

        ProfileCallback(LiveChatRoomOtherActivity activity, ChatAdapter adapter, TIMMessage msg, Chatlog item, boolean append) {
            this.activity = activity;
            this.adapter = adapter;
            this.msg = msg;
            this.item = item;
            this.append = append;
        }

        @Override
        public void onSuccess(TIMUserProfile timUserProfile) {
            String nickName;
            String iconUrl = null;
            String identifier = null;
            // For other senders, the nickname and avatar come from the looked-up profile. An empty
            // or missing nickname becomes 游客, and an identifier in the fixed list becomes 主持人.
            if (!msg.isSelf()) {
                if (null != timUserProfile) {
                    nickName = timUserProfile.getNickName();
                    iconUrl = timUserProfile.getFaceUrl();
                    identifier = timUserProfile.getIdentifier();
                } else {
                    nickName = "";
                }
                if (TextUtils.isEmpty(nickName)) {
                    nickName = "游客";// 默认昵称
                }
                // 这些userid显示为主持人
                if (identifier != null && (identifier.equals("A896A3DBB17F42F6") || identifier.equals("014F4E0FB0BA7CB3") || identifier.equals("AAD5DAB6908A11C9") || identifier.equals("01A3DC414A2583B6")
                        || identifier.equals("0FE4C9BFBDB150EB") || identifier.equals("16A7CED5EB64C541") || identifier.equals("91C6F54835DE124E") || identifier.equals("9BD75018B7F03980")
                        || identifier.equals("4D1290D12DE5E11D") || identifier.equals("B0F051FBBA753910") || identifier.equals("E7C4583D78F90064") || identifier.equals("16724682BD964E3A")
                        || identifier.equals("3474A154164B159B") || identifier.equals("462D049EB2338AFA"))) {
                    nickName = "主持人";
                }
            } else {
                // 这些userid显示为主持人
                String userId = App.loadAccount(context).getUid();
                // For own messages, the same list is checked against the account uid; otherwise
                // the activity's nickName is used. The avatar always comes from the account.
                if (userId != null) {
                    if (userId.equals("A896A3DBB17F42F6") || userId.equals("014F4E0FB0BA7CB3") || userId.equals("AAD5DAB6908A11C9") || userId.equals("01A3DC414A2583B6")
                            || userId.equals("0FE4C9BFBDB150EB") || userId.equals("16A7CED5EB64C541") || userId.equals("91C6F54835DE124E") || userId.equals("9BD75018B7F03980")
                            || userId.equals("4D1290D12DE5E11D") || userId.equals("B0F051FBBA753910") || userId.equals("E7C4583D78F90064") || userId.equals("16724682BD964E3A")
                            || userId.equals("3474A154164B159B") || userId.equals("462D049EB2338AFA")) {
                        nickName = "主持人";
                    } else {
                        nickName = activity.nickName;
                    }
                } else {
                    nickName = activity.nickName;
                }
                iconUrl = App.loadAccount(context).getIcon();
            }
            item.setIcourl(iconUrl);
            item.setNickname(nickName);
            item.setChatcontent(buildMessageText(msg));
            // The timestamp comes from the message, unlike rows added by addLocalChatMessage.
            item.setTimestamp(msg.timestamp());

            // Posting keeps adapter changes on the handler's thread. addMessage receives the
            // append flag passed down from appendMessage.
            activity.handler.post(new AppendMessageRunnable(this));
        }


        @Override
        public void onError(int i, String s) {
            // A failed lookup adds no row; only a refresh of the adapter is posted.
            activity.handler.post(new NotifyAdapterRunnable(this));
        }

        private class AppendMessageRunnable implements Runnable {
            ProfileCallback callback;

            AppendMessageRunnable(ProfileCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.adapter.addMessage(callback.item, callback.append);
            }
        }

        private class NotifyAdapterRunnable implements Runnable {
            ProfileCallback callback;

            NotifyAdapterRunnable(ProfileCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.adapter.notifyDataSetChanged();
            }
        }
    }

    // 插入
    private void appendMessage(ChatAdapter adapter, TIMMessage msg, boolean append) {
        // A fresh Chatlog per message is filled asynchronously by ProfileCallback once the sender
        // profile arrives.
        Chatlog chatlog = new Chatlog();
        msg.getSenderProfile(new ProfileCallback(this, adapter, msg, chatlog, append));
    }

    /**
     * 发布对话
     */
    public void sendChatMessage(final String msg) {
        // Posts the message to the server's chat log with the channel, nickname and Gensee uid,
        // and shows it locally only on errcode 0. Other codes toast errmsg, an unparseable reply
        // is printed, and a network failure shows the generic error.
        showLoading("   ", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid()); //用户id
        params.put("sessionid", App.loadAccount(context).getSessionid()); //session_id
        params.put("channelnumber", channelNumber); //直播的频道号
        params.put("nickname", nickName); //用户昵称
        params.put("chatcontent", msg); //发布聊天内容
        params.put("gensee_uid", userId); //用户id
        params.put("livesource", "2");
        params.put("source", "1");
        HttpHelper.post(context, tag, App.apiBaseUrl + "/live/addchatlog", "【直播】直播添加聊天记录", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        try {
                            JSONObject jsondata = new JSONObject(response);
                            int errcode = jsondata.optInt("errcode");
                            String errmsg = jsondata.optString("errmsg");
                            if (errcode == 0) {
                                addLocalChatMessage(msg);
                            } else {
                                ToastUtils.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoading();
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //本地显示发送的消息
    private void addLocalChatMessage(String chatcontent) {
        // The local row has no timestamp and uses the account icon. Scrolling is debounced the
        // same way as for incoming messages.
        final Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(chatcontent);
        chatlog.setNickname(nickName);
        chatlog.setIcourl(App.loadAccount(context).getIcon());
        if (null != chatAdapter) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addItem(chatlog);
                }
            });
        }
        chatScrollView.removeCallbacks(scrollToBottomTask);
        chatScrollView.postDelayed(scrollToBottomTask, 150);
    }


    /**
     * 把半透明像素按透明度混合到白色背景上，得到不透明的图片
     */
    public Bitmap flattenBitmap(Bitmap src) {
        // A null bitmap gives null.
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];

        // Pixels are read row by row, so i equals y * width + x for each pixel.
        for (int i = 0, y = 0; y < height; y++) {
            for (int x = 0; x < width; x++, i++) {
                pixels[i] = flattenPixel(src.getPixel(x, y));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private int flattenPixel(int pixel) {
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        red = blendChannel(red, alpha);
        green = blendChannel(green, alpha);
        blue = blendChannel(blue, alpha);
        return Color.rgb(red, green, blue);
    }

    private int blendChannel(int rgb, int alpha) {
        // blend the channel over white, weighted by opacity
        rgb = rgb * alpha / 255 + 255 - alpha;
        // Example: red 200 at alpha 128 gives 25600 / 255 = 100, plus 127, so 227. Alpha 255 keeps
        // the value, and alpha 0 gives 255. The product term never exceeds alpha, so the sum stays
        // within 255.
        if (rgb > 255) {
            rgb = 255;
        }
        return rgb;
    }

    /**
     * 设置缩略图
     */
    private void attachImageThumb(WXMediaMessage msg, String path) {
        // Decodes the saved file, wraps it as the image to share, attaches a 150 by 150 thumbnail,
        // then recycles the full bitmap.
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        msg.mediaObject = new WXImageObject(bmp);
        msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 150, 150, true));
        bmp.recycle();
    }

    /**
     * 是否安装了微信
     */
    boolean isWeChatInstalled() {
        // Registers the app id on a fresh API object each time before asking whether WeChat is
        // installed.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        wxapi.registerApp(BaseActivity.wxAppId);
        return wxapi.isWXAppInstalled();
    }

    /**
     * 微信分享
     */
    public void shareToWeChat() {
        // Without WeChat, only a toast is shown and nothing is sent.
        if (!isWeChatInstalled()) {
            ToastUtils.makeText(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        final String path = "http://e.share.example/ow/" + liveId;
        final WXMediaMessage wxMsg;
        //没有标题就分享图片
        if (TextUtils.isEmpty(title)) {
            wxMsg = new WXMediaMessage();
            // 分享的图片是缩略图（没有时用应用图标）存成的本地文件
            Bitmap image = null != thumbBitmap ? thumbBitmap : BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
            // The thumbnail or app icon is written to a local file named share and then read back
            // from that path by attachImageThumb.
            attachImageThumb(wxMsg, ImageFileUtil.saveBitmapAs(image, context, "share").getPath());
        } else {
            // With a title, the share is a web page for this liveId. The downloaded thumbnail is
            // flattened over white and scaled to 200 by 200.
            WXWebpageObject webObject = new WXWebpageObject();
            webObject.webpageUrl = path;
            wxMsg = new WXMediaMessage(webObject);
            if (null != thumbBitmap) {
                Bitmap bmp = Bitmap.createScaledBitmap(flattenBitmap(thumbBitmap), 200, 200, true);
                wxMsg.setThumbImage(bmp);
                bmp.recycle();
            } else {
                // 没有缩略图时用应用图标
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                wxMsg.setThumbImage(bmp);
                bmp.recycle();
            }
        }
        wxMsg.title = title;
        wxMsg.description = "";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMsg;
        // 分享给微信好友
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Sent through the shared API object in BaseActivity, not the one created in
        // isWeChatInstalled.
        BaseActivity.wxApi.sendReq(req);
    }


}
