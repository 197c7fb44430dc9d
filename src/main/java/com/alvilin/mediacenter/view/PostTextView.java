/*
 * A TextView that shows the text of an IWeibo post, either as is or, for a repost, prefixed with
 * the author's name; a null post leaves the current text unchanged.
 */
package com.alvilin.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.mediacenter.share.IUser;
import com.alvilin.mediacenter.share.IWeibo;

public class PostTextView extends TextView {

    public PostTextView(Context context) {
        super(context);
    }

    public PostTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PostTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setPostText(IWeibo weibo) {
        if (weibo != null) {
            setText(weibo.getText());
        }
    }
    
    public void setRepostText(IWeibo weibo) {
        if (weibo != null) {
            IUser user = weibo.getUser();
            if (user != null) {
                // For user name user1 and text hi, the result is @user1:hi; without a user only
                // the text is shown.
                setText("@" + user.getUName() + ":" + weibo.getText());
            } else {
                setText(weibo.getText());
            }
        }
    }

}
