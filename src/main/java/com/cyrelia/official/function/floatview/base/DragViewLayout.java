/*
 * A container the user drags by touch. It moves itself by replacing its layout params with left
 * and top margins, kept inside the screen and past the cutout or status inset. On release it
 * animates to the nearer side edge. Three seconds after it settles, it tucks half of itself
 * off-screen unless it is dragging or animating. A touch down cancels the pending tuck, and the
 * end of the snap animation schedules it again and calls onStayEdge.
 */
package com.cyrelia.official.function.floatview.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 拖拽layout
 */
public class DragViewLayout extends RelativeLayout {

    //左边布局
    boolean isLeft = true;
    //是否正在拖拽
    boolean isDrag = false;
    //是否正在执行动画
    boolean isAnimating = false;
    //记录手指移动的位置
    int mLastX, mLastY;
    //记录手指按下的位置
    int mDownX;
    //记录布局的4个顶点
    int mLeft, mRight, mTop, mBottom;
    //记录View的宽高
    int mWidth, mHeight;
    //判定为拖动的最小距离
    int mTouchSlop = 0;

    /**
     * Read once in the constructor from the display metrics.
     */
    public int mScreenWidth, mScreenHeight;
    /**
     * In landscape mMinWidth holds the cutout inset on the left; in portrait mMinHeight holds it
     * at the top. The other value is 0.
     */
    int mMinWidth, mMinHeight;

    private OnDragCallBack mOnDragCallBack;

    public DragViewLayout(Context context) {
        this(context, null);
    }

    public DragViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The cutout helper gets the context cast to Activity, so this view must be built with an
     * Activity context.
     */
    public DragViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            mMinWidth = CutoutUtil.calCutStatusHeight((Activity) context);
            mMinHeight = 0;
        } else {
            //竖屏
            mMinWidth = 0;
            mMinHeight = CutoutUtil.calCutStatusHeight((Activity) context);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Schedules the first tuck three seconds after inflation.
        stayEdge();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending tuck so it cannot fire mid-touch, then records the current
                // bounds as the starting point for the move offsets.
                removeCallbacks(mStayEdgeRunnable);
                mLeft = getLeft();
                mRight = getRight();
                mTop = getTop();
                mBottom = getBottom();
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                mDownX = mLastX;
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int offsetX = x - mLastX;
                int offsetY = y - mLastY;
                //X轴从按下处滑动超过一定的距离则认为拖动
                if (Math.abs(x - mDownX) > mTouchSlop) {
                    if (!isDrag && mOnDragCallBack != null) {
                        mOnDragCallBack.onStartDrag();
                    }
                    isDrag = true;
                }
                //重新调整坐标
                mLeft += offsetX;
                mRight += offsetX;
                mTop += offsetY;
                mBottom += offsetY;
                //限制View在左右边界移动
                if (mLeft < mMinWidth) {
                    mLeft = mMinWidth;
                    isLeft = true;
                    mRight = mLeft + mWidth;
                }
                if (mRight >= mScreenWidth) {
                    isLeft = false;
                    mRight = mScreenWidth;
                    mLeft = mRight - mWidth;
                }
                //限制View在上下边界移动
                if (mTop < mMinHeight) {
                    mTop = mMinHeight;
                    mBottom = mTop + getHeight();
                }
                if (mBottom > mScreenHeight) {
                    mBottom = mScreenHeight;
                    mTop = mBottom - mHeight;
                }
                mLastX = x;
                mLastY = y;
                //通过设置margin值的大小来改变布局的位置
                LayoutParams params = new LayoutParams(mWidth, mHeight);
                params.setMargins(mLeft, mTop, 0, 0);
                setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                //贴边
                if (isDrag || !isStayEdge()) {
                    startAnim();
                    isDrag = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Events always reach super so that children still receive clicks after a drag.
        return super.dispatchTouchEvent(event);
    }

    public boolean isLeft() {
        return isLeft;
    }

    private void startAnim() {
        final ValueAnimator valueAnimator;
        isAnimating = true;
        // The side is chosen by mLeft against half the screen width. With a 1080 px screen, mLeft
        // 500 animates to mMinWidth and 600 animates to 1080 minus mWidth, over 100 ms.
        if (mLeft < mScreenWidth / 2) {
            isLeft = true;
            valueAnimator = ValueAnimator.ofInt(mLeft, mMinWidth);
        } else {
            isLeft = false;
            valueAnimator = ValueAnimator.ofInt(mLeft, mScreenWidth - mWidth);
        }
        valueAnimator.setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLeft = (int) animation.getAnimatedValue();
                LayoutParams params = new LayoutParams(mWidth, mHeight);
                params.setMargins(mLeft, getTop(), 0, 0);
                setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
                // Re-arms the three-second tuck and then notifies the listener.
                stayEdge();
                if (mOnDragCallBack != null) {
                    mOnDragCallBack.onStayEdge();
                }
            }
        });
        valueAnimator.start();
    }

    public boolean isAnim() {
        return isAnimating;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is captured at the first layout with a non-zero width, and later size changes
        // are not picked up.
        if (mWidth == 0) {
            mWidth = getWidth();
            mHeight = getHeight();
        }
    }

    public void setOnDragCallBack(OnDragCallBack onDragCallBack) {
        mOnDragCallBack = onDragCallBack;
    }

    /**
     * 按钮是否贴边
     */
    private boolean isStayEdge() {
        // Not at an edge when it sits in the left half more than the slop past mMinWidth, or in
        // the right half with its right side more than the slop from the screen edge. With screen
        // 1080, slop 8 and mMinWidth 0, mLeft 20 is off the edge and 5 is at it.
        if ((mLeft < mScreenWidth / 2 && mLeft > mTouchSlop + mMinWidth) || (mLeft > mScreenWidth / 2 && mRight < mScreenWidth - mTouchSlop)) {
            return false;
        }
        return true;
    }

    public void showComplete() {
        // Brings the whole view back to its current side, undoing a tuck.
        if (isLeft) {
            LayoutParams params = new LayoutParams(mWidth, mHeight);
            params.setMargins(mMinWidth, getTop(), mMinWidth + mWidth, 0);
            setLayoutParams(params);
        } else {
            LayoutParams params = new LayoutParams(mWidth, mHeight);
            params.setMargins(mScreenWidth - mWidth, getTop(), mScreenWidth, 0);
            setLayoutParams(params);
        }
    }

    private Runnable mStayEdgeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAnimating && !isDrag) {
                if (!isLeft) {
                    LayoutParams params = new LayoutParams(mWidth, mHeight);
                    // With width 100 on a 1080 px screen, the right tuck puts the left margin at
                    // 1030 and the left tuck puts it at mMinWidth − 50, so half the view is
                    // hidden.
                    params.setMargins(mScreenWidth - mWidth / 2, getTop(), mScreenWidth + mWidth / 2, 0);
                    setLayoutParams(params);
                } else {
                    LayoutParams params = new LayoutParams(mWidth, mHeight);
                    params.setMargins(mMinWidth - mWidth / 2, getTop(), mMinWidth, 0);
                    setLayoutParams(params);
                }
            }
        }
    };

    public void stayEdge() {
        // Each call queues another run; only ACTION_DOWN clears them, removing them all at once.
        postDelayed(mStayEdgeRunnable, 3000L);
    }

    public int getMinWidth() {
        return mMinWidth;
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    /**
     * onStartDrag fires once per drag, when the horizontal slop is first crossed; onStayEdge fires
     * when the snap animation ends.
     */
    public interface OnDragCallBack {
        void onStartDrag();

        void onStayEdge();
    }

}
