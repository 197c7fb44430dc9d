/*
 * A search field wrapper that requires an EditText child, lets callers attach a TextWatcher to it,
 * and returns its query normalized for matching.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alvilin.mediacenter.R;

public class SearchBox extends RelativeLayout {
    
    private static final String TAG = "SearchBox";
    private EditText mSearchText;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchText = (EditText) findViewById(R.id.search_text);
        if (mSearchText == null) {
            throw new InflateException("Miss a child?");
        }
    }
    
    public void setListener(TextWatcher watcher) {
        mSearchText.addTextChangedListener(watcher);
    }
    
    public String getSearch() {
        // Surrounding whitespace is removed and the text is lowercased in the default locale, so "
        // News " becomes "news".
        return mSearchText.getText().toString().trim().toLowerCase();
    }

}
