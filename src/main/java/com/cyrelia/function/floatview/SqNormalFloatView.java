/*
 * Builds the concrete floating ball: a fixed-size FrameLayout holding one icon image, plus two
 * popup menus that lay out item views in a row. The right-side menu is inflated from a layout and
 * gets right margins; the other menu is built in code and gets left margins. Touch callbacks from
 * the base class restore the normal icon on press and keep the red dot on the inner side while
 * dragging. showHideWeltView swaps in a left- or right-edge half-hidden image, and a flag stops it
 * from repeating until the next press. Red dot state lives in isShowRedPoint and in a lazily built
 * view and params pair.
 */
package com.cyrelia.function.floatview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sq.sdk.tool.util.DisplayUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.function.floatview.base.BaseSqFloatView;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;
import com.cyrelia.platform37.R;

import java.util.List;

public class SqNormalFloatView extends BaseSqFloatView {

    private FrameLayout mContentView;
    private ImageView mCenterView;
    /**
     * These drawable ids are set in createFloatView and swapped in by onViewDown and
     * showHideWeltView.
     */
    private int mNormalFloatImgId;
    private int mLeftHideWeltImgId;
    private int mRightHideWeltImgId;

    private ImageView mRedPointView;
    private FrameLayout.LayoutParams mRedPointViewParams;
    /**
     * Read by refreshRedPosition, so the dot is repositioned only while it is shown.
     */
    private boolean isShowRedPoint;
    /**
     * Set by showHideWeltView and cleared on press, so the edge image is applied at most once per
     * idle period.
     */
    private boolean isHideWeltViewShowing;

