/*
 * Overlay view for the live and replay player screens, inflated from video_controller. Clicks on
 * the overlay and on its buttons all go through one onClick, which toggles the lock, forwards
 * share, download and PPT/video swap requests to listeners, flips fullscreen or toggles the bars.
 * showBars and scheduleHide share one hideBars runnable, so every show restarts the 3 s timer. The
 * fields living, fullscreen and pptLarge are shared state that decides which bars and buttons
 * show. The constructor registers a connectivity receiver that stays registered until
 * unregisterNetWork is called, so owners must call it before discarding the view.
 */
package com.prisavan.zhanshi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gensee.entity.PingEntity;
import com.gensee.media.VODPlayer;
import com.gensee.player.Player;
import com.prisavan.App;
import com.prisavan_junioraccountant.R;

import java.util.List;

/**
 * 直播/回放控制层：封面、开播倒计时、提示、标题栏（分享、下载）与进度栏（播放、进度、倍速、切换、全屏、锁定）。
 * 点击控制层显示或隐藏两栏，显示 3 秒后自动隐藏
 */
public class VideoController extends FrameLayout implements View.OnClickListener {
    /**
     * Called at the end of every setFullscreen, after the layout and the bars are updated.
     */
    public interface ScaleChangeListener {
        /**
         * @param pptLarge 课件在大窗口
         */
        void onScaleChanged(boolean fullscreen, boolean pptLarge);
    }

    /**
     * Called when the swap button flips pptLarge, and receives the new value.
     */
    public interface PptVideoListener {
        void onCutChanged(boolean pptLarge, boolean fullscreen);
    }

    public interface ShareListener {
        void onShare();
    }

    public interface DownloadListener2 {
        /**
         * @param replay       是否回放
         * @param downloadFlag 下载标记，随请求交给下载器
         */
        void onDownloadRequested(boolean replay, boolean downloadFlag);
    }

    public interface HandDragListener {
    }

    /**
     * 倍速选项（编码 "0" 为 1.0X）
     */
    public static class SpeedAdapter {
        public void selectSpeed(String code) {
        }
    }

