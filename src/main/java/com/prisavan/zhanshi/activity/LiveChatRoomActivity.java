/*
 * Runs one live room or replay. It reads room parameters from the launching intent and fetches the
 * user's nickname. Then it either joins the live stream, after a per-second countdown until the
 * start, or fetches the last watched position and opens the replay through the VOD site. Player
 * and VOD-site callbacks mostly post numbered messages, and handleMessage does the view and state
 * work for each. Two containers hold video and PPT, swapped by taps and by scale and cut changes.
 * A pager holds chat plus, for replays, the handout, while timer tasks report viewing and save the
 * position.
 */
package com.prisavan.zhanshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.activities.LiveEvaluationActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.utils.AudioControl;
import com.prisavan.utils.ChatStateListener;
import com.prisavan.utils.ShareUtils;
import com.prisavan.utils.LiveUiUtils;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LiveLogReporter;
import com.prisavan.utils.LogUtil2;
import com.prisavan.utils.HttpHelper;
import com.prisavan.utils.FeatureUtils;
import com.prisavan.utils.LiveRecordManager;
import com.prisavan.view.ToastUtils;
import com.prisavan.zhanshi.fragment.ChatFragment;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

public class LiveChatRoomActivity extends BaseVodActivity implements View.OnClickListener, VideoController.ScaleChangeListener, VideoController.PptVideoListener, VideoController.ShareListener, VideoController.DownloadListener2, VideoController.HandDragListener {
    private FrameLayout fullscreenSmallLayout;
    private String courseId;
    private FrameLayout portraitSmallLayout;
    private String courseName;
    private VideoController videoController;
    /**
     * Position from the last-position request, used as seconds because message 1 seeks to it times
     * 1000. It is 0 when the request fails or reports an error.
     */
    private int lastPlayPosition;
    private TextView chatTextView;
    private TextView handoutsTextView;
    private ImageView closeVideoView;
    private ViewPager contentPager;
    public View statusBarView;
    public View bottomLayout;
    public View topLayout;
    public View portraitSmallRelativeLayout;
    public View chooseButton;
    private VodSite vodSite;
    private VODPlayer vodPlayer;
    private Player livePlayer;//音视频播放器
    private String module;//直播间标识
    private String vodId;//回放code
    private String channelNumber;//直播间code
    String liveTitle;
    private String roomId;//群id
    private String liveStartTime;//直播开始时间
    public String nickName;
    public String avatarIcon;
    LiveParametersV2 liveParameters;
    private LiveParametersV2.ParametersBean liveParamsBean;
    private VideoFragment videoFragment;
    private PPTFragment pptFragment;
    private List<Fragment> fragments;
    HomeSelectCourse.CourseListBean course;
    /**
     * Seconds to resume from when message 1 arrives. Copied from lastPlayPosition by message 4882
     * and reset to 0 when a replay stops, so a reloaded replay starts at the beginning.
     */
    private int lastPosition;
    /**
     * Milliseconds as set by onInit, then divided down to seconds by message 1. Read its unit from
     * where it is used.
     */
    private int totalDuration;
    /**
     * Time until the live start, from DateUtils.getDistance. showLiveCountdown divides it by 1000
     * for seconds, and ChatFragment receives it as "distance".
     */
    private long liveDistance;
    /**
     * Storage figure from onVodDetail. It stays 0 until that callback arrives, and
     * DownloadVodListener refuses to open the download dialog while it is below 1.
     */
    long vodStorage;
    /**
     * Runs the reporting timer task that applies: stateCheckTask for previews, recordCheckTask for
     * live rooms and replays.
     */
    private AudioControl liveStateManager;
    /**
     * Runs positionReportTask for replays, whose ticks become message 2748 to save the play
     * record.
     */
    private LiveRecordManager liveRecordManager;
    /**
     * Created only when module is not "25", so it can be null. onResume resumes it only while
     * publishing.
     */
    private ChatStateListener liveStatsReporter;
    /**
     * Latest player position in milliseconds from onPosition. onInit resets it near the end, and
     * message 2748 saves it in seconds.
     */
    private long currentPosition = 0;
    /**
     * Time of the first tap in toggleVideoAndPpt's one-second double-tap check.
     */
    private long lastSwitchTime = 0;
    /**
     * Cleared when the user closes the small video pane; set again by onCutChanged when PPT goes
     * large in portrait.
     */
    public boolean closeVideoFlag = true;
    /**
     * Once true, onBackPressed skips the evaluation dialog. Set by both dialog buttons and by
     * message 4886.
     */
    private Boolean leaveFlag = false;
    /**
     * Set once playback has begun or resumed. The evaluation dialog is offered on back only after
     * that.
     */
    private Boolean playedFlag = false;
    /**
     * true means PPT is in large_fl and video in the small pane, which is the layout
     * switchToFragments first builds.
     */
    private boolean pptLarge = true;
    /**
     * Set when the position reaches the duration or playback stops. It makes message 17 replay
     * instead of re-attaching, and makes message 1 pause right after the reload.
     */
    private boolean replayEnded = false;
    /**
     * True while the user drags the seek bar, so position messages don't move the bar under the
     * finger. Cleared by message 6.
     */
    private boolean seeking = false;
    /**
     * Gates the reporting tasks, the position save, the reporter resume and the playback-error
     * tip. Cleared on pause, stop, teacher absence and live end.
     */
    private boolean publishing = true;
    /**
     * True unless the parameters' state is "vod". Chooses live join versus replay throughout the
     * class.
     */
    private boolean isLive = false;
    private boolean isLivePreview = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhan_shi_chat_room);
        liveStateManager = new AudioControl(this);
        liveRecordManager = new LiveRecordManager(this);
        // Views must exist before initCourseAndParams, which sets the controller title, cover and
        // button visibility.
        initViews();
        // Intent extras supply courseId, module and liveParameters, so parsing must come before
        // initCourseAndParams.
        parseIntent(getIntent());
        // Sets course, which the log report below reads. When liveParameters is missing, only a
        // toast is shown and nothing joins or plays.
        initCourseAndParams();
        //日志记录
        LiveLogReporter.report(context, handler, "2", course.getId(),
                module, channelNumber);
    }


    private void initViews() {
        fullscreenSmallLayout = findViewById(R.id.fullscreen_small_fl);
        videoController = findViewById(R.id.video_controller);
        chatTextView = findViewById(R.id.chat_text);
        chatTextView.setOnClickListener(this);
        handoutsTextView = findViewById(R.id.handouts_text);
        handoutsTextView.setOnClickListener(this);
        portraitSmallRelativeLayout = findViewById(R.id.portrait_small_rl);
        portraitSmallLayout = findViewById(R.id.portrait_small_fl);
        portraitSmallLayout.setOnClickListener(this);
        closeVideoView = findViewById(R.id.close_video);
        closeVideoView.setOnClickListener(this);
        statusBarView = findViewById(R.id.status_bar);
        bottomLayout = findViewById(R.id.bottom_layout);
        topLayout = findViewById(R.id.top_layout);
        chooseButton = findViewById(R.id.id_choose_btn);
        contentPager = findViewById(R.id.container_vp);
        // Keeps the tab colors in step when the pager is swiped rather than a tab tapped.
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabColors(position == 0);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The reporter resumes only while publishing. The two managers restart if onPause turned
        // them off.
        if (liveStatsReporter != null && publishing) liveStatsReporter.resume();
        if (liveStateManager != null && !liveStateManager.isRunning())
            liveStateManager.setRunning(true);
        if (liveRecordManager != null && !liveRecordManager.isRunning())
            liveRecordManager.setRunning(true);
    }

    @Override
    public void onPause() {
        // For live rooms, unless the chat fragment reports background playback, this sets the
        // player's audio and video and halts reporting before pausing.
        if (isLive) {
            // fragments is built only after the nickname step, so this check also covers a pause
            // before setup finishes.
            if (fragments != null && fragments.size() > 0 && !((ChatFragment) fragments.get(0)).isPlayingInBackground) {
                if (livePlayer != null) {
                    livePlayer.audioSet(true);
                    livePlayer.videoSet(true);
                }
                if (liveStateManager != null && liveStateManager.isRunning()) {
                    liveStateManager.setRunning(false);
                }
                if (liveRecordManager != null && liveRecordManager.isRunning()) {
                    liveRecordManager.setRunning(false);
                }
                if (liveStatsReporter != null) {
                    liveStatsReporter.pause();
                }
            }
            // Live sessions go through pauseInBackground(true) instead of calling onPause directly.
            super.pauseInBackground(true);
        } else {
            super.onPause();
        }
    }


    private void updateTabColors(boolean isChatSelected) {
        // The selected tab gets the theme title color and the other gets grey.
        chatTextView.setTextColor(ContextCompat.getColor(this, isChatSelected ? R.color.theme_bar_title : R.color.gb3b3b3));
        handoutsTextView.setTextColor(ContextCompat.getColor(this, isChatSelected ? R.color.gb3b3b3 : R.color.theme_bar_title));
    }

    private void initCourseAndParams() {
        // Without a courseId extra, the app's current course is used. Otherwise a minimal course
        // is built from the extras, with a fixed title when no name is given.
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().currentCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                course.setTitle("直播聊天室");
            } else {
                course.setTitle(courseName);
            }
        }

        // Previews get a fresh AudioControl running stateCheckTask, which replaces the one made in
        // onCreate.
        if (isLivePreview) {
            liveStateManager = new AudioControl(this);
            liveStateManager.setCourse(course);
            liveStateManager.start(stateCheckTask);
        }

        // Module "25" gets no ChatStateListener, so getStudyTimeTracker returns null for it.
        if (!"25".equals(module)) {
            liveStatsReporter = new ChatStateListener(this, module, course);
            liveStatsReporter.setCourse(course);
        }
        if (liveParameters != null) {
            // Any state other than "vod", null included, counts as live.
            isLive = !"vod".equals(liveParameters.getState());
            liveTitle = liveParameters.getTitle();
            if (TextUtils.isEmpty(liveTitle)) {
                liveTitle = course.getTitle();
            }
            roomId = liveParameters.getTalkroomid();
            // The intent's module takes priority; the parameters' live type is only a fallback.
            if (TextUtils.isEmpty(module)) {
                module = liveParameters.getLivetype();
            }
            liveParamsBean = liveParameters.getParameters();
            videoController.setTitle(liveTitle);
            videoController.setVideoCover(liveParameters.getKejiancover());
            videoController.setParentLayout(topLayout);
            chooseButton.setVisibility(isLive ? View.GONE : View.VISIBLE);
            // Loading stays visible until a video starts, an error message arrives or the
            // countdown begins.
            showLoading("", true);
            GenseeConfig.isNeedChatMsg = true;
            //查询用户昵称和头像
            fetchNickname();
        } else {
            showToast(R.string.unknown_error);
        }
    }

    /**
     * Live path: joins with the InitParam built from the live number and client token, then wires
     * the controller. Unlike startPlayback, it sets no drag listener or seek-bar handling.
     */
    private void joinLiveRoom() {
        showLoading("", true);
        // Created before switchToFragments because new fragments are constructed with the current
        // player references.
        livePlayer = new Player();
        switchToFragments();
        livePlayer.join(context, buildInitParam(), this); // 加入直播间代码
        videoController.setPlayer(livePlayer);
        videoController.setOnScaleChangeListener(this);
        videoController.setPptVideoListener(this);
        videoController.setDownloadListener(this);
        // Sharing is wired only when FeatureUtils does not hide feature 0.
        if (!FeatureUtils.isHidden(0)) {
            videoController.setShareListener(this);
        }
    }

    /**
     * The first call adds video to the small pane and PPT to the large one; later calls only show
     * the existing fragments.
     */
    private void switchToFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        addVideoFragment(transaction);
        addPptFragment(transaction);
        transaction.commit();
    }

    private void startPlayback() {
        // The VOD player is reused; only the first call creates it, before the fragments that
        // receive it.
        if (vodPlayer == null) {
            vodPlayer = new VODPlayer();
        }
        switchToFragments();
        vodPlayer.play(vodId, this, "", false);
        videoController.setPlayer(vodPlayer);
        videoController.setOnScaleChangeListener(this);
        videoController.setPptVideoListener(this);
        videoController.setDownloadListener(this);
        videoController.setHandDragListener(this);
        videoController.setVodId(vodId);
        if (!FeatureUtils.isHidden(0)) {
            videoController.setShareListener(this);
        }
        bindControllerListeners();
    }

    /**
     * The play button acts on playState: 0 (playing) pauses and 1 (paused) resumes. Messages 10
     * and 9 set these values.
     */
    private void bindControllerListeners() {
        videoController.playButton.setOnClickListener(view -> {
            if (videoController.playState == 0) {
                videoController.pausePlayback();
            } else if (videoController.playState == 1) {
                videoController.resumePlayback();
            }
        });
        videoController.progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }


    /**
     * The timer only posts 2748, so the record save itself runs in handleMessage.
     */
    private TimerTask positionReportTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2748).sendToTarget();
        }
    };
    /**
     * Preview reporting, skipped while the channel or module is unknown or nothing is publishing.
     */
    private TimerTask stateCheckTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module)) {
                if (publishing)
                    liveStateManager.reportPreview(channelNumber, module);
            }
        }
    };
    /**
     * Reports live or replay viewing according to isLive, under the same channel, module and
     * publishing checks.
     */
    private TimerTask recordCheckTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module)) {
                if (publishing) {
                    if (isLive) {
                        liveStateManager.reportLive(channelNumber, module);
                    } else {
                        liveStateManager.reportReplay(channelNumber, module);
                    }
                }
            }
        }
    };

    /**
     * Creates a new VodSite on every call and asks for the VOD object; the answer arrives in
     * onVodObject.
     */
    private void initVodSite() {
        vodSite = new VodSite(this);
        vodSite.setVodListener(this);
        vodSite.getVodObject(buildInitParam());
    }

    private void startLiveIfOngoing() {
        // Recomputed on every countdown tick, so the check below uses the current time.
        liveDistance = DateUtils.getDistance(DateUtils.getNowTime(), liveStartTime);
        // More than 1000 before the start shows the countdown; otherwise the room is joined. For
        // example, 90000 shows 90 seconds and is checked again a second later.
        if (liveDistance > 1000) {
            dismissLoading();
            showLiveCountdown();
        } else {
            videoController.setLiving(true);
            joinLiveRoom();
            // Stops any earlier AudioControl, such as the preview one, before live reporting
            // starts with recordCheckTask.
            if (liveStateManager != null) {
                liveStateManager.stop();
            }
            liveStateManager = new AudioControl(this);
            liveStateManager.setCourse(course);
            liveStateManager.start(recordCheckTask);
        }
    }

    /**
     * Restarts the existing VOD player on vodId without re-attaching fragments or listeners;
     * message 17 uses it once replayEnded is set.
     */
    private void replayPlay() {
        vodPlayer.play(vodId, this, "", false);
    }

    /**
     * Both buttons set leaveFlag before calling onBackPressed, so that second pass reaches the
     * normal back handling instead of reopening this dialog.
     */
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            leaveFlag = true;
            onBackPressed();
            dialog.dismiss();
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            // The evaluation screen receives the module, course id, live type "2" and the channel
            // number as the video id.
            startActivity(new Intent(context, LiveEvaluationActivity.class).putExtra("module", module).putExtra("courseId", course.getId()).putExtra("liveType", "2").putExtra("videoid", channelNumber));
            leaveFlag = true;
            onBackPressed();
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void showLiveCountdown() {
        // Hides the small video pane while waiting for the start.
        if (portraitSmallRelativeLayout.getVisibility() == View.VISIBLE) {
            portraitSmallRelativeLayout.setVisibility(View.GONE);
        }
        // Milliseconds become whole seconds for the countdown text. Message 11 then re-runs
        // startLiveIfOngoing one second later, which loops until the start.
        videoController.setLive(DateUtils.formatCountdown(liveDistance / 1000));
        handler.sendEmptyMessageDelayed(11, 1000);
    }

    private void toggleVideoAndPpt() {
        // only a second tap within one second swaps video and PPT
        if (System.currentTimeMillis() - lastSwitchTime > 1000) {
            lastSwitchTime = System.currentTimeMillis();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            videoFragment = new VideoFragment(vodPlayer, livePlayer);
            pptFragment = new PPTFragment(vodPlayer, livePlayer);
            // pptLarge describes the layout before the swap. If PPT was large, video takes the
            // large pane, the small pane is shown and the close button hidden; otherwise PPT goes
            // large and the close button returns.
            if (pptLarge) {
                transaction.replace(R.id.large_fl, videoFragment);
                transaction.replace(R.id.portrait_small_fl, pptFragment);
                portraitSmallRelativeLayout.setVisibility(View.VISIBLE);
                closeVideoView.setVisibility(View.GONE);
                videoController.setPptLarge(false);
                pptLarge = false;
            } else {
                transaction.replace(R.id.large_fl, pptFragment);
                transaction.replace(R.id.portrait_small_fl, videoFragment);
                closeVideoView.setVisibility(View.VISIBLE);
                videoController.setPptLarge(true);
                pptLarge = true;
            }
            transaction.commit();
        }
    }

    @Override
    public void onPublish(boolean publish) {
        // false posts 15, which shows a tip that the teacher has stepped away.
        publishing = publish;
        if (!publish) handler.obtainMessage(15).sendToTarget();
    }

    @Override
    public void onReconnecting() {
        showToast("正在连接……");
    }

    @Override
    public void onAudioLevel(int level) {
        // Message 7 is received but does nothing in handleMessage.
        handler.obtainMessage(7, level).sendToTarget();
    }

    /**
     * Chat goes straight into fragment 0, which setupChatFragments always makes the ChatFragment.
     */
    @Override
    public void onChat(List<ChatMsg> msgList) {
        ((ChatFragment) fragments.get(0)).addMessages(msgList);
    }

    @Override
    public void onInit(int result, boolean isVideoMode, int duration, List<DocInfo> info) {
        // A position within the last second of the duration counts as finished and is reset to 0.
        // For example, duration 60000 with position 59500 resets to 0.
        if (currentPosition >= duration - 1000) {
            currentPosition = 0;
        }
        totalDuration = duration;
        // Message 1 sets up the seek bar, converts totalDuration to seconds and seeks to
        // lastPosition.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onJoin(int result) {
        String msg;
        switch (result) {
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
                msg = "加入错误：" + result;
                break;
        }

        // Joined (6) and not-started (11) are only logged; every other result becomes a toast
        // through message 12. Result 11 has already posted 16 for the on-video tip.
        if (result == 6 || result == 11) {
            LogUtil2.info(tag, msg);
        } else {
            handler.obtainMessage(12, msg).sendToTarget();
        }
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
        // Resume also records that something has played, which enables the evaluation dialog on
        // back.
        handler.obtainMessage(10, 0).sendToTarget();
        playedFlag = true;
    }

    @Override
    public void onPosition(int position) {
        // Stored in milliseconds for onInit and the position save before the UI update in message
        // 3.
        currentPosition = position;
        handler.obtainMessage(3, position).sendToTarget();
    }

    @Override
    public void onVideoStart() {
        dismissLoading();
    }

    @Override
    public void onVideoBegin() {
        dismissLoading();
        // Video beginning marks the stream as publishing and as played.
        publishing = true;
        playedFlag = true;
    }

    @Override
    public void onIdcList(List<PingEntity> list) {
        videoController.setNetworkList(list);
    }

    @Override
    public void onLeave(int result) {
        String msg = null;
        switch (result) {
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
                // A stopped live room or preview goes to message 14, which halts reporting and
                // shows the countdown view.
                if (isLive || isLivePreview)
                    handler.obtainMessage(14).sendToTarget();
                break;
            case 5:
                msg = "您已退出直播间，请检查网络、直播间等状态";
                break;
            case 14:
                msg = "您的账号在其他终端登录";
                break;
        }
        // Code 14 (signed in on another device) is dropped without a message. Other known codes
        // open a dialog that finishes the activity, and unknown codes leave msg null and do
        // nothing.
        if (TextUtils.equals("您的账号在其他终端登录", msg)) {
            return;
        } else if (msg != null) {
            handler.obtainMessage(13, msg).sendToTarget();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the controller is locked, back is consumed.
            if (videoController.isLocked) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen. Then, if something has played and the user hasn't chosen
        // to leave, it offers the evaluation dialog; only after that does it close.
        if (videoController != null && videoController.isFullscreen())
            videoController.setFullscreen(false);
        else if (!leaveFlag && playedFlag) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onErr(int err) {
        String msg;
        switch (err) {
            case 0:
                msg = "直播间不存在";
                break;
            case 8:
                msg = "直播间不可用";
                break;
            case 7:
                msg = "只支持 web";
                break;
            case 13:
                msg = "直播还未开始";
                handler.obtainMessage(16, "直播还未开始").sendToTarget();
                break;
            case 6:
            case 11:
                handler.obtainMessage(14).sendToTarget();
                msg = "直播已过期";
                break;
            case -100:
            case -1:
            case -103:
            case -107:
            case -106:
            case 3:
            case 4:
            case 5:
                msg = "请检查参数，错误码：" + err;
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
            default:
                msg = "加入错误：" + err;
                break;
        }
        // Expired rooms (6, 11) go through message 14 with no toast. All other codes toast through
        // message 12, including 13, which also posted the not-started tip.
        if (err != 6 && err != 11) {
            handler.obtainMessage(12, msg).sendToTarget();
        }
    }

    @Override
    public void onError(int errCode) {
        // Message 20 shows the code as a tip only while not publishing.
        handler.obtainMessage(20, errCode).sendToTarget();
    }

    @Override
    public void onSeek(int position) {
        // Message 6 moves the bar to the new position and clears seeking.
        handler.obtainMessage(6, position).sendToTarget();
    }

    @Override
    public void onVodObject(String vodId) {
        this.vodId = vodId;
        // An empty id falls back to the parameters' sdkid for live rooms or replaysdkid for
        // replays.
        if (TextUtils.isEmpty(this.vodId)) {
            this.vodId = isLive ? liveParamsBean.getSdkid() : liveParamsBean.getReplaysdkid();
        }
        // Message 17 either attaches and starts playback or, after an end, replays.
        handler.obtainMessage(17).sendToTarget();
    }

    @Override
    public void onVodDetail(VodObject vod) {
        if (vod != null) {
            // A null detail keeps the previous storage figure.
            vodStorage = vod.getStorage();
        }
    }

    @Override
    public void onVodErr(int err) {
        videoController.scheduleHide();
        String errMsg = vodErrorMessage(err);
        LogUtil2.e(tag, errMsg);
        // Unmapped codes give "" and are only logged.
        if (!"".equals(errMsg)) {
            showToast(errMsg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveStateManager != null) liveStateManager.stop();
        if (liveRecordManager != null) liveRecordManager.stop();
        // Drops pending countdown ticks, the delayed speed reset and queued player messages, so
        // none of them run after destroy.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_text:
                contentPager.setCurrentItem(0);
                updateTabColors(true);
                break;
            case R.id.handouts_text:
                contentPager.setCurrentItem(1);
                updateTabColors(false);
                break;
            case R.id.portrait_small_fl:
                toggleVideoAndPpt();
                break;
            case R.id.close_video:
                // Hides the small pane until a later swap or layout change makes it visible again.
                closeVideoFlag = false;
                portraitSmallRelativeLayout.setVisibility(View.GONE);
                break;
        }
    }

    void showToast(String msg) {
        // Null or empty messages are ignored, so callers can pass unmapped results.
        if (!TextUtils.isEmpty(msg))
            ToastUtils.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps VOD-site error codes to messages. -107 also dismisses loading, and unmapped codes
     * return "".
     */
    private String vodErrorMessage(int err) {
        switch (err) {
            case -100:
                return "domain 不正确";
            case -104:
                return getString(R.string.network_error);
            case -103:
                return "站点不可用";
            case -101:
                return "超时";
            case -105:
                return "数据过期";
            case -106:
                return "请检查填写serviceType";
            case -107:
                dismissLoading();
                LogUtil2.e(tag, "---请检查直播参数----");
                return "直播回放视频正在剪辑中，请稍后再试~";
            case 15:
            case 19:
                return "点播编号不存在或点播不存在";
            case 16:
                return "点播密码错误";
            case 17:
                return "帐号或登录密码错误";
            case 18:
                return "不支持移动设备";
            case 14:
                return "点播初始化失败~";
            default:
                return "";
        }
    }

    @Override
    public void setupLiveUi() {
        LiveUiUtils.setStatusBarDark(this, false);
        LiveUiUtils.setTranslucentStatus(this);
    }

    @Override
    public LiveRecordManager getPlayRecordManager() {
        return liveRecordManager;
    }

    /**
     * Null until joinLiveRoom runs, so it stays null for replays.
     */
    @Override
    public Player getPlayer() {
        return livePlayer;
    }

    @Override
    public AudioControl getAudioControl() {
        return liveStateManager;
    }

    /**
     * Null when module is "25".
     */
    @Override
    public ChatStateListener getStudyTimeTracker() {
        return liveStatsReporter;
    }

    @Override
    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Null until startPlayback runs, so it stays null for live rooms.
     */
    @Override
    public VODPlayer getVodPlayer() {
        return vodPlayer;
    }

    /**
     * A missing or empty "liveParameters" extra leaves liveParameters null, which
     * initCourseAndParams reports with a toast.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            channelNumber = intent.getStringExtra("channelnumber");
            module = intent.getStringExtra("module");
            isLivePreview = intent.getBooleanExtra("isLivePreview", false);
            courseId = intent.getStringExtra("courseId");
            courseName = intent.getStringExtra("courseName");
            if (intent.getStringExtra("liveParameters") != null && !intent.getStringExtra("liveParameters").isEmpty()) {
                liveParameters = new Gson().fromJson(intent.getStringExtra("liveParameters"), LiveParametersV2.class);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1792 is the request code used to open the nickname editor. The nickname is reread
        // whatever the result code.
        if (1792 == requestCode) {
            refreshNickname();
        }
    }

    /**
     * Falls back to a fixed prefix plus the player uid when the account has no nickname, then
     * continues setup. It is reached from the dialog's cancel, the editor's return and a failed
     * nickname request.
     */
    private void refreshNickname() {
        nickName = App.loadAccount(context).getNickname();
        if (TextUtils.isEmpty(nickName)) {
            nickName = "考友" + liveParamsBean.getUid();
        }
        setupChatFragments();
    }

    private void fetchNickname() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        // The answer arrives in handleJsonResponse or handleRequestError under request code 4889.
        postRequest(App.apiBaseUrl + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像", params, 4889,
                false, false);
    }


    @Override
    protected void handleJsonResponse(JSONObject entity, int requestCode) {
        if (requestCode == 4889) {
            nickName = entity.optString("nickName");
            avatarIcon = entity.optString("icon");
            // A non-empty icon is stored on the account. An empty nickname asks the user to set
            // one; otherwise setup continues directly.
            if (!TextUtils.isEmpty(avatarIcon)) {
                App.loadAccount(context).setIcon(avatarIcon);
            }
            if (TextUtils.isEmpty(nickName)) {
                showConfirmDialog("温馨提示", "请先设置您的昵称~", "立即设置",
                        (dialog, which) -> startActivityForResult(new Intent(context, ModifyNicknameActivity.class).putExtra("title", "编辑昵称"), 1792), "取消",
                        (dialog, which) -> refreshNickname());
            } else {
                setupChatFragments();
            }
        } else super.handleJsonResponse(entity, requestCode);
    }

    @Override
    protected void handleRequestError(int requestCode, int errorNo,
                                      String strMsg) {
        // A failed nickname request still continues setup through refreshNickname.
        if (requestCode == 4889) {
            refreshNickname();
        } else {
            super.handleRequestError(requestCode, errorNo, strMsg);
        }
    }

    /**
     * Final startup step, run once the nickname is settled. Live rooms start the countdown or
     * join, while replays start reporting and fetch the last position. It then builds the chat
     * page and, for replays, the handout page.
     */
    private void setupChatFragments() {
        if (isLive) {
            liveStartTime = liveParameters.getLiveStartTime();
            startLiveIfOngoing();
        } else {
            // Replay reporting: AudioControl runs recordCheckTask and LiveRecordManager runs
            // positionReportTask, which leads to message 2748.
            liveStateManager.setCourse(course);
            liveStateManager.start(recordCheckTask);
            liveRecordManager.setRunning(true);
            liveRecordManager.setCourse(course);
            liveRecordManager.start(positionReportTask);
            fetchLastPlayPosition();
        }

        // Chat must stay at index 0, because onChat, the seek listener, onPause and message 1 cast
        // fragments.get(0) to ChatFragment.
        fragments = new ArrayList<>();
        //聊天界面
        Fragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        // Still 0 for replays. For live rooms it is the value from the last startLiveIfOngoing.
        bundle.putLong("distance", liveDistance);
        bundle.putBoolean("isLive", isLive);
        bundle.putBoolean("isLivePreview", isLivePreview);
        bundle.putString("livesource", liveParameters.getLivesource());
        bundle.putLong("gensee_uid", liveParamsBean.getUid());
        bundle.putString("icon", avatarIcon);
        bundle.putString("liveNickName", nickName);
        bundle.putString("roomid", liveParameters.getTalkroomid());
        bundle.putString("title", liveTitle);
        bundle.putString("channelnumber", channelNumber);
        bundle.putString("begintime", liveParameters.getLiveStartTime());
        bundle.putString("endtime", liveParameters.getLiveEndTime());
        chatFragment.setArguments(bundle);
        fragments.add(chatFragment);
        //讲义界面
        if (!isLive) {
            // The handout page exists only for replays, so the pager has one page for live rooms
            // and two otherwise.
            Fragment handoutFragment = new HandOutFragment();
            Bundle handoutArgs = new Bundle();
            handoutArgs.putString("kpid", channelNumber);
            handoutArgs.putString("title", liveTitle);
            handoutArgs.putString("kejianurl", liveParameters.getKejian());
            handoutArgs.putInt("tag", 10);
            handoutFragment.setArguments(handoutArgs);
            fragments.add(handoutFragment);
        }
        contentPager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager()));
    }


    /**
     * Pages come straight from fragments. The count is 0 until setupChatFragments builds the list.
     */
    class ChatPagerAdapter extends FragmentPagerAdapter {
        ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    /**
     * Asks the server for the last watched position. Every outcome posts 4882, so the replay
     * starts at the saved position or from 0.
     */
    private void fetchLastPlayPosition() {
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", module);
        params.put("courseid", courseId);
        // The code parameter is sent only when a channel number exists.
        if (!TextUtils.isEmpty(channelNumber)) {
            params.put("code", channelNumber);
        }
        HttpHelper.post(context, tag, App.apiBaseUrl + "/live/getlastplayposition",
                "【直播】获取用户观看最后的位置",
                params,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.optInt("errcode");
                        String errmsg = json.optString("errmsg");
                        // Reset first, so an error response leaves 0 rather than an earlier value.
                        lastPlayPosition = 0;
                        if (errcode == 0) {
                            lastPlayPosition = json.optInt("lastposition");
                            json.optString("unitid");
                        } else {
                            LogUtil2.e(context.getClass().getSimpleName(),
                                    "-----getLastPlayPosition 错误信息：" + errmsg + "-------");
                        }
                        // Posted for error codes too, so playback still starts. A parse exception
                        // or network failure posts it as well, and playback starts from the beginning.
                        handler.sendEmptyMessage(4882);
                    } catch (Exception e) {
                        Toast.makeText(context,
                                R.string.unknown_error,
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        handler.sendEmptyMessage(4882);
                    }
                },
                error -> {
                    Toast.makeText(context,
                            R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(4882);
                });
    }

    /**
     * Player callbacks and timers post codes, and each case here does the matching view and state
     * work. Replay start runs 4882, initVodSite, onVodObject, 17, startPlayback, then onInit and
     * 1. Unlisted codes go to the base class.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 17:
                // After an end or stop, replays on the existing player. The first time, it
                // attaches the player and fragments and requests the detail that fills vodStorage.
                if (replayEnded) {
                    replayPlay();
                } else {
                    startPlayback();
                    vodSite.getVodDetail(vodId);
                }
                break;
            case 10:
                publishing = true;
                // 10 is resume: playState 0 means playing, so the button shows the pause icon.
                videoController.setVideoCoverVisibility(View.GONE);
                videoController.playState = 0;
                videoController.playButton.setImageResource(R.drawable.exo_icon_pause);
                break;
            case 9:
                publishing = false;
                videoController.playState = 1;
                videoController.playButton.setImageResource(R.drawable.exo_icon_play);
                break;
            case 13:
                // Leave messages open a dialog whose button finishes the activity.
                showConfirmDialog((String) msg.obj, (dialog, which) -> finish());
                break;
            case 4886:
                leaveFlag = (Boolean) msg.obj;
                break;
            case 15:
                publishing = false;
                videoController.showTipFor("老师暂时离开，请稍候重试~", 0L);
                break;
            case 16:
                dismissLoading();
                videoController.showTipFor((String) msg.obj, 0L);
                break;
            case 12:
                dismissLoading();
                showToast((String) msg.obj);
                break;
            case 14:
                // Live stopped or expired: reporting stops, publishing clears and the controller
                // shows its countdown view.
                if (liveStateManager != null) liveStateManager.stop();
                if (liveRecordManager != null) liveRecordManager.stop();
                dismissLoading();
                publishing = false;
                videoController.showLiveCountdown();
                break;
            case 20:
                dismissLoading();
                // Player errors appear as a tip only when nothing is publishing.
                if (!publishing) {
                    String errorText = "播放错误，错误码：" + ((Integer) msg.obj).intValue() + "，请联系客服处理~";
                    videoController.showTipFor(errorText, 0L);
                }
                break;
            case 7:
                break;
            case 2748:
                // Saves only with a channel, a module, a position of at least 1 ms and active
                // publishing, storing whole seconds. For example, 125400 ms saves "125". setResult
                // marks the result as OK for the caller.
                if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module) && currentPosition >= 1 && publishing) {
                    setResult(RESULT_OK);
                    liveRecordManager.savePlayRecord(channelNumber, String.valueOf(currentPosition / 1000), module,
                            liveParameters.getLivetype(), liveTitle, course.getId());
                }
                break;
            case 3:
                videoController.setVideoCoverVisibility(View.GONE);
                // totalDuration holds seconds here (message 1), currentPosition milliseconds.
                if (currentPosition >= totalDuration * 1000L) {
                    replayEnded = true;
                }
                // During a drag the bar follows the finger, so the progress update is skipped.
                if (seeking) break;
                // falls through to the progress update
            case 6:
                seeking = false;
                // progress is in milliseconds, matching the seek-bar max from message 1; the time
                // text takes seconds.
                int progress = (Integer) msg.obj;
                videoController.progressSeekBar.setProgress(progress);
                videoController.currentPosition = progress;
                videoController.currentTimeText.setText(videoController.formatTime(progress / 1000));
                break;
            case 11:
                // Countdown tick posted by showLiveCountdown.
                startLiveIfOngoing();
                break;
            case 2:
                // Replay stopped: the speed labels reset now and the speed selection after 3 s.
                // The VOD object is then requested again with replayEnded set, so 17 replays and 1
                // pauses at the start.
                showToast("回放已播放完成");
                videoController.speedCutText.setText("1.0X");
                videoController.fullScreenSpeedText.setText("1.0X");
                // 延迟执行操作 (3秒后)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoController.speedCode = "0";
                        videoController.switchAdapter.selectSpeed("0");
                    }
                }, 3000);
                lastPosition = 0;
                replayEnded = true;
                if (vodSite != null) {
                    vodSite.getVodObject(buildInitParam());
                } else {
                    initVodSite();
                }
                publishing = false;
                break;
            case 4882:
                // Message 1 reads lastPosition later, once the player reports its duration.
                lastPosition = lastPlayPosition;
                initVodSite();
                break;
            case 1:
                // The seek-bar max and controller duration stay in milliseconds, while
                // totalDuration becomes seconds. For 3600000 that is 3600 s. A lastPosition of
                // 3595 is within 10 s of the end and shows a restart tip, while 1200 seeks to
                // 1200000 and reloads chat.
                videoController.progressSeekBar.setMax(totalDuration);
                videoController.duration = totalDuration;
                totalDuration = totalDuration / 1000;
                videoController.totalTimeText.setText(videoController.formatTime(totalDuration));
                if (vodPlayer != null) {
                    if (lastPosition != 0) {
                        if (lastPosition + 10 >= totalDuration) {
                            videoController.showTipFor("上次已观看结束，正在重新播放", 1L);
                        } else {
                            vodPlayer.seekTo(lastPosition * 1000);
                            ((ChatFragment) fragments.get(0)).reloadChat();
                        }
                    }
                }
                videoController.playButton.setImageResource(R.drawable.exo_icon_pause);
                // A reload after the end leaves the player paused and publishing off, and clears
                // replayEnded for the next run.
                if (replayEnded) {
                    replayEnded = false;
                    videoController.pausePlayback();
                    publishing = false;
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Drag start sets seeking, so message 3 stops moving the bar. On release the player seeks to
     * the bar value in milliseconds, and chat is cleared and reloaded for the new point.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (vodPlayer != null) {
                vodPlayer.seekTo(seekBar.getProgress());
                ((ChatFragment) fragments.get(0)).clearChat();
                ((ChatFragment) fragments.get(0)).reloadChat();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Logs and returns null when parameters are missing; onDownloadRequested skips the download on
     * null. Live rooms use the number and client token, replays the replay number and student
     * token.
     */
    private InitParam buildInitParam() {
        if (liveParamsBean == null) {
            LogUtil2.e(tag, "\n ------直播参数为空，请检查传入liveParametersV2的parameters（liveParam is null）---\n");
            return null;
        }
        InitParam initParam = new InitParam();
        // 设置域名
        initParam.setDomain(liveParamsBean.getDomain());
        if (isLive) {
            initParam.setNumber(liveParamsBean.getNumber());
            initParam.setJoinPwd(liveParamsBean.getStudentClientToken());
        } else {
            initParam.setNumber(liveParamsBean.getReplaynumber());
            initParam.setJoinPwd(liveParamsBean.getStudentToken());
        }
        // 设置显示名称
        initParam.setNickName(nickName);
        String serviceType = liveParamsBean.getServiceType();
        ServiceType mServiceType;
        // "webcast" maps to WEBCAST; "training" and any other value map to TRAINING.
        switch (serviceType) {
            case "webcast":
                mServiceType = ServiceType.WEBCAST;
                break;
            case "training":
            default:
                mServiceType = ServiceType.TRAINING;
                break;
        }
        initParam.setServiceType(mServiceType);
        initParam.setUserId(liveParamsBean.getUid());
        return initParam;
    }

    /**
     * Rebuilds both fragments and places them for the new mode, and the flag passed in becomes
     * this.pptLarge. Fullscreen puts the small pane in fullscreen_small_fl and empties
     * portrait_small_fl; portrait does the reverse.
     */
    @Override
    public void onScaleChanged(boolean fullscreen, boolean pptLarge) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        buildLiveFragments();
        this.pptLarge = pptLarge;
        // pptLarge true keeps PPT large and video small.
        if (fullscreen) {
            // An empty Fragment replaces whatever the unused small container held.
            transaction.replace(R.id.portrait_small_fl, new Fragment());
            if (pptLarge) {
                transaction.replace(R.id.large_fl, pptFragment);
                transaction.replace(R.id.fullscreen_small_fl, videoFragment);
            } else {
                transaction.replace(R.id.large_fl, videoFragment);
                transaction.replace(R.id.fullscreen_small_fl, pptFragment);
            }
            fullscreenSmallLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            statusBarView.setVisibility(View.GONE);
        } else {
            transaction.replace(R.id.fullscreen_small_fl, new Fragment());
            if (pptLarge) {
                transaction.replace(R.id.large_fl, pptFragment);
                transaction.replace(R.id.portrait_small_fl, videoFragment);
                closeVideoView.setVisibility(View.VISIBLE);
            } else {
                transaction.replace(R.id.large_fl, videoFragment);
                transaction.replace(R.id.portrait_small_fl, pptFragment);
                // Video large in portrait: the small PPT pane is shown and the close button
                // hidden.
                portraitSmallRelativeLayout.setVisibility(View.VISIBLE);
                closeVideoView.setVisibility(View.GONE);
            }
            fullscreenSmallLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            statusBarView.setVisibility(View.VISIBLE);
        }
        transaction.commit();
    }

    /**
     * Fresh fragments bound to the current players; callers then replace the containers with them.
     */
    private void buildLiveFragments() {
        videoFragment = new VideoFragment(vodPlayer, livePlayer);
        pptFragment = new PPTFragment(vodPlayer, livePlayer);
    }

    private void addVideoFragment(FragmentTransaction transaction) {
        if (videoFragment == null) {
            // On the first add the small pane is made visible, since showLiveCountdown may have
            // hidden it.
            if (portraitSmallRelativeLayout.getVisibility() != View.VISIBLE) {
                portraitSmallRelativeLayout.setVisibility(View.VISIBLE);
            }
            videoFragment = new VideoFragment(vodPlayer, livePlayer);
            transaction.add(R.id.portrait_small_fl, videoFragment);
        } else {
            transaction.show(videoFragment);
        }
    }

    private void addPptFragment(FragmentTransaction transaction) {
        if (pptFragment == null) {
            pptFragment = new PPTFragment(vodPlayer, livePlayer);
            transaction.add(R.id.large_fl, pptFragment);
        } else {
            transaction.show(pptFragment);
        }
    }

    @Override
    public void onShare() {
        // Default share target is the chat-room page, with the title URI-encoded.
        String url = "http://www.livecourse.example/weixin/chatroom?roomid=" + roomId + "&channelnumber=" + channelNumber + "&url=&source=YTK&title=" + Uri.encode(liveTitle);
        String title = isLive ? "正在直播-" + liveTitle : "直播回放-" + liveTitle;
        String description = isLive ? liveTitle : "针对零基础学员的直播课程，互动式教学，真人在线直播。";
        Integer logo;
        // Module "26" shares a course-details page instead, with course, room, titles and the
        // current category. The logo is the same either way.
        if ("26".equals(module)) {
            logo = R.mipmap.live_wx_share_logo;
            url = "http://www.livecourse.example/live/h5liveDetailsView?cid=" + course.getId()
                    + "&channelnumber=" + channelNumber
                    + "&roomid=" + roomId
                    + "&coursename=" + Uri.encode(course.getTitle())
                    + "&livetitle=" + Uri.encode(liveTitle)
                    + "&source=YTK"
                    + "&categoryname=" + Uri.encode(App.getInstance().currentCategory.getTitle());
            title = isLive ? "正在直播" + "|" + App.getInstance().currentCategory.getTitle() + "《" + course.getTitle() + "》" : "直播回放" + "|" + App.getInstance().currentCategory.getTitle() + "《" + course.getTitle() + "》";
            description = isLive ? liveTitle : "针对零基础学员的直播课程，互动式教学，真人在线直播。";
        } else {
            logo = R.mipmap.live_wx_share_logo;
        }
        ShareUtils.share(context, url, title, description, logo);
    }


    @Override
    public void onDownloadRequested(boolean replay, boolean downloadFlag) {
        // A separate VodSite with download enabled sends this request's callbacks to
        // DownloadVodListener instead of this activity.
        VodSite vodSite = new VodSite(this);
        InitParam initParam = buildInitParam();
        if (initParam != null) {
            initParam.setDownload(true);
            vodSite.setVodListener(new DownloadVodListener(this, downloadFlag));
            vodSite.getVodObject(initParam);
        }
    }

    /**
     * Same placement as onScaleChanged but driven by the controller's cut switch. It leaves
     * this.pptLarge as it was, and any failure in the transaction is only printed.
     */
    @Override
    public void onCutChanged(boolean pptLarge, boolean fullscreen) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            buildLiveFragments();
            if (pptLarge) {
                if (fullscreen) {
                    transaction.replace(R.id.large_fl, pptFragment);
                    transaction.replace(R.id.portrait_small_fl, new Fragment());
                    transaction.replace(R.id.fullscreen_small_fl, videoFragment);
                    fullscreenSmallLayout.setVisibility(View.VISIBLE);
                } else {
                    transaction.replace(R.id.large_fl, pptFragment);
                    transaction.replace(R.id.portrait_small_fl, videoFragment);
                    transaction.replace(R.id.fullscreen_small_fl, new Fragment());
                    // PPT large in portrait sets the close flag again and shows the close button.
                    closeVideoFlag = true;
                    closeVideoView.setVisibility(View.VISIBLE);
                    fullscreenSmallLayout.setVisibility(View.GONE);
                }
            } else {
                if (fullscreen) {
                    transaction.replace(R.id.large_fl, videoFragment);
                    transaction.replace(R.id.portrait_small_fl, new Fragment());
                    transaction.replace(R.id.fullscreen_small_fl, pptFragment);
                    fullscreenSmallLayout.setVisibility(View.VISIBLE);
                } else {
                    transaction.replace(R.id.large_fl, videoFragment);
                    transaction.replace(R.id.portrait_small_fl, pptFragment);
                    transaction.replace(R.id.fullscreen_small_fl, new Fragment());
                    closeVideoView.setVisibility(View.GONE);
                    fullscreenSmallLayout.setVisibility(View.GONE);
                }
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDoubleTeacherStatusChange(int status) {

    }

    @Override
    public void onVideoEnd() {

    }
}
