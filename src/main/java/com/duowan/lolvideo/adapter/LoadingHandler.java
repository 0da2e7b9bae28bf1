/*
 * Swaps an activity's content view for a loading overlay and, inside that overlay, switches
 * between a progress bar and a retry view. loadStart hides the content and shows the overlay with
 * the progress bar, showRefresh turns it into the retry view, and loadEnd brings the content back.
 * Tapping the retry view runs the Runnable last given to setRunnable.
 */
package com.duowan.lolvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.duowan.lolvideo.R;

@SuppressLint("ResourceAsColor")
public class LoadingHandler {
    private View loading;
    private Activity activity;
    private View tryRefreshView;
    private View loadingProgress;
    private View hideView;

    public LoadingHandler(Activity activity, int hideResId) {
        this.activity = activity;
        this.hideView = activity.findViewById(hideResId);
        this.loading = activity.findViewById(R.id.loading);
        this.tryRefreshView = activity.findViewById(R.id.loadingTryRefresh);
        this.loadingProgress = activity.findViewById(R.id.loadingProgressBar);
        // The listener reads refreshRunner when the tap happens, so setRunnable can be called
        // after construction; with no runnable a tap does nothing.
        tryRefreshView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (refreshRunner != null) {
                    refreshRunner.run();
                }
            }
        });
    }

    private Runnable refreshRunner;

    public void setRunnable(Runnable runner) {
        this.refreshRunner = runner;
    }

    /**
     * Going through showProgress means a retry view left over from an earlier failure is replaced
     * by the progress bar on every new load.
     */
    public void loadStart() {
        hideView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        showProgress();
    }

    public void loadEnd() {
        hideView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    public void showRefresh() {
        tryRefreshView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    public void showProgress() {
        tryRefreshView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    public void setBlackBackground() {
        loading.setBackgroundResource(R.color.black);
    }
}
