/*
 * A ListView whose measured height is capped by a maxHeight dimension read from its XML
 * attributes: onMeasure replaces the parent's height spec with an AT_MOST spec of that cap
 * whenever the cap is not larger than the offered size.
 */
package com.cyrelia.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.cyrelia.platform37.R;

/* 限制ListView最大的高度，当ListView内容多余最高时，用此控件  */
public class ConstraintHeightListView extends ListView{

	/**
	 * Cap in pixels, which stays 100 unless the maxHeight attribute is set in the layout.
	 */
	private float mMaxHeight = 100;

	public ConstraintHeightListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConstraintHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConstraintHeightListView, 0, defStyleAttr);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.ConstraintHeightListView_maxHeight) {
				mMaxHeight = a.getDimension(attr, (float) -1.0);
			}
		}
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = heightMeasureSpec;
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: with a cap of 300 and 800 offered, the spec becomes AT_MOST 300. With 200
		// offered, the parent's spec is kept unchanged. A cap of -1 or below is never applied.
		if (mMaxHeight <= height && mMaxHeight > -1.0){
			expandSpec = MeasureSpec.makeMeasureSpec(Float.valueOf(mMaxHeight).intValue(), MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
