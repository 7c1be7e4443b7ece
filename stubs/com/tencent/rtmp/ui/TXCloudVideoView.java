/* Stand-in for the Tencent TRTC SDK's video view (a native renderer): a FrameLayout that keeps the
 * surface it renders into, its mirror flag and its render mode. */
package com.tencent.rtmp.ui;

import android.view.SurfaceView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public final SurfaceView surfaceView;
    public boolean mirror;
    public int renderMode;

    public TXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView.getContext());
        this.surfaceView = surfaceView;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }
}
