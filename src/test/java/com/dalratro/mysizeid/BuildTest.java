package com.dalratro.mysizeid;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The resources of the R classes the source keeps resolve by their pinned ids. */
public class BuildTest extends AppTestCase {

    @Test
    public void calibrationLayoutInflatesByItsPinnedId() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        View layout = LayoutInflater.from(activity).inflate(com.dalratro.basesdk.R.layout.activity_calibration, null);
        assertNotNull(layout.findViewById(com.dalratro.basesdk.R.id.close_btn));
    }
}
