/*
 * A list fragment whose view comes from the ov_frm_dllist layout, attached by the fragment manager
 * rather than by the inflater; DLingFragment inherits this view.
 */
package com.duowan.lolvideo.ov.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.lolvideo.R;

@SuppressLint("NewApi")
public class DLFragment extends ListFragment
{
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ov_frm_dllist, container, false);
	}
}
