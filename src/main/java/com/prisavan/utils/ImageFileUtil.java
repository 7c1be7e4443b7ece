/*
 * Compresses a bitmap as PNG into the cache directory as img_<name>.png. Saving under the same
 * name overwrites the earlier file, and saveBitmap always uses "default".
 */
package com.prisavan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把图片存为缓存目录下的 PNG 文件
 */
public class ImageFileUtil {

    public static File saveBitmap(Bitmap bitmap, Context context) {
        return saveBitmapAs(bitmap, context, "default");
    }

    /**
     * @return 写入的文件（写入失败时文件可能不存在）
     */
    public static File saveBitmapAs(Bitmap bitmap, Context context, String name) {
        File file = new File(context.getCacheDir(), "img_" + name + ".png");
        // try-with-resources closes the stream even if compress throws. PNG is lossless, so the
        // quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil2.e("ImageFileUtil", String.valueOf(e));
        }
        return file;
    }
}
