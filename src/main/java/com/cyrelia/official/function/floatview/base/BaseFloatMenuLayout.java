/*
 * A LinearLayout base for float menu content. Its only addition is onVisibleChange, an empty hook
 * that subclasses override to react when the menu is shown or hidden.
 */
package com.cyrelia.official.function.floatview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseFloatMenuLayout extends LinearLayout {
    public BaseFloatMenuLayout(Context context) {
        super(context);
    }

    public BaseFloatMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFloatMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onVisibleChange(boolean visible){

    }
}
