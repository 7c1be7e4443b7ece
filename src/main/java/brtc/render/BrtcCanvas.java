/*
 * Holds a stream config keyed by one id and hands a known nonzero video size to a renderer when
 * one is attached.
 */
package brtc.render;

import model.ConfigHolder;

public class BrtcCanvas {
    private BrtcTxCanvas renderer;
    private int  videoWidth  = 0;
    private int  videoHeight = 0;
    private ConfigHolder stream;

    BrtcCanvas(String id) {
        stream = new ConfigHolder(id, id);
    }

    ConfigHolder getStream() {
        return stream;
    }

    public void setRenderer(BrtcTxCanvas renderer) {
        this.renderer = renderer;
        // A zero width or height skips the call.
        if (renderer != null && videoWidth!=0 && videoHeight!=0)
            renderer.setVideoSize( videoWidth, videoHeight );
    }
}
