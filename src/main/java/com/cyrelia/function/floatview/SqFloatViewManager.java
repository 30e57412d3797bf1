/*
 * Keeps one process-wide manager that owns at most one floating ball view, built on the
 * application context. While the ball is shown, a main-thread loop asks it once a second whether
 * it should tuck into its half-hidden edge state. showNormalFloatView starts that loop, and
 * destroyFloatView stops it before tearing the view down.
 */
package com.cyrelia.function.floatview;

import android.os.Handler;
import android.os.Looper;

import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.function.floatview.base.BaseSqFloatView;

/**
 * 悬浮球管理工具类
 */

public class SqFloatViewManager {

    private static SqFloatViewManager sInstance;

    private BaseSqFloatView mSqFloatView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 每秒检查一次，悬浮球闲置超过3秒就半隐藏贴边
     */
    private final Runnable mHideWeltChecker = new Runnable() {
        @Override
        public void run() {
            if (mSqFloatView.needShowHideWeltView()) {
                mSqFloatView.showHideWeltView();
            }
            // Reposting itself makes the check repeat every 1000 ms until removeCallbacks cancels
            // it.
            mHandler.postDelayed(this, 1000);
        }
    };

    private SqFloatViewManager() {
    }

    public static SqFloatViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new SqFloatViewManager();
        }
        return sInstance;
    }

    /**
     * 显示永久的悬浮窗
     */
    public void showNormalFloatView() {

        if (mSqFloatView != null) {
            SqLogUtil.e("悬浮球已经处于显示状态了，不需要再次调用显示！");
            return;
        }

        // The application context is used so the ball does not hold on to any single screen.
        mSqFloatView = new SqNormalFloatView(SQContextWrapper.getApplicationContext());
        mSqFloatView.showOnLeft();
        mHandler.postDelayed(mHideWeltChecker, 1000);
    }

    /**
     * 销毁悬浮窗
     */
    public void destroyFloatView() {
        if(mSqFloatView == null){
            SqLogUtil.e("悬浮窗实例为空！无法销毁！");
            return;
        }
        // Cancelling the checker first keeps a pending run from calling into the view after it is
        // nulled below.
        mHandler.removeCallbacks(mHideWeltChecker);
        mSqFloatView.onDestroy();
        mSqFloatView = null;
    }
}
