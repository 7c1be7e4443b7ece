/*
 * Abstract base for a video render surface. The constructor stores the context, makes a Handler on
 * the main looper and sets the defaults, which are no mirroring and fit mode. It then calls
 * initView, which each subclass implements to create the view that getView returns.
 */
package brtc.api;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * 视频渲染画布
 */
public abstract class RenderCanvas {
    protected Context context;
    protected View view;
    protected RenderMode renderMode;
    protected boolean mirrorHorizontal;
    protected boolean mirrorVertical;
    protected Handler handler;

    public RenderCanvas(Context context) {
        this.context = context;
        // Bound to the main looper, so subclasses can post view work to the UI thread from any
        // thread.
        handler = new Handler(context.getMainLooper());
        mirrorHorizontal = false;
        mirrorVertical = false;
        renderMode = RenderMode.BRTCVideoRenderModeFit;
        // Runs from the superclass constructor, so subclass field initializers have not yet run
        // when initView executes.
        initView();
    }

    public View getView() {
        return view;
    }

    protected abstract void initView();

    @Override
    public String toString() {
        return "BRTCCanvas{ mirror(horiz:" + mirrorHorizontal
                + ",vert:" + mirrorVertical + "), mode:" + renderMode.getValue() + '}';
    }

    public abstract void setRenderMode(RenderMode mode);

    public abstract void setMirrorHorizontal(boolean mirror);

    public abstract void setMirror(boolean horiz, boolean vert);

    public abstract void setZOrderMediaOverlay(boolean overlay);
}
