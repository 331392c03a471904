// Stand-in (stubs/) for the horizontal list library: one scrolling row of the adapter's views. The
// row is read from the adapter when the list is measured, so items added after setAdapter show.
package com.devsmart.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		row.removeAllViews();
		requestLayout();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Items added to the adapter since the last pass are appended to the row.
		for (int i = row.getChildCount(); adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(position, null, row);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			row.addView(item);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
