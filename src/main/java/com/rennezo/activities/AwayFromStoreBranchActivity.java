/*
 * Shows a screen with a refresh button and a cancel link. Refresh starts SplashActivity again and
 * closes this task's activities, while cancel only closes them.
 */
package com.rennezo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rennezo.R;
import com.rennezo.custom_widgets.CustomButton;
import com.rennezo.custom_widgets.CustomTextView;

public class AwayFromStoreBranchActivity extends AppCompatActivity implements View.OnClickListener {

    Activity activity = this;
    CustomButton btn_refresh;
    CustomTextView txt_cancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_away_from_store_branch);
        initViews();
    }

    private void initViews() {
        btn_refresh = (CustomButton) findViewById(R.id.btn_refresh);
        txt_cancel = (CustomTextView) findViewById(R.id.txt_cancel);
        btn_refresh.setOnClickListener(this);
        txt_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields set in initViews, so onClick relies on
        // initViews having run during onCreate.
        if (view == btn_refresh) {
            startActivity(new Intent(activity,SplashActivity.class));
            // Calling finishAffinity after startActivity removes this screen and the activities
            // below it that share its affinity, so pressing back from the new screen does not
            // return here.
            finishAffinity();
        } else if (view == txt_cancel) {
            finishAffinity();
        }
    }
}
