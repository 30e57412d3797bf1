/*
 * Puts a string resource into a TextView with one clickable, colored span. The color is resolved
 * once, before the span is built, and the span's draw hook captures it. The method also sets the
 * text size and the movement method.
 */
package com.cyrelia.common.util.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * TextView 工具
 */
public class TextViewUtil {

    /**
     * 把字符串资源 strRes 设给 textView（字号 textSizeSp），其中 [start, end) 一段用 colorRes 的颜色、
     * 可加下划线，点击时回调 listener
     */
    public static void setSpan(Context context, TextView textView, int strRes, final boolean underline, int colorRes,
                               int start, int end, int textSizeSp, final View.OnClickListener listener) {
        final int color = ContextCompat.getColor(context, colorRes);
        SpannableString spannable = new SpannableString(context.getString(strRes));
        // start and end index the resolved string, not the resource. A range outside its length
        // makes setSpan throw.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // listener must be non-null. It is called only when the span itself is tapped.
                listener.onClick(widget);
            }

            // Overrides the default link styling, so the span shows colorRes instead of the theme
            // link color and is underlined only when asked.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan, so the
        // listener would never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
