// Stand-in for the slide-expandable list library's list view: rows expand through SlideExpandableListAdapter and clicks on the named buttons go to a listener with the row's position.
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {

	public interface OnActionClickListener {
		void onClick(View listView, View buttonview, int position);
	}

	private OnActionClickListener actionListener;
	private int[] buttonIds = new int[0];

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** buttonIds 里的按钮被点时，回调 listener 并带上该行的 position */
	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		this.actionListener = listener;
		this.buttonIds = buttonIds;
	}

	void bindActions(View row, final int position) {
		for (int id : buttonIds) {
			View button = row.findViewById(id);
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionListener != null) {
							actionListener.onClick(ActionSlideExpandableListView.this, v, position);
						}
					}
				});
			}
		}
	}

	/** 点整行等于点该行的 toggle 按钮 */
	public void enableExpandOnItemClick() {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View toggle = view.findViewById(SlideExpandableListAdapter.id(getContext(), "expandable_toggle_button"));
				if (toggle != null) {
					toggle.performClick();
				}
			}
		});
	}

	public void collapse() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof SlideExpandableListAdapter) {
			((SlideExpandableListAdapter) adapter).collapse();
		}
	}
}
