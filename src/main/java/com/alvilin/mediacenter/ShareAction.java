/*
 * Lets the user repost a weibo status, comment on it, or reply to a given comment, then sends the
 * request through SinaUtils and hands the parsed result back to the calling activity. onCreate
 * reads the status, the optional comment and the starting action from the launching intent, and
 * sets up the editor. A popup lets the user switch between repost and comment before sending.
 * submit builds a fresh result intent and starts one or two asynchronous requests, whose listeners
 * share the pending count and the finish flag. The screen closes with RESULT_OK only through done,
 * after every request of that submit has answered.
 */
package com.alvilin.mediacenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.mediacenter.share.IComment;
import com.alvilin.mediacenter.share.IWeibo;
import com.alvilin.mediacenter.share.SinaComment;
import com.alvilin.mediacenter.share.SinaUtils;
import com.alvilin.mediacenter.share.SinaWeibo;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAction extends NetWorkActivity{

    /**
     * These are the values of the "action" intent extra and of the "return" result extra. mAction
     * holds one of them, and the popup can change it before submit.
     */
    public static final int ACTION_REPOST = 0;
    public static final int ACTION_COMMENT = 1;
    private IWeibo mWeibo;
    private IComment mComment;
    private TextView mTitle;
    private EditText mEditText;
    private CheckBox mCheckBox;
    private int mAction;
    /**
     * A new intent is created on each submit. The listeners fill in its extras, and it becomes the
     * result data when the screen closes.
     */
    private Intent mReturnIntent;
    // Requests of this screen still unanswered, and whether an answered one closes the screen.
    private int mPending;
    private boolean mFinish;
    private PopupWindow mPopupWindow;
    private static final int MAX_WORDS = 140;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_action);
        Intent intent = getIntent();
        mWeibo = intent.getParcelableExtra("weibo");
        mComment = intent.getParcelableExtra("comment");
        // A missing "action" extra gives -1. The check below treats that like ACTION_COMMENT,
        // because only ACTION_REPOST takes the first branch.
        mAction = intent.getIntExtra("action", -1);
        mEditText = (EditText) findViewById(R.id.edit_content);
        final TextView limit = (TextView) findViewById(R.id.text_limit);
        Button submit = (Button) findViewById(R.id.submit);
        mTitle = (TextView) findViewById(R.id.title);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        View at = findViewById(R.id.btn_at);
        View emotions = findViewById(R.id.btn_emotions);
        View sw = findViewById(R.id.action_sw);

        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.submit:
                    submit();
                    break;

                case R.id.action_sw:
                    showSwitchPop(v);
                    break;
                    
                // Tapping the counter clears the text, and the watcher then resets the counter to
                // 140.
                case R.id.text_limit:
                    mEditText.setText("");
                    break;
                // The title works as a back button and returns no data.
                case R.id.title:
                    setResult(RESULT_CANCELED, null);
                    finish();
                    break;
                }
            }

        };
        
        at.setOnClickListener(click);
        submit.setOnClickListener(click);
        emotions.setOnClickListener(click);
        limit.setOnClickListener(click);
        sw.setOnClickListener(click);
        mTitle.setOnClickListener(click);
        
        mEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            
            // The counter shows what is left of MAX_WORDS and can go negative: 150 characters
            // display "-10". Nothing in this class blocks longer input.
            public void afterTextChanged(Editable s) {
                limit.setText("" + (MAX_WORDS - s.length()));
            }
        });
        
        // In repost mode the box starts with the original author and text in the form
        // //@name:text. In comment mode it starts empty with a hint, and the submit button and
        // checkbox get comment styling.
        if(mAction == ACTION_REPOST) {
            mEditText.setText("//@" + mWeibo.getUser().getUName() + ":" + mWeibo.getText());
            mTitle.setText(R.string.text_repost_status);
        } else {
            mEditText.setText("");
            mEditText.setHint(R.string.text_comment_action_hint);
            submit.setBackgroundResource(R.drawable.sel_btn_comment);
            mCheckBox.setText(R.string.text_cb_comment_status);
            mTitle.setText(R.string.text_comment_status);
        }
    }

    private void showSwitchPop(View anchor) {
        // The popup is built once and reused on later taps. The listener below refers to
        // mPopupWindow, which has been assigned by the time any click arrives.
        if (mPopupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_share_action_switcher_window, null);
            View sw2repost = view.findViewById(R.id.sw2repost);
            View sw2comment = view.findViewById(R.id.sw2comment);
            
            OnClickListener click = new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    switch(v.getId()) {
                    // Choosing the mode already in effect changes nothing but still dismisses the
                    // popup. Only the checkbox label, the title and mAction change here.
                    case R.id.sw2repost:
                        if(mAction == ACTION_COMMENT) {
                            mCheckBox.setText(R.string.text_cb_repost_status);
                            mTitle.setText(R.string.text_repost_status);
                            mAction = ACTION_REPOST;
                        }
                        break;
                        
                    case R.id.sw2comment:
                        if(mAction == ACTION_REPOST) {
                            mCheckBox.setText(R.string.text_cb_comment_status);
                            mTitle.setText(R.string.text_comment_status);
                            mAction = ACTION_COMMENT;
                        }
                        break;
                    }
                    mPopupWindow.dismiss();
                }
            };
            
            sw2repost.setOnClickListener(click);
            sw2comment.setOnClickListener(click);
            
            mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // The popup is not shown while the activity is finishing, so it is never attached to a
        // window that is being removed.
        if (!isFinishing()) {
            mPopupWindow.showAsDropDown(anchor);
        }
    }
    
    private void submit() {
        String text = mEditText.getText().toString();
        // The checkbox's effect depends on the mode. In repost mode it selects the "3" flag and
        // makes the listener also read the response as a comment. In comment mode it adds a second
        // repost request.
        boolean sync = mCheckBox.isChecked();
        mReturnIntent = new Intent();
        final String weiboId = mWeibo.getId();
        if(mAction == ACTION_REPOST) {            
            SinaUtils.repostStatus(this, weiboId, text, sync ? "3" : "0" , new RepostRequestListener(true,sync));
        } else {
            // With no comment given, this comments on the status; otherwise it replies to that
            // comment under the same status (a repost's echo in the list carries none of its own).
            if(mComment == null)
                SinaUtils.commentStatus(this, weiboId, text,  "0" , new CommentRequestListener(!sync));
            else 
                SinaUtils.replyComment(this, mComment.getId(), weiboId, text,  "0" , new CommentRequestListener(!sync));
            // Comment with the box ticked also issues a repost. Only that repost listener finishes
            // the activity, because the comment listener gets !sync, so the comment's completion
            // only adds extras to mReturnIntent; the screen closes once both have answered.
            if(sync)
                SinaUtils.repostStatus(this, weiboId, text, "0" , new RepostRequestListener(sync,false));
        }
    }
    
    /**
     * finishActivity decides whether a successful response returns RESULT_OK and closes the
     * screen, which happens once every request of the submit has answered. On error the screen
     * stays open.
     */
    private abstract class MyRequestLisnter implements AsyncWeiboRunner.RequestListener {
        /**
         * This is set per listener. Only listeners built with true can set mFinish.
         */
        boolean finishActivity;
        public MyRequestLisnter(boolean f) {
            finishActivity = f;
            // The listener is counted when it is constructed, which happens as the argument of the
            // request call. So each listener stands for one outstanding request.
            mPending++;
        }
        
        @Override
        public void onIOException(IOException e) {
           // No status code: the network failure text.
           SinaUtils.showWeiboException(ShareAction.this, 0);
           done(false);
        }
        
        @Override
        public void onError(WeiboException e) {
           SinaUtils.showWeiboException(ShareAction.this, e.getStatusCode());
           done(false);
        }

        /**
         * Trace for a comment with the box ticked: pending is 2. The comment succeeds first, so
         * mFinish stays false and pending drops to 1. The repost then succeeds, mFinish becomes
         * true, pending reaches 0 and the screen closes. If the repost fails instead, pending
         * reaches 0 with mFinish false and the screen stays open. If the repost succeeds first and
         * the comment then fails, mFinish is already true, so the screen still closes.
         */
        void done(boolean ok) {
            mFinish |= ok && finishActivity;
            if(--mPending == 0 && mFinish) {
                setResult(Activity.RESULT_OK, mReturnIntent);
                finish();
            }
        }
    }
    
    private class CommentRequestListener extends MyRequestLisnter {
        public CommentRequestListener(boolean f) {
            super(f);
        }
        
        @Override
        public void onComplete(String response) {
            MobclickAgent.onEvent(ShareAction.this, "sina_comment");
            try {
                // On a JSONException the extras from this point on are not added, yet done(true)
                // still counts the request as a success.
                mReturnIntent.putExtra("comment", new SinaComment(new JSONObject(response)));
                mReturnIntent.putExtra("return", ACTION_COMMENT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            done(true);
        }
    }
    
    private class RepostRequestListener extends MyRequestLisnter {
        boolean hasComment = false;
        public RepostRequestListener(boolean f, boolean p) {
            super(f);
            hasComment = p;
        }
        
        @Override
        public void onComplete(String response) {
            MobclickAgent.onEvent(ShareAction.this, "sina_repost");
            try {
                // The same response body is parsed as a SinaWeibo and, when hasComment is set,
                // also as a SinaComment. Every successful listener writes "return", so when two
                // requests run, the value from whichever answers last remains.
                mReturnIntent.putExtra("repost", new SinaWeibo(new JSONObject(response)));
                if(hasComment) {
                    MobclickAgent.onEvent(ShareAction.this, "sina_comment");
                    mReturnIntent.putExtra("comment", new SinaComment(new JSONObject(response)));
                }
                mReturnIntent.putExtra("return", ACTION_REPOST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            done(true);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is showing, any touch on the activity only dismisses it and is consumed,
        // so the touch does not reach the views beneath.
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);       
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back marks the result as cancelled, and the default handling then processes the key,
            // which closes the activity.
            setResult(RESULT_CANCELED, null);
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        // A popup that is still visible is dismissed before the activity's window goes away, so it
        // is not left attached to that window.
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
