/*
 * Collects typed feedback on one screen and, when sendFeedback runs, hands it to a mail app as a
 * prefilled message; onCreate must have run first so the text field is bound.
 */
package com.cybevik.hailreports;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Lets the user write feedback and hands it to the phone's mail app.
 */
public class Feedback extends Activity {

    EditText feedbackField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackField = (EditText) findViewById(R.id.feedbackText);
    }

    public void sendFeedback(View view) {
        // ACTION_SENDTO with a mailto: URI lets only apps that handle mail addresses answer. The
        // subject and body go in as extras, and the body is whatever the field holds, even when it
        // is empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedbackEmail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackSubject));
        intent.putExtra(Intent.EXTRA_TEXT, feedbackField.getText().toString());
        startActivity(intent);
    }
}
