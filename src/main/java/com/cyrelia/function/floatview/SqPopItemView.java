/*
 * A centered TextView menu item with its icon drawn above the title and an optional red-dot
 * drawable to the right. The flag is fixed at construction.
 */
package com.cyrelia.function.floatview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.cyrelia.platform37.R;

/**
 * 悬浮球弹出菜单的一项：图标在上，文字在下，需要时文字右侧带红点
 */
public class SqPopItemView extends TextView {

    private final boolean isShowRedPoint;

    public SqPopItemView(Context context, int iconId, int titleId, boolean showRedPoint) {
        super(context);
        isShowRedPoint = showRedPoint;
        setGravity(Gravity.CENTER);
        setText(titleId);
        // Drawable slots are left, top, right, bottom, and 0 leaves a slot empty. So the dot
        // appears only when showRedPoint is true.
        setCompoundDrawablesWithIntrinsicBounds(0, iconId, showRedPoint ? R.drawable.sy37_icon_pop_red : 0, 0);
    }

    public boolean isShowRedPoint() {
        return isShowRedPoint;
    }
}
