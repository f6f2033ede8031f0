/*
 * ListView that measures itself tall enough for all its rows instead of scrolling, for use inside
 * a container that does the scrolling.
 */
package com.velsarex.camera.main.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FeedbackListView extends ListView
{
	public FeedbackListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FeedbackListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FeedbackListView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
		// fit. An AT_MOST limit this large lets every row be measured.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
