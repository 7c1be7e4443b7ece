/*
 * Hosts a SurfaceView, wrapped by a TXCloudVideoView, inside a FrameLayout container and sizes it
 * by render mode. In fit mode the surface becomes the largest centered rectangle with the video's
 * aspect ratio inside the container; otherwise it fills the container. Mode changes, video-size
 * changes and container-bounds changes all funnel into updateLayout. updateLayout posts its work
 * to the inherited handler and reads the fields only when that work runs. initView must create the
 * surface before attachContainer adds it.
 */
package brtc.render;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import brtc.api.RenderCanvas;
import brtc.api.RenderMode;

import com.baijiayun.utils.LogUtil;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.ui.TXCloudVideoView;

class BrtcTxCanvas extends RenderCanvas {
    private FrameLayout container;
    private SurfaceView surfaceView;
    /**
     * Zero means no size has been reported; fit mode then uses the whole container.
     */
    private int videoWidth;
    private int videoHeight;

    BrtcTxCanvas(Context context) {
        super(context);
    }

    // Largest size with the video's aspect ratio that fits inside the container.
    private Pair<Integer, Integer> computeFitSize() {
        if (videoWidth==0 || videoHeight==0) {
            return new Pair<>( container.getWidth(), container.getHeight() );
        }
        int width  = container.getWidth();
        int height = container.getHeight();
        // Example: container 1080x1920 and video 640x360 give scales 1.6875 and 5.33; the smaller
        // wins, so the result is 1080x607 after truncation.
        float scale = Math.min( width*1.0f/videoWidth, height*1.0f/videoHeight );
        return new Pair<>( (int)(videoWidth*scale), (int)(videoHeight*scale) );
    }

    private void updateLayout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
                // Null until the surface sits in a container, so earlier calls leave the layout
                // alone.
                if (layoutParams == null) return;

                if (renderMode == RenderMode.BRTCVideoRenderModeFit) {
                    Pair<Integer, Integer> fitSize = computeFitSize();
                    layoutParams.width = fitSize.first;
                    layoutParams.height = fitSize.second;
                    layoutParams.gravity = Gravity.CENTER;
                } else {
                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                // Reassigning the mutated params makes the view request a new layout.
                surfaceView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void setMirror(boolean mirrorHorizontal, boolean mirrorVertical) {
        this.mirrorHorizontal = mirrorHorizontal;
        this.mirrorVertical = mirrorVertical;
        TXCloudVideoView videoView = (TXCloudVideoView)view;
        LogUtil.i("BRTCTXCanvas", "setMirror: " + mirrorHorizontal);
        // Only the horizontal flag reaches the video view; the vertical one is only stored.
        videoView.setMirror( mirrorHorizontal );
    }

    @Override
    public void setMirrorHorizontal(boolean mirror) {
        mirrorHorizontal = mirror;
        setMirror( mirror, mirrorVertical );
    }

    @Override
    protected void initView() {
        surfaceView = new SurfaceView(context);
        // The surface, not the wrapper, is what goes into the container.
        view = new TXCloudVideoView( surfaceView );

        // Reapplies the stored mirror flags and render mode to the newly built view.
        setMirror( mirrorHorizontal, mirrorVertical );
        setRenderMode( renderMode );
    }

    @Override
    public void setRenderMode(RenderMode mode) {
        renderMode = mode;
        TXCloudVideoView videoView = (TXCloudVideoView)view;
        // Every mode other than Fill maps to adjust-resolution.
        switch (mode) {
            case BRTCVideoRenderModeFill:
                videoView.setRenderMode( TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN );
                break;
            case BRTCVideoRenderModeFit:
            default:
                videoView.setRenderMode( TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION );
        }
        updateLayout();
    }

    @Override
    public void setZOrderMediaOverlay(final boolean overlay) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setZOrderMediaOverlay( overlay );
                // Re-add the surface so the new z-order takes effect.
                container.removeAllViews();
                // Passing the surface's current params keeps any fit size across the re-add.
                container.addView( surfaceView, surfaceView.getLayoutParams() );
            }
        });
    }

    void attachContainer(View parentView) {
        // The parent must be a FrameLayout; the cast throws otherwise.
        container = (FrameLayout)parentView;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Added without params, so FrameLayout gives it default params and updateLayout
                // stops returning early.
                container.addView( surfaceView );
            }
        });

        // Each call registers another listener on the container.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom
            ) {
                if (left!=oldLeft || top!=oldTop || right!=oldRight || bottom!=oldBottom)
                    updateLayout();
            }
        });
    }

    void setVideoSize(int width, int height) {
        int oldWidth = videoWidth;
        int oldHeight = videoHeight;
        this.videoWidth = width;
        this.videoHeight = height;

        // Repeating the same size posts nothing.
        if (oldWidth!=this.videoWidth || oldHeight!=this.videoHeight)
            updateLayout();
    }
}
