/*
 * Holds a texture transform matrix with a width and height. clone is shallow, so the copy shares
 * the same mutable Matrix object, and changing one changes both.
 */
package brtc.api;

import android.graphics.Matrix;

public class RenderTransform implements Cloneable {
    public Matrix transform;
    public int width;
    public int height;

    @Override
    public Object clone() throws CloneNotSupportedException {
        RenderTransform obj = null;
        try{
            obj = (RenderTransform)super.clone();
        }
        catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return obj;
    }
}
