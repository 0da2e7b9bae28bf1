/*
 * A LinearLayout built from XML attributes that keeps a LayoutInflater for its context and starts
 * with one addLine call; addTag takes each tag's text.
 */
package com.duowan.lolvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class AutoTagListView extends LinearLayout {
    
    private LayoutInflater inflater;
    
    private int lineCount;
    
    private int lineFirstTop;
    
    
    private LinearLayout line;
    
    public AutoTagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // Runs after the inflater is set, so addLine can already use it.
        addLine();
    }
    
    public void addLine(){
        
    }

    public void addTag(String textValue) {
          
    }
}
