/*
 * Wraps a SimpleExoPlayer in a PlayerView and stacks two inflated overlays on top of it: one holds
 * the title, like and share views, the other holds a pause screen. A player listener turns
 * ExoPlayer states into PlayState, keeps the latest in playState, shows or hides the pause screen,
 * and forwards each change to a single optional PlaybackEventListener. Like and share clicks go to
 * that same listener. Callers load media with playUrl or playUri, control it with play, pause,
 * togglePlayback and stop, and call release when finished.
 */
package com.prisavan.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.utils.DateUtils;
import com.prisavan.utils.FeatureUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.google.android.exoplayer2.util.Util;

/**
 * @class 播放器简化模式使用
 * @description 封装各种播放状态、操作事件。在Activity中只需关心播放状态的改变和发射、点赞等操作
 */
public class ExoVideoPlayer extends PlayerView implements View.OnClickListener{
    private TextView titleText;
    private TextView likeText;
    private TextView shareText;
    private View moreLayout;
    private View pauseLayout;
    private View suspendLayout;//暂停显示全局暂停画面
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private PlaybackEventListener eventListener;
    /**
     * Holds the last state reported by the player listener; it reads BUFFERING until the first
     * callback arrives.
     */
    private PlayState playState = PlayState.BUFFERING;
    /**
     * Starts at DEFAULT, so setScaleMode(DEFAULT) makes no setResizeMode call until some other
     * mode has been set first.
     */
    private ScaleMode scaleMode = ScaleMode.DEFAULT;

    /**
     * 播放状态
     */
    public enum PlayState {
        IDLE,
        BUFFERING,
        PLAYING,
        PAUSE,
        ENDED,
    }

    /**
     * 画面填充方式
     */
    public enum ScaleMode {
        DEFAULT,//原始比例
        FILL,//全屏填充
        CENTER,//居中填充
        ZOOM,//居中溢出填充
        FIXED_WIDTH;//固定宽度，调整高度
    }

    /**
     * 播放状态改变和点击事件监听
     */
    public interface PlaybackEventListener {
        void onPlayStateChanged(PlayState playState);//播放状态变化
        void onShareClick();//发射
        void onLikeClick();//点赞
    }

    public ExoVideoPlayer(Context context) {
        this(context, null);
    }

