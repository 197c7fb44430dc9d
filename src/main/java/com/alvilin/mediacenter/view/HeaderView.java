/*
 * Provides a title bar layout whose methods look up their child views by id on each call instead
 * of caching them. They set the title text, send clicks from the title and the home, refresh,
 * search and delete views to one listener, toggle button visibility and spin the refresh view.
 * Each method needs a layout that holds the ids it uses.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.mediacenter.R;

public class HeaderView extends LinearLayout {

    public HeaderView(final Context context) {
        super(context);
    }

    public HeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setTitle(String Title) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Title);
    }

    public void setTitle(int id) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(id);
    }

    /**
     * The same listener receives clicks from all five views.
     */
    public void setClickListener(View.OnClickListener listener) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(listener);

        View home = findViewById(R.id.home);
        View refresh = findViewById(R.id.refresh);
        View search = findViewById(R.id.search);
        View delete = findViewById(R.id.delete);

        home.setOnClickListener(listener);
        refresh.setOnClickListener(listener);
        search.setOnClickListener(listener);
        delete.setOnClickListener(listener);
    }

    /**
     * Does the same as setTitle(int).
     */
    public void setViewTitle(int id) {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(id);
    }

    /**
     * Search and refresh are shown or hidden together.
     */
    public void showSearchButton(boolean visible) {

        View search = findViewById(R.id.search);
        View refresh = findViewById(R.id.refresh);

        if (visible) {
            search.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
        } else {
            search.setVisibility(View.GONE);
            refresh.setVisibility(View.GONE);
        }

    }

    public void showDeleteButton(boolean visible) {

        View delete = findViewById(R.id.delete);

        if (visible) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }

    }

    /**
     * 开始刷新
     */
    public void startRefresh() {

        View refresh = findViewById(R.id.refresh);

        // Loads the refresh animation onto the refresh view; stopRefresh clears it.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.refresh);

        // Setting the interpolator after loading replaces the one the resource may define, so the
        // view turns at a steady speed.
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        refresh.startAnimation(anim);
    }

    /**
     * 停止刷新
     */
    public void stopRefresh() {

        View refresh = findViewById(R.id.refresh);
        refresh.clearAnimation();
    }

}
