/*
 * Owns one floating View and the window layout parameters it is shown with. The constructor
 * creates the view through the subclass hooks, wraps its touch handling for dragging, then calls
 * onCreate. show adds the window at a position. updatePosition and setTouchable rewrite the shared
 * mViewParams and relayout, and onDestroy removes the view. show must therefore come before the
 * other three. Drag moves write the same mViewParams, so x and y hold the last position set.
 */
package com.cyrelia.function.floatview.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.sq.sdk.tool.util.SQContextWrapper;

/**
 * 悬浮窗基类：用 WindowManager 把悬浮View加在游戏Activity的窗口之上，手指拖动时跟随移动
 */
public abstract class BaseFloatView {

    protected Context mContext;
    protected WindowManager mWindowManager;
    protected WindowManager.LayoutParams mViewParams;
    private View mFloatView;

    public BaseFloatView(Context context) {
        mContext = context;
        // TYPE_APPLICATION 的窗口需要 Activity 的 token，所以用 Activity 的 WindowManager
        mWindowManager = SQContextWrapper.getActivity().getWindowManager();
        // FLAG_NOT_FOCUSABLE keeps key input going to the game window underneath. TRANSLUCENT
        // allows a see-through background.
        mViewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, which the
        // drag arithmetic relies on.
        mViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        // These subclass hooks run inside the base constructor, before subclass field
        // initializers, so they must not depend on subclass fields.
        mFloatView = createFloatView();
        // Wrapping the subclass listener means a drag is handled even when that listener returns
        // false.
        mFloatView.setOnTouchListener(new DragTouchListener(createTouchListener()));
        onCreate(mFloatView);
    }

    /**
     * 创建悬浮的View
     */
    protected abstract View createFloatView();

    /**
     * 子类的触摸处理，在拖动处理之后调用
     */
    protected abstract View.OnTouchListener createTouchListener();

    /**
     * 悬浮View创建后调用
     */
    protected abstract void onCreate(View floatView);

    public void show(int x, int y) {
        mViewParams.x = x;
        mViewParams.y = y;
        // Adding the view again without an onDestroy in between makes WindowManager throw.
        mWindowManager.addView(mFloatView, mViewParams);
    }

    public void updatePosition(int x, int y) {
        mViewParams.x = x;
        mViewParams.y = y;
        mWindowManager.updateViewLayout(mFloatView, mViewParams);
    }

    public void setTouchable(boolean touchable) {
        if (touchable) {
            // Clearing FLAG_NOT_TOUCHABLE restores touches. Setting it lets touches fall through
            // to the window below.
            mViewParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            mViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        mWindowManager.updateViewLayout(mFloatView, mViewParams);
    }

    public void onDestroy() {
        mWindowManager.removeView(mFloatView);
    }

    /**
     * 按下后移动超过 touchSlop 即为拖动：窗口跟随手指，松手时不再当作点击
     */
    private class DragTouchListener implements View.OnTouchListener {
        private final View.OnTouchListener mListener;
        /**
         * The platform's distance, in pixels, a finger may wander before it counts as movement.
         */
        private final int mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        private float mDownX, mDownY;
        private int mStartX, mStartY;
        private boolean isDragging;

        DragTouchListener(View.OnTouchListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the view itself moves during the
                    // drag, which would shift its local coordinates.
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // The window position at press time. Each move is offset from it instead of
                    // adding up small steps.
                    mStartX = mViewParams.x;
                    mStartY = mViewParams.y;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - mDownX);
                    int dy = (int) (event.getRawY() - mDownY);
                    // Once past the slop, dragging stays on until the next DOWN, even if the
                    // finger returns near the start. Example: with a slop of 16 and the window at
                    // x=100, a finger 20px to the right gives dx=20, so the window moves to x=120.
                    if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        isDragging = true;
                    }
                    if (isDragging) {
                        updatePosition(mStartX + dx, mStartY + dy);
                    }
                    break;
                default:
                    break;
            }
            // The subclass listener is called first for every event. Returning true while dragging
            // consumes the gesture, so the view's own click is not performed on release.
            return mListener.onTouch(v, event) || isDragging;
        }
    }
}
