/*
 * Opens the Feedback screen, types a message and calls sendFeedback directly, then checks the
 * intent it started: a SENDTO mail intent to the configured address, carrying the configured
 * subject and the typed text.
 */
package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void typedFeedbackGoesToTheMailApp() {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedbackText)).setText("Great map");

        // A null view works here because sendFeedback reads only the text field.
        feedback.sendFeedback(null);

        // Robolectric records started activities instead of launching them, so the intent can be
        // inspected here.
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.feedbackEmail), mail.getDataString());
        assertEquals("Great map", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(feedback.getString(R.string.feedbackSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
