/*
 * Public fields describing a video frame: pixel data as a buffer or array, format, size, stride,
 * rotation, a nanosecond timestamp and an optional texture transform.
 */
package brtc.api;

import java.nio.ByteBuffer;

public class VideoFrame implements Cloneable {

    public ByteBuffer buffer;

    public byte[] data;
    public int format;

    public int width;
    public int height;

    public int stride;
    public int rotation;
    public long timestampNs;
    public RenderTransform textureTransform;

    @Override
    public Object clone() throws CloneNotSupportedException {
        VideoFrame obj = null;
        try{
            // Object.clone copies fields shallowly, so buffer and data stay shared with the
            // original. Only textureTransform is cloned separately, and that clone still shares
            // its Matrix.
            obj = (VideoFrame)super.clone();
            // A frame of byte data carries no texture transform.
            obj.textureTransform = textureTransform == null ? null : (RenderTransform)(textureTransform.clone());
        }
        catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return obj;
    }
}
