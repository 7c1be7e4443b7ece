/*
 * Subclass of TextView that only forwards the code and XML constructors and adds no behavior of
 * its own.
 */
package com.prisavan.emojiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示含表情的文字（表情用系统字体绘制）
 */
public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
