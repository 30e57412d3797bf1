package com.cyrelia.common.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class SqDensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
