// Stand-in for the slide-expandable list library's adapter: wraps each row so its "expandable_toggle_button" opens and closes its "expandable" part, one row at a time.
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private boolean enableForExpandable = true;
	private int openPosition = -1;
	private View openView;

	public SlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	/** false：每行的 expandable 部分一直展开，toggle 按钮不起作用 */
	public void setEnableForExpandable(boolean enable) {
		enableForExpandable = enable;
	}

	/** 库不能用应用的 R，按名字查 id */
	static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		final View expandable = row.findViewById(id(parent.getContext(), "expandable"));
		View toggle = row.findViewById(id(parent.getContext(), "expandable_toggle_button"));
		if (expandable != null) {
			expandable.setVisibility(!enableForExpandable || position == openPosition ? View.VISIBLE : View.GONE);
			if (position == openPosition) {
				openView = expandable;
			}
			if (toggle != null) {
				toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggle(expandable, position);
					}
				});
			}
		}
		if (parent instanceof ActionSlideExpandableListView) {
			((ActionSlideExpandableListView) parent).bindActions(row, position);
		}
		return row;
	}

	/**
	 * Shows and hides the part at once by setting its visibility, whereas the library's own
	 * adapter slides it open and shut with an animation.
	 */
	private void toggle(View expandable, int position) {
		if (!enableForExpandable) {
			return;
		}
		boolean open = position != openPosition;
		collapse();
		if (open) {
			expandable.setVisibility(View.VISIBLE);
			openPosition = position;
			openView = expandable;
		}
	}

	/** 收起展开着的那一行 */
	void collapse() {
		if (openView != null) {
			openView.setVisibility(View.GONE);
		}
		openPosition = -1;
		openView = null;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	// 数据变化由被包装的 adapter 直接通知列表
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}
}
