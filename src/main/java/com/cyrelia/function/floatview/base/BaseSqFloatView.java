/*
 * Shows a floating button that snaps to the left or right screen edge and toggles a side popup
 * when tapped. onCreate measures the button, wires its click handler and builds one PopupWindow
 * with two content views, one per side. The touch listener tracks which half of the screen the
 * button is on, and on release moves it to x 0 or the full screen width; clickFloatView reads that
 * side to pick the popup content, background and animation. Touches, showOnLeft and showOnRight
 * refresh a timestamp that needShowHideWeltView compares against a 3000 ms threshold.
 */
package com.cyrelia.function.floatview.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.SqDensityUtil;
import com.cyrelia.platform37.R;

public abstract class BaseSqFloatView extends BaseFloatView {

    /**
     * 上次显示悬浮球的时间
     */
    private long mLastShowFloatTime;
    private View mPopLeftContentView;
    private View mPopRightContentView;
    private PopupWindow mPopupWindow;
    /**
     * Natural height from measure(0, 0), used to centre the button vertically when it is shown.
     */
    private int mViewHeight;
    /**
     * 透明半隐藏界面的触发时长阈值，单位 : 毫秒
     */
    private final long TIME_TRANSLUCENTHIDE_THRESHOLD = 3000;
    /**
     * 是否是左侧悬浮Icon
     */
    protected boolean isFloatOnLeft = true;
    private int mPopupWindowAnimStyleLeftInId;
    private int mPopupWindowAnimStyleRightInId;

    public BaseSqFloatView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(View floatView) {
        // Both measure specs of 0 are UNSPECIFIED, so the measured height is the view's own wrap
        // size before it is attached.
        floatView.measure(0, 0);
        mViewHeight = floatView.getMeasuredHeight();
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFloatView(v);
            }
        });
        mPopLeftContentView = createPopupView();
        mPopRightContentView = createRightPopupView();

        // Starts with the left content; clickFloatView swaps in the matching view on each open, so
        // the view given here only matters until the first click.
        mPopupWindow = new PopupWindow(mPopLeftContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindowAnimStyleLeftInId = R.style.Sy37PopupWindowAnimStyleLeftIn;
        mPopupWindowAnimStyleRightInId = R.style.Sy37PopupWindowAnimStyleRightIn;
    }

    /**
     * 创建悬浮按钮在左侧时弹出的界面
     * @return 悬浮按钮的左侧弹出界面
     */
    protected abstract View createPopupView();

    /**
     * 创建悬浮按钮在右侧时弹出的界面
     * @return 悬浮按钮的右侧弹出界面
     */
    protected abstract View createRightPopupView();

    protected abstract void onViewDown(View v, MotionEvent event);

    protected abstract void onViewMove(View v, MotionEvent event);

    public abstract void showHideWeltView();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                int phoneWidth = mWindowManager.getDefaultDisplay().getWidth();
                int halfWidth = phoneWidth / 2;
                // The timestamp is refreshed on every action, including moves.
                mLastShowFloatTime = System.currentTimeMillis();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onViewDown(v, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Updated during the drag so the side is already current if the drag ends
                        // without an UP event.
                        isFloatOnLeft = event.getRawX() < halfWidth;
                        onViewMove(v, event);
                        break;
                    case MotionEvent.ACTION_UP:
                        SqLogUtil.d("进行贴边处理");
                        // With a 1080 px wide screen, halfWidth is 540, so a release at raw x 600
                        // snaps to updatePosition(1080, y) on the right.
                        if (event.getRawX() < halfWidth) {
                            SqLogUtil.d("往左边贴边");
                            isFloatOnLeft = true;
                            updatePosition(0, mViewParams.y);
                        } else {
                            SqLogUtil.d("往右边贴边");
                            isFloatOnLeft = false;
                            updatePosition(phoneWidth, mViewParams.y);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener set in
                // onCreate still receives taps.
                return false;
            }
        };
    }

    public void showOnLeft() {
        isFloatOnLeft = true;
        // With a 1920 px display and a 120 px button, y = (1920 - 120) / 2 = 900.
        show(0, (mWindowManager.getDefaultDisplay().getHeight() - mViewHeight) / 2);
        mLastShowFloatTime = System.currentTimeMillis();
    }

    public void showOnRight() {
        isFloatOnLeft = false;
        show(mWindowManager.getDefaultDisplay().getWidth(), (mWindowManager.getDefaultDisplay().getHeight() - mViewHeight) / 2);
        mLastShowFloatTime = System.currentTimeMillis();
    }


    /**
     * 点击悬浮球，切换弹出界面的显示
     */
    private void clickFloatView(View v) {
        if (null == mPopupWindow) {
            SqLogUtil.e("mPopupWindow is null! 点击无效！");
            return;
        }
        // Toggles the popup: while it is open the button gets setTouchable(false), and closing it
        // by this click restores true.
        if (mPopupWindow.isShowing()) {
            SqLogUtil.d("隐藏悬浮球");
            mPopupWindow.dismiss();
            setTouchable(true);
        } else {
            SqLogUtil.d("点击显示");
            // setAttachedInDecor exists only from API 22, so older devices skip the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                mPopupWindow.setAttachedInDecor(false);
            }

            if (isFloatOnLeft) {
                mPopupWindow.setContentView(mPopLeftContentView);
                // Each side has its own background drawable, applied again on every open.
                mPopLeftContentView.setBackground(ContextCompat.getDrawable(v.getContext().getApplicationContext(), R.drawable.sy37_float_bg));
                mPopupWindow.setAnimationStyle(mPopupWindowAnimStyleLeftInId);
                // 显示在左侧
                mPopupWindow.showAtLocation(v, Gravity.LEFT, SqDensityUtil.dip2px(mContext, 68.0F), SqDensityUtil.dip2px(mContext, 2.0F));
            } else {
                mPopupWindow.setContentView(mPopRightContentView);
                mPopRightContentView.setBackground(ContextCompat.getDrawable(v.getContext().getApplicationContext(), R.drawable.sy37_float_bg_right));
                mPopupWindow.setAnimationStyle(mPopupWindowAnimStyleRightInId);
                mPopupWindow.showAtLocation(v, Gravity.RIGHT, SqDensityUtil.dip2px(mContext, 68.0F), SqDensityUtil.dip2px(mContext, 2.0F));
            }

            setTouchable(false);
        }
    }

    /**
     * 关闭弹出界面
     */
    protected void dismissPopView() {
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        dismissPopView();
        super.onDestroy();
    }

    /**
     * 是否需要显示透明隐藏界面
     *
     * @return true 透明半隐藏
     */
    public boolean needShowHideWeltView() {
        //条件1 ：当前浮球处于未点击展开状态
        boolean isPopClosed = mPopupWindow == null || !mPopupWindow.isShowing();
        //条件2 ：据最后一次显示浮球的时间超过TIME_TRANSLUCENTHIDE_THRESHOLD
        boolean isIdleLongEnough = System.currentTimeMillis() - mLastShowFloatTime > TIME_TRANSLUCENTHIDE_THRESHOLD;
        // Needs both conditions: with the popup closed, 3001 ms since the last touch or show gives
        // true, and exactly 3000 ms gives false.
        return isPopClosed && isIdleLongEnough;
    }
}
