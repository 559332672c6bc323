/*
 * Activity that shows one of two legal texts, chosen by the int extra "type": 0 or a missing extra
 * gives the privacy policy, any other value the user agreement. Layout, views and strings are
 * found by resource name at runtime, and the back control just finishes the activity.
 */
package com.callevex.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callevex.util.Utils;

/**
 * Shows the privacy policy (extra "type" 0) or the user agreement (1), with a back control.
 */
public class Agreement extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(this, "activity_agreement"));
        boolean isPolicy = getIntent().getIntExtra("type", 0) == 0;
        TextView title = (TextView) findViewById(Utils.getfindId(this, "agreement_title"));
        TextView text = (TextView) findViewById(Utils.getfindId(this, "agreement_text"));
        title.setText(getString(getStringId(isPolicy ? "privacy_policy_title" : "user_agreement_title")));
        text.setText(getString(getStringId(isPolicy ? "privacy_policy" : "user_agreement")));
        findViewById(Utils.getfindId(this, "agreement_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Gives 0 when no string resource of that name exists, and getString then throws.
     */
    private int getStringId(String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }
}
