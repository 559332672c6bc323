/*
 * Robolectric tests of the feedback screen: they type into its fields, tap submit and then read
 * the latest toast, the test backend's recorded requests and whether the activity is finishing.
 * Views are found by passing Utils.getfindId's result for a name to findViewById, and each submit
 * first waits out the fast-click gap so every tap counts.
 */
package com.xy.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.callevex.util.Utils;
import com.game.main.TestApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    private FeedBackActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    private void type(String id, String text) {
        ((EditText) activity.findViewById(Utils.getfindId(activity, id))).setText(text);
    }

    /**
     * Taps submit; isFastClick lets a tap through only 500 ms after the last one.
     */
    private void submit() throws InterruptedException {
        // 600 ms clears the 500 ms gap, so neither the first tap of a test nor two submits in a
        // row are dropped.
        Thread.sleep(600);
        activity.findViewById(Utils.getfindId(activity, "feedback_btn")).performClick();
    }

    @Test
    public void emptyTextOrMissingContactShowsItsToastAndSendsNothing() throws Exception {
        // Nothing typed yet, so the first check, for the feedback text, shows its toast.
        submit();
        assertEquals("请输入您要反馈的意见", ShadowToast.getTextOfLatestToast());
        // With text but no phone or email, the contact check is the one reached next.
        type("feedback_edit", "闪退");
        submit();
        assertEquals("请输入手机号或者邮箱", ShadowToast.getTextOfLatestToast());
        // Gives a request sent by mistake time to be recorded before checking that none was.
        Thread.sleep(200);
        assertTrue(TestApp.server.requests("/app/feedback/opinion").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullFormIsPostedThenTheScreenCloses() throws Exception {
        type("feedback_edit", "第三关卡住了");
        // The counter shows typed characters out of 200; the six characters typed give 6/200.
        assertEquals("6/200", ((TextView) activity.findViewById(Utils.getfindId(activity, "feedback_text_size"))).getText().toString());
        type("feedback_phone", "13800000000");
        type("feedback_email", "a@b.example");
        submit();
        // Finishing marks that the post was answered, so the toast and request body are checked
        // only after it.
        assertTrue(TestApp.await(() -> activity.isFinishing()));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject body = new JSONObject(TestApp.server.requests("/app/feedback/opinion").get(0).body);
        assertEquals("第三关卡住了", body.getString("content"));
        assertEquals("13800000000", body.getString("phone"));
        assertEquals("a@b.example", body.getString("mailbox"));
    }
}
