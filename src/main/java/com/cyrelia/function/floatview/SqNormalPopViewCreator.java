/*
 * Builds the floating ball's popup lazily and caches it. getPopView creates the outer FrameLayout
 * on first use and adds mPopLinearLayout if a subclass has set it by then. initPopItemViews
 * supplies the menu items. Its base list holds only the account-switch entry, whose click posts an
 * event on the default EventBus rather than acting directly.
 */
package com.cyrelia.function.floatview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrelia.common.event.SqEvent;
import com.cyrelia.platform37.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球弹出界面的构建：子类在 createPopupContentView 中把菜单项放进 mPopLinearLayout
 */
public class SqNormalPopViewCreator {

    protected Context mContext;
    protected ViewGroup mPopLinearLayout;
    /**
     * 带红点的菜单项个数
     */
    protected int mRedPointCount;
    /**
     * Null until the first getPopView call, then the same instance is kept.
     */
    private FrameLayout mPopView;

    public SqNormalPopViewCreator(Context context) {
        mContext = context;
    }

    /**
     * 创建弹出界面的外层容器
     */
    protected void createPopupContentView() {
        mPopView = new FrameLayout(mContext);
    }

    /**
     * 第一次调用时创建弹出界面，之后返回同一个View
     */
    public View getPopView() {
        // A subclass overriding createPopupContentView must still assign mPopView, for example by
        // calling super, or addView below throws.
        if (mPopView == null) {
            createPopupContentView();
            // If a subclass leaves mPopLinearLayout null, the popup is an empty container.
            if (mPopLinearLayout != null) {
                mPopView.addView(mPopLinearLayout);
            }
        }
        return mPopView;
    }

    /**
     * 菜单项：切换账号（SqLoginManager 收到 SqEvent type 0 后切换账号）
     */
    protected List<SqPopItemView> initPopItemViews() {
        List<SqPopItemView> popItemViews = new ArrayList<>();
        SqPopItemView changeAccountView = new SqPopItemView(mContext, R.drawable.sy37_float_item_change_account,
                R.string.str_sy37_float_change_account, false);
        changeAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SqEvent(0));
            }
        });
        popItemViews.add(changeAccountView);
        return popItemViews;
    }
}