    public SqNormalFloatView(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onCreate(View contentView) {
        super.onCreate(contentView);
    }

    @Override
    protected void onViewDown(View view, MotionEvent event) {
        // 悬浮球被按下了，上传一次统计信息
        SdkStatisticHelper.sendEvent(true, "floating_view");
        // Every press sends the statistic, but the icon is reset only if it was in the half-hidden
        // state.
        if(isHideWeltViewShowing){
            mCenterView.setImageResource(mNormalFloatImgId);
            isHideWeltViewShowing = false;
        }
    }

    @Override
    protected void onViewMove(View view, MotionEvent event) {
        // Each move event re-checks which side the red dot belongs on, because isFloatOnLeft may
        // change during the drag.
        refreshRedPosition();
    }

    @Override
    protected View createRightPopupView() {
        SqNormalPopViewCreator popViewCreator = new SqNormalPopViewCreator(mContext) {

            @Override
            protected void createPopupContentView() {
                super.createPopupContentView();

                // If no items are returned, mPopLinearLayout is left as the superclass set it and
                // the red dot count is not touched.
                List<SqPopItemView> popItemViews = initPopItemViews();
                if (popItemViews.isEmpty()) {
                    return;
                }
                // The row is the child with id layout inside the inflated layout, not the inflated
                // root.
                mPopLinearLayout = LayoutInflater.from(SqNormalFloatView.this.mContext)
                        .inflate(R.layout.sy37_float_layout_ll, null)
                        .findViewById(R.id.layout);

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.gravity = Gravity.CENTER_VERTICAL;
                itemParams.rightMargin = DisplayUtil.dip2px(SqNormalFloatView.this.mContext, 20);
                // One params object is shared by every item, so all items get the same 20dp right
                // margin and vertical centering.
                for (SqPopItemView popItemView : popItemViews) {

                    mPopLinearLayout.addView(popItemView, itemParams);
                    if (popItemView.isShowRedPoint()) {
                        // mRedPointCount counts the items that want a red dot. For example, three
                        // items with two flagged add 2.
                        mRedPointCount++;
                    }
                }
            }
        };
        // Tapping the popup's root closes it and makes the ball touchable again.
        popViewCreator.getPopView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopView();
                setTouchable(true);
            }
        });

        return popViewCreator.getPopView();
    }

    @Override
    protected View createPopupView() {
        SqNormalPopViewCreator popViewCreator = new SqNormalPopViewCreator(mContext) {

            @Override
            protected void createPopupContentView() {
                super.createPopupContentView();

                List<SqPopItemView> popItemViews = initPopItemViews();
                if (popItemViews.isEmpty()) {
                    return;
                }
                mPopLinearLayout = new LinearLayout(SqNormalFloatView.this.mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                mPopLinearLayout.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.gravity = Gravity.CENTER_VERTICAL;
                itemParams.leftMargin = DisplayUtil.dip2px(SqNormalFloatView.this.mContext, 20);
                for (SqPopItemView popItemView : popItemViews) {
                    mPopLinearLayout.addView(popItemView, itemParams);
                    if (popItemView.isShowRedPoint()) {
                        mRedPointCount++;
                    }
                }

            }
        };
        popViewCreator.getPopView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopView();
                setTouchable(true);
            }
        });

        return popViewCreator.getPopView();
    }

    @Override
    protected View createFloatView() {

        mContentView = new FrameLayout(mContext);
        // The same size params are used both for the container and when adding the icon, so the
        // icon fills the whole ball.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.float_menu_icon_w), (int) mContext.getResources().getDimension(R.dimen.float_menu_icon_h));
        mContentView.setLayoutParams(layoutParams);

        mCenterView = new ImageView(mContext);
        mNormalFloatImgId = R.drawable.sy37_float_icon;
        mLeftHideWeltImgId = R.drawable.sy37_float_hide_left;
        mRightHideWeltImgId = R.drawable.sy37_float_hide_right;
        mCenterView.setImageResource(mNormalFloatImgId);
        mContentView.addView(mCenterView, layoutParams);

        return mContentView;
    }

    /**
     * 刷新红点显示状态
     */
    private void refreshRedStatus(boolean show) {
        isShowRedPoint = show;
        if (isShowRedPoint) {
            if (mRedPointView == null) {
                mRedPointView = new ImageView(mContext);
                mRedPointView.setImageResource(R.drawable.sy37_icon_pop_red);
            }
            if (mRedPointViewParams == null) {
                mRedPointViewParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mRedPointViewParams.gravity = Gravity.TOP | Gravity.RIGHT;
                int rightOffset  = DisplayUtil.dip2px(mContext, 4);
                int topOffset = DisplayUtil.dip2px(mContext, 5);
                mRedPointViewParams.setMargins(0, topOffset, rightOffset, 0);
            }
            if (mContentView.indexOfChild(mRedPointView) < 0) {
                mContentView.addView(mRedPointView, mRedPointViewParams);
            }else{
                SqLogUtil.d("悬浮球红点已经在悬浮球上显示了...");
            }
        } else {
            // Hiding only detaches the dot; the view and params are kept for the next show.
            mContentView.removeView(mRedPointView);
        }
    }

    private void refreshRedPosition() {
        if (!isShowRedPoint) {
            return;
        }
        int gravity;
        // A ball on the left edge shows its dot top-right, and a ball on the right shows it
        // top-left, so the dot always faces the screen.
        if (isFloatOnLeft) {
            gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            gravity = Gravity.TOP | Gravity.LEFT;
        }
        // When the gravity already matches, the layout update is skipped, so continuous move
        // events do not trigger a relayout each time.
        if (gravity == mRedPointViewParams.gravity) {
            SqLogUtil.d("红点已经在移动的一侧了，不需要变化位置");
            return;
        }
        mRedPointViewParams.gravity = gravity;
        mContentView.updateViewLayout(mRedPointView, mRedPointViewParams);
    }

    @Override
    public void showHideWeltView() {
        // The manager's checker calls this every second, so this guard keeps the image from being
        // reset on each call.
        if(isHideWeltViewShowing){
            return;
        }
        isHideWeltViewShowing = true;
        if(isFloatOnLeft){
            mCenterView.setImageResource(mLeftHideWeltImgId);
        }else{
            mCenterView.setImageResource(mRightHideWeltImgId);
        }
    }
}