    public ExoVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        player = new SimpleExoPlayer.Builder(context).build();
        dataSourceFactory = createDataSourceFactory(context);
        setPlayer(player);
        // Both overlays are created with a null parent and then added by hand below.
        moreLayout = FrameLayout.inflate(context, com.prisavan_junioraccountant.R.layout.exo_layout_simplification_more, null);
        pauseLayout = FrameLayout.inflate(context, com.prisavan_junioraccountant.R.layout.exo_layout_simplification_pause, null);
        // Passing getChildCount() as the index appends each overlay as the last child, so it draws
        // above the video surface and the earlier children.
        addView(moreLayout, getChildCount());
        addView(pauseLayout, getChildCount());
        // This must follow the inflation because findViews looks up children of moreLayout and
        // pauseLayout. setListeners and setSuspendVisibility need the fields that findViews
        // assigns, so they run after it.
        findViews();
        setListeners();
        setSuspendVisibility(false);
    }

    private void setSuspendVisibility(boolean visible){
        if(visible){
            suspendLayout.setVisibility(View.VISIBLE);
        }else{
            suspendLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        likeText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        // Each branch stores the new state before notifying the listener, so getPlayState()
        // already returns the new value inside onPlayStateChanged.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        playState = PlayState.IDLE;
                        if (eventListener != null) {
                            eventListener.onPlayStateChanged(PlayState.IDLE);
                        }
                        break;
                    case Player.STATE_BUFFERING:
                        playState = PlayState.BUFFERING;
                        if (eventListener != null) {
                            eventListener.onPlayStateChanged(PlayState.BUFFERING);
                        }
                        break;
                    case Player.STATE_READY:
                        // Ready and set to play means PLAYING and the pause screen is hidden.
                        // Ready while paused means PAUSE and the pause screen is shown. The other
                        // states leave the pause screen as it is.
                        if (playWhenReady) {
                            playState = PlayState.PLAYING;
                            setSuspendVisibility(false);
                            if (eventListener != null) {
                                eventListener.onPlayStateChanged(PlayState.PLAYING);
                            }
                        } else {
                            playState = PlayState.PAUSE;
                            setSuspendVisibility(true);
                            if (eventListener != null) {
                                eventListener.onPlayStateChanged(PlayState.PAUSE);
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        playState = PlayState.ENDED;
                        if (eventListener != null) {
                            eventListener.onPlayStateChanged(PlayState.ENDED);
                        }
                        break;
                }
            }
        });
    }

    /**
     * @method 绑定标题、点赞、发射控件
     */
    private void findViews() {
        titleText = moreLayout.findViewById(com.prisavan_junioraccountant.R.id.videotitletxt);
        likeText = moreLayout.findViewById(com.prisavan_junioraccountant.R.id.exo_like_txt);
        shareText = moreLayout.findViewById(com.prisavan_junioraccountant.R.id.exo_share_txt);
        ImageView pausePlayImage = pauseLayout.findViewById(com.prisavan_junioraccountant.R.id.exo_pause_img);
        suspendLayout = pauseLayout.findViewById(com.prisavan_junioraccountant.R.id.suspendlayout);
        //按开关隐藏发射控件
        if (FeatureUtils.isHidden(0)) {
            shareText.setVisibility(View.GONE);
        }
    }

    /**
     * @method 播放视频标题
     * @param s 视频标题
     */
    private void setTextTitle(String s) {
        if(titleText!=null){
            titleText.setText(s);
        }
    }




    //外部方法区
    public void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Calls createDataSourceFactory, which returns the factory already built in the constructor
     * instead of making a new one.
     */
    public DataSource.Factory getDataSourceFactory() {
        return createDataSourceFactory(getContext());
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    public void togglePlayback() {
        if (player != null) {
            // After the end of playback, flipping playWhenReady would not restart the media, so
            // the code seeks back to the default position instead. In any other state it inverts
            // playWhenReady, and the listener then reports PLAYING or PAUSE once the player is
            // ready.
            if (getPlayState() == PlayState.ENDED) {
                player.seekToDefaultPosition();
            } else {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        }
    }

    public void pause() {
        pausePlayer();
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void playUrl(String url,String title) {
        // Decodes percent-encoded input, for example "a%20b" becomes "a b"; a '+' also becomes a
        // space. If decoding throws, the url is used undecoded.
        try {
            url= URLDecoder.decode(url,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        playUri(Uri.parse(url),title);
    }

    /**
     * @method 播放uri
     * @param uri 播放地址
     */
    public void playUri(Uri uri,String title) {
        if (player != null) {
            // The media item is set and playWhenReady is set to true before prepare(), so playback
            // starts on its own as soon as the player reaches READY.
            MediaItem mediaItem = MediaItem.fromUri(uri);
            player.setMediaItem(mediaItem);
            player.setPlayWhenReady(true);
            player.prepare();
        }
        // The title is updated even when there is no player.
        setTextTitle(title);
    }

    /**
     * Returns this so that setup calls can be chained. A null listener is allowed, because every
     * call site checks for null before notifying.
     */
    public ExoVideoPlayer setEventListener(PlaybackEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public ExoVideoPlayer setScaleMode(ScaleMode scaleMode) {
        // Resize work is skipped when the mode does not change. Mapping: FILL goes to
        // RESIZE_MODE_FILL, CENTER to RESIZE_MODE_FIXED_HEIGHT, ZOOM to RESIZE_MODE_ZOOM,
        // FIXED_WIDTH to RESIZE_MODE_FIXED_WIDTH, and DEFAULT to RESIZE_MODE_FIT.
        if (this.scaleMode != scaleMode) {
            this.scaleMode = scaleMode;
            switch (scaleMode) {
                case FILL://全屏填充
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case CENTER://居中填充
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    break;
                case ZOOM://居中溢出填充
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    break;
                case FIXED_WIDTH://固定宽度，调整高度
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    break;
                default://自适应
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
            }
        }
        return this;
    }

    private DataSource.Factory createDataSourceFactory(Context context){
        // Builds a DefaultDataSourceFactory only while the field is null. During the constructor
        // the field is still null, so the first call creates the factory and later calls return
        // that same instance.
        return dataSourceFactory==null?new DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.prisavan_junioraccountant")):dataSourceFactory;
    }

    @Override
    public void onClick(View v) {
        // Only the like and share views register this class as their click listener. The source is
        // identified by view id, and a click is dropped when no listener is set.
        int id = v.getId();
        if (id == com.prisavan_junioraccountant.R.id.exo_like_txt) {
            if (eventListener != null) {
                eventListener.onLikeClick();
            }
        } else if (id == com.prisavan_junioraccountant.R.id.exo_share_txt) {
            if (eventListener != null) {
                eventListener.onShareClick();
            }
        }
    }

    /**
     * 设置点赞 button 是否被赞过的状态
     */
    public void setLikeState(int praise) {
        // Sets the top compound drawable: 0 shows the not-liked icon and 1 shows the liked icon.
        // Any other value leaves the current icon unchanged.
        if (praise==0){
            likeText.setCompoundDrawablesWithIntrinsicBounds(0,com.prisavan_junioraccountant.R.mipmap.exo_zan_no,0,0);
        }else if(praise==1){
            likeText.setCompoundDrawablesWithIntrinsicBounds(0,com.prisavan_junioraccountant.R.mipmap.exo_zan,0,0);
        }
    }

    /**
     * 设置点赞button 显示点赞数
     */
    public void setLikenum(int praisenum){
        if (likeText!=null)
            if (praisenum>9999) {
                double d=DateUtils.divide(praisenum, 10000).doubleValue();
                likeText.setText(DateUtils.format(d)+"万 ");
            }else {
                likeText.setText(praisenum+"");
            }
    }
}
