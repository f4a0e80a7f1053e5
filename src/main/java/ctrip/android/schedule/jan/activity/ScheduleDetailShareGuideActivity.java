/*
 * Shows the share guide layout over the screen, and its close button finishes the activity.
 */
package ctrip.android.schedule.jan.activity;

import android.os.Bundle;
import android.view.View;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.R;

/**
 * A one-off guide over the schedule's details: how to share them. Its button closes it.
 */
public class ScheduleDetailShareGuideActivity extends CtripBaseActivityV2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_detail_share_guide);
        findViewById(R.id.share_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes without setting a result, which returns the user to the
                // screen below.
                finish();
            }
        });
    }
}
