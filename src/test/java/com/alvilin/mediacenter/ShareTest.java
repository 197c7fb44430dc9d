/*
 * Runs the Weibo sharing screens against the local server StandInServer starts on stubs/data. It
 * covers signing in on SinaShare, playing a post's linked video in SharePlayer, and commenting and
 * reposting through ShareAction. open chains the sign-in, the tap on a post row and the
 * SharePlayer launch. Each of these steps needs Host.settle so the program's network threads can
 * finish before the next one.
 */
package com.alvilin.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.mediacenter.share.SinaWeibo;
import com.alvilin.mediacenter.view.SlideViewPager;
import com.weibo.net.Weibo;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static String base() throws Exception {
        // The server's base URL goes into the weibo.page_base property, which must be set before
        // any screen reads it.
        String base = StandInServer.start(new File("stubs/data"));
        System.setProperty("weibo.page_base", base);
        return base;
    }

    /** Signs in on SinaShare and opens its row-th video post in SharePlayer. */
    private static SharePlayer open(int row) throws Exception {
        base();
        SinaShare share = Robolectric.buildActivity(SinaShare.class).setup().get();
        share.findViewById(R.id.authenticate).performClick();
        // One second for the sign-in and the post list to load before a row is tapped.
        Host.settle(1000);
        ListView list = (ListView) share.findViewById(R.id.listview);
        // The row's child view is passed as the clicked view, so it must already be laid out.
        list.performItemClick(list.getChildAt(row), row, row);
        SharePlayer p = Robolectric.buildActivity(SharePlayer.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        // Surfaces must exist before playback can begin, and the 2.5 s that follow let the link
        // resolve and the video start.
        Host.createSurfaces(p.getWindow().getDecorView());
        Host.settle(2500);
        return p;
    }

    @Test
    public void signInPlayAPostAndCommentOnIt() throws Exception {
        SharePlayer p = open(1); // a repost of a post whose short link leads to a wasu page
        // The played file is the one the page names, served from stubs/data/media, and its bar
        // runs to 140000 ms.
        assertTrue(p.mPlayList.getCurr().endsWith("/media/wasu_5210002.mp4"));
        assertTrue(p.mVlcVideoView.isPlaying());
        assertEquals(140000, p.mSeekBar.getMax());

        p.findViewById(R.id.comment).performClick();
        Intent intent = shadowOf(p).getNextStartedActivity();
        ShareAction action = Robolectric.buildActivity(ShareAction.class, intent).setup().get();
        ((TextView) action.findViewById(R.id.edit_content)).setText("好看");
        action.findViewById(R.id.submit).performClick();
        Host.settle(100);
        assertTrue(action.isFinishing());
        // The result is handed back by hand, as the system would do after ShareAction finishes.
        shadowOf(p).receiveResult(intent, shadowOf(action).getResultCode(), shadowOf(action).getResultIntent());
        // Tab 4 counts the new comment, and the comments page at index 2 lists it as its first
        // row.
        assertEquals("评论:1", ((TextView) p.mTabs.getChildAt(4)).getText().toString());
        View comments = ((SlideViewPager.MyPagerAdapter) p.mViewPager.getAdapter()).mListViews.get(2);
        View row = ((ViewGroup) comments.findViewById(R.id.parent)).getChildAt(0);
        assertEquals("好看", ((TextView) row.findViewById(R.id.content)).getText().toString());

        // each tab's get-more row tapped while its first page still loads
        p.mTabs.getChildAt(2).performClick();
        ((SlideViewPager.MyPagerAdapter) p.mViewPager.getAdapter()).mListViews.get(1).findViewById(R.id.get_more).performClick();
        p.mTabs.getChildAt(4).performClick();
        comments.findViewById(R.id.get_more).performClick();
        // This settle lets the get-more loads end while the activity still exists.
        Host.settle(300);

        SharePlayer again = open(1); // the poster's picture shows again
        View post = ((SlideViewPager.MyPagerAdapter) again.mViewPager.getAdapter()).mListViews.get(0);
        // A poster picture that did not load fails here through a cast or null error.
        assertNotNull(((BitmapDrawable) ((ImageView) post.findViewById(R.id.user_img)).getDrawable()).getBitmap());
    }

    @Test
    public void aLinkToNoVideoShowsTheLink() throws Exception {
        SharePlayer p = open(0); // its wasu page is gone
        assertTrue(p.mPlayText.isShown());
        // The expected text carries the short link followed by a space.
        assertEquals(p.getString(R.string.text_play_weibo_error1, "http://t.cn/zGone01 "), p.mPlayText.getText());
    }

    @Test
    public void switchCountAndWeiboError() throws Exception {
        base();
        // Authorizes against the local server with a listener that ignores the result.
        Weibo.getInstance().authorize(RuntimeEnvironment.getApplication(), values -> { });
        JSONObject post = new JSONObject("{id:2002,idstr:'2002',created_at:'Tue Apr 09 09:30:00 +0800 2013',"
                + "text:'看',user:{id:1101,screen_name:'电影迷',profile_image_url:''}}");
        // Opens ShareAction directly on a repost of the post built above.
        ShareAction a = Robolectric.buildActivity(ShareAction.class, new Intent()
                .putExtra("weibo", new SinaWeibo(post)).putExtra("action", ShareAction.ACTION_REPOST)).setup().get();
        TextView text = (TextView) a.findViewById(R.id.edit_content);
        TextView limit = (TextView) a.findViewById(R.id.text_limit);
        // A repost starts with //@, then the author's name and the post's text.
        assertEquals("//@电影迷:看", text.getText().toString());
        // The counter shows the characters left out of 140: the prefill is eight characters,
        // giving 132, and 141 characters give -1.
        assertEquals("132", limit.getText().toString());
        // A 141-character string, built by replacing nulls with x.
        text.setText(new String(new char[141]).replace('\0', 'x'));
        assertEquals("-1", limit.getText().toString());

        a.findViewById(R.id.action_sw).performClick();
        // The switch opens a PopupWindow, and sw2comment in it turns the action into a comment and
        // renames the title.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.sw2comment).performClick();
        assertEquals(a.getString(R.string.text_comment_status), ((TextView) a.findViewById(R.id.title)).getText());

        text.setText("");
        // Empty content is refused: a toast appears and the activity stays open.
        a.findViewById(R.id.submit).performClick();
        Host.settle(100);
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        text.setText("好");
        a.findViewById(R.id.submit).performClick();
        Host.settle(100);
        // The result carries a comment and no repost, because the switch came before the submit.
        assertTrue(shadowOf(a).getResultIntent().hasExtra("comment"));
        assertNull(shadowOf(a).getResultIntent().getParcelableExtra("repost"));
    }
}