    /**
     * Delay in milliseconds shared by the bar hide and the tip hide.
     */
    private static final long HIDE_DELAY = 3000;
    public ImageView playButton;
    public SeekBar progressSeekBar;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public TextView speedCutText;
    public TextView fullScreenSpeedText;
    public SpeedAdapter switchAdapter = new SpeedAdapter();
    public String speedCode = "0";
    /**
     * 0 播放中，1 已暂停
     */
    public int playState = -1;
    /**
     * 时长与当前位置（毫秒）
     */
    public int duration;
    public int currentPosition;
    public boolean isLocked;
    private final ImageView cover;
    private final TextView liveText;
    private TextView tipText;
    private final TextView titleText;
    private final View topBar;
    private final View bottomBar;
    private final View progressBar;
    private final View shareButton;
    private final View downloadButton;
    private final TextView lockButton;
    private final ImageView fullscreenButton;
    private View parentLayout;
    private int parentHeight;
    private VODPlayer vodPlayer;
    private boolean living;
    private boolean fullscreen;
    /**
     * Starts true. It is flipped by the swap button or set through setPptLarge, and this view only
     * reports it to listeners; it never applies it to a layout.
     */
    private boolean pptLarge = true;
    private ScaleChangeListener scaleChangeListener;
    private PptVideoListener pptVideoListener;
    private ShareListener shareListener;
    private DownloadListener2 downloadListener;
    /**
     * Single instances are kept so that removeCallbacks can cancel a pending hide. A new lambda on
     * each call could not be removed.
     */
    private final Runnable hideBars = () -> showBars(false);
    private final Runnable hideTip = () -> tipText.setVisibility(GONE);
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When there is no active network, or it is not connected, a tip is shown that stays
            // up until connectivity returns (autoHide 0). Reconnecting hides whatever tip is
            // showing.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                showTipFor("网络已断开，请检查网络", 0L);
            } else {
                tipText.setVisibility(GONE);
            }
        }
    };
    private boolean networkRegistered;

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_controller, this);
        cover = findViewById(R.id.vc_cover);
        liveText = findViewById(R.id.vc_live_text);
        tipText = findViewById(R.id.vc_tip);
        titleText = findViewById(R.id.vc_title);
        topBar = findViewById(R.id.vc_top);
        bottomBar = findViewById(R.id.vc_bottom);
        progressBar = findViewById(R.id.vc_progress);
        playButton = findViewById(R.id.vc_play);
        progressSeekBar = findViewById(R.id.vc_seek);
        currentTimeText = findViewById(R.id.vc_current);
        totalTimeText = findViewById(R.id.vc_total);
        speedCutText = findViewById(R.id.vc_speed);
        fullScreenSpeedText = findViewById(R.id.vc_fullscreen_speed);
        shareButton = findViewById(R.id.vc_share);
        downloadButton = findViewById(R.id.vc_download);
        lockButton = findViewById(R.id.vc_lock);
        fullscreenButton = findViewById(R.id.vc_fullscreen);
        setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        findViewById(R.id.vc_cut).setOnClickListener(this);
        // Registered with the constructor's context. unregisterNetWork uses getContext(), which
        // returns the same object for a View.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkRegistered = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The lock button works even while locked. Locking hides the bars and unlocking shows them
        // again.
        if (id == R.id.vc_lock) {
            isLocked = !isLocked;
            lockButton.setText(isLocked ? "解锁" : "锁定");
            showBars(!isLocked);
        } else if (isLocked) {
            lockButton.setVisibility(lockButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (id == R.id.vc_share) {
            shareListener.onShare();
        } else if (id == R.id.vc_download) {
            downloadListener.onDownloadRequested(!living, true);
        } else if (id == R.id.vc_fullscreen) {
            setFullscreen(!fullscreen);
        } else if (id == R.id.vc_cut) {
            pptLarge = !pptLarge;
            if (pptVideoListener != null) {
                pptVideoListener.onCutChanged(pptLarge, fullscreen);
            }
        } else {
            // Any other view, mainly the overlay itself, toggles the bars according to the top
            // bar's current visibility.
            showBars(topBar.getVisibility() != VISIBLE);
        }
    }

    private void showBars(boolean show) {
        removeCallbacks(hideBars);
        topBar.setVisibility(show ? VISIBLE : GONE);
        bottomBar.setVisibility(show ? VISIBLE : GONE);
        // The lock button appears only in fullscreen, and there only while the bars show or the
        // view is locked. A locked fullscreen view therefore keeps the button after the bars hide.
        lockButton.setVisibility(fullscreen && (show || isLocked) ? VISIBLE : GONE);
        if (show) {
            scheduleHide();
        }
    }

    /**
     * 3 秒后隐藏标题栏和进度栏
     */
    public void scheduleHide() {
        // Removing first makes repeated calls restart the 3 s window instead of stacking several
        // hides.
        removeCallbacks(hideBars);
        postDelayed(hideBars, HIDE_DELAY);
    }

    /**
     * 直播没有进度栏，控制层不操作直播播放器
     */
    public void setPlayer(Player player) {
    }

    /**
     * A VOD player means replay, so the progress bar is shown. The pause and resume calls below
     * act only on this player.
     */
    public void setPlayer(VODPlayer player) {
        vodPlayer = player;
        progressBar.setVisibility(VISIBLE);
    }

    public void pausePlayback() {
        if (vodPlayer != null) {
            vodPlayer.pause();
        }
    }

    public void resumePlayback() {
        if (vodPlayer != null) {
            vodPlayer.resume();
        }
    }

    public void setVodId(String vodId) {
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * An empty URL, or a missing shared image loader, leaves the cover unchanged. The two 0 ids
     * passed to the listener mean no placeholder image and no error image.
     */
    public void setVideoCover(String url) {
        if (!TextUtils.isEmpty(url) && App.imageLoader != null) {
            App.imageLoader.get(url, ImageLoader.getImageListener(cover, 0, 0));
        }
    }

    public void setVideoCoverVisibility(int visibility) {
        cover.setVisibility(visibility);
    }

    /**
     * 全屏时把此布局撑满屏幕
     */
    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * @param living 直播中：不显示进度栏，收起封面和开播倒计时
     */
    public void setLiving(boolean living) {
        this.living = living;
        progressBar.setVisibility(living ? GONE : VISIBLE);
        // Entering live hides the countdown text, and leaving live shows the cover again.
        cover.setVisibility(living ? GONE : VISIBLE);
        liveText.setVisibility(GONE);
    }

    /**
     * 显示开播倒计时
     */
    public void setLive(String countdown) {
        liveText.setText("距离直播开始还有 " + countdown);
        // When living is true, showLiveCountdown replaces this countdown text with the ended
        // message.
        showLiveCountdown();
    }

    /**
     * 回到未在直播的状态：封面与直播状态文字
     */
    public void showLiveCountdown() {
        if (living) {
            liveText.setText("直播已结束");
        }
        cover.setVisibility(VISIBLE);
        liveText.setVisibility(VISIBLE);
    }

    /**
     * @param autoHide 0：一直显示；其他：3 秒后隐藏
     */
    public void showTipFor(String tip, long autoHide) {
        // Cancelling first stops an earlier timed tip from hiding this one early.
        removeCallbacks(hideTip);
        tipText.setText(tip);
        tipText.setVisibility(VISIBLE);
        // Any non-zero value, not only 3000, selects the fixed HIDE_DELAY. For example, 1 still
        // hides the tip after 3 s.
        if (autoHide != 0) {
            postDelayed(hideTip, HIDE_DELAY);
        }
    }

    public void setNetworkList(List<PingEntity> list) {
    }

    /**
     * 课件是否在大窗口
     */
    public void setPptLarge(boolean pptLarge) {
        this.pptLarge = pptLarge;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        // The context must be an Activity, because the cast is not checked. Fullscreen requests
        // landscape; otherwise portrait is requested.
        this.fullscreen = fullscreen;
        ((Activity) getContext()).setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (parentLayout != null) {
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            if (fullscreen) {
                // The inline height is saved only when entering fullscreen, so leaving restores
                // the last saved value, which is 0 if fullscreen was never entered. Entering twice
                // in a row saves MATCH_PARENT as the height.
                parentHeight = params.height;
            }
            params.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : parentHeight;
            parentLayout.setLayoutParams(params);
        }
        fullscreenButton.setImageResource(fullscreen ? R.drawable.exo_icon_fullscreen_exit : R.drawable.exo_icon_fullscreen_enter);
        fullScreenSpeedText.setVisibility(fullscreen ? VISIBLE : GONE);
        // The bars are shown and the hide timer restarted, so the changed controls are visible
        // right after the switch.
        showBars(true);
        if (scaleChangeListener != null) {
            scaleChangeListener.onScaleChanged(fullscreen, pptLarge);
        }
    }

    public void setOnScaleChangeListener(ScaleChangeListener l) {
        scaleChangeListener = l;
    }

    public void setPptVideoListener(PptVideoListener l) {
        pptVideoListener = l;
    }

    public void setShareListener(ShareListener l) {
        shareListener = l;
        // The share button becomes visible only once a listener is set.
        shareButton.setVisibility(VISIBLE);
    }

    public void setDownloadListener(DownloadListener2 l) {
        downloadListener = l;
        // Reads living at call time, so setLiving has to come first for the button to match the
        // mode.
        downloadButton.setVisibility(living ? GONE : VISIBLE);
    }

    public void setHandDragListener(HandDragListener l) {
    }

    public void unregisterNetWork() {
        if (networkRegistered) {
            getContext().unregisterReceiver(networkReceiver);
            networkRegistered = false;
        }
    }

    /**
     * @param seconds 秒数，如 125 → "02:05"，3725 → "01:02:05"
     */
    public String formatTime(long seconds) {
        // Trace for 3725: h = 3725 / 3600 = 1, m = 3725 / 60 = 62 and 62 % 60 = 2, s = 5. Under an
        // hour the hour field is dropped, so 59 gives "00:59".
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
