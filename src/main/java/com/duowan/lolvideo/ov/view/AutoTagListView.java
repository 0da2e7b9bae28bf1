/*
 * A LinearLayout subclass that takes a LayoutInflater from the given Context and calls addLine
 * once while it is constructed.
 */
package com.duowan.lolvideo.ov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class AutoTagListView extends LinearLayout {

	private LayoutInflater inflater;
	private LinearLayout line;
	private int lineCount;
	private int lineFirstTop;

	public AutoTagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		addLine();
	}
	
	public void addLine() {

	}

	public void addTag(String textValue) {
		

	}

}
