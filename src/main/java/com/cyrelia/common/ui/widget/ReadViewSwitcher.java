package com.cyrelia.common.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页阅读：把文字按控件大小分成若干页，两个 TextView 交替显示当前页
 */
public class ReadViewSwitcher extends ViewSwitcher {

    private String mContent = "";
    private final List<String> mPages = new ArrayList<>();
    private int mCurPage;

    public ReadViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return textView;
            }
        });
    }

    public void setText(String content) {
        mContent = content == null ? "" : content;
        paginate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paginate();
    }

    public boolean hasPrePage() {
        return mCurPage > 0;
    }

    public boolean hasNextPage() {
        return mCurPage < mPages.size() - 1;
    }

    public void prePage() {
        if (hasPrePage()) {
            showPage(mCurPage - 1);
        }
    }

    public void nextPage() {
        if (hasNextPage()) {
            showPage(mCurPage + 1);
        }
    }

    private void showPage(int page) {
        mCurPage = page;
        ((TextView) getNextView()).setText(mPages.get(page));
        showNext();
    }

    /**
     * 按当前大小重新分页并回到第一页；还没有大小时整段作为一页，布局后再分
     */
    private void paginate() {
        TextView view = (TextView) getCurrentView();
        int width = getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int maxLines = (getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / view.getLineHeight();
        mPages.clear();
        mCurPage = 0;
        if (width > 0 && maxLines > 0) {
            split(view.getPaint(), width, maxLines);
        } else {
            mPages.add(mContent);
        }
        view.setText(mPages.get(0));
    }

    private void split(Paint paint, int width, int maxLines) {
        int len = mContent.length();
        int pos = 0;
        int pageStart = 0;
        int lines = 0;
        while (pos < len) {
            int paragraphEnd = mContent.indexOf('\n', pos);
            if (paragraphEnd < 0) {
                paragraphEnd = len;
            }
            if (paragraphEnd == pos) {
                pos++; // 空行
            } else {
                pos += Math.max(1, paint.breakText(mContent, pos, paragraphEnd, true, width, null));
                if (pos == paragraphEnd && pos < len) {
                    pos++; // 连同换行符
                }
            }
            if (++lines == maxLines) {
                mPages.add(mContent.substring(pageStart, pos));
                pageStart = pos;
                lines = 0;
            }
        }
        if (pageStart < len || mPages.isEmpty()) {
            mPages.add(mContent.substring(pageStart));
        }
    }
}
