/*
 * Checks that the agreement screen shows the privacy policy title and text for type 0 and the user
 * agreement for type 1, and that its back control finishes it. Each screen is built by Robolectric
 * from the intent GameMain recorded when JsUtil.startProtocol ran.
 */
package com.callevex.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.game.main.GameMain;
import com.game.main.R;
import com.util.JsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    /**
     * getNextStartedActivity takes the recorded intent off the queue, so each open call needs its
     * own startProtocol first.
     */
    private static Agreement open(GameMain game, int type) {
        JsUtil.startProtocol(type);
        return Robolectric.buildActivity(Agreement.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Agreement agreement, int id) {
        return ((TextView) agreement.findViewById(id)).getText().toString();
    }

    @Test
    public void showsItsTextByTypeAndBackClosesIt() {
        GameMain game = Robolectric.buildActivity(GameMain.class).setup().get();
        Agreement policy = open(game, 0);
        assertEquals(game.getString(R.string.privacy_policy_title), text(policy, R.id.agreement_title));
        assertEquals(game.getString(R.string.privacy_policy), text(policy, R.id.agreement_text));
        Agreement terms = open(game, 1);
        assertEquals(game.getString(R.string.user_agreement_title), text(terms, R.id.agreement_title));
        assertEquals(game.getString(R.string.user_agreement), text(terms, R.id.agreement_text));

        // Checking before and after the click shows that the click itself finishes the screen.
        assertFalse(terms.isFinishing());
        terms.findViewById(R.id.agreement_back).performClick();
        assertTrue(terms.isFinishing());
    }
}
