package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.group.GroupJobs;

/** J14: the report screen (opened as the page's report protocol opens it) lists the report types and marks the upload as required. */
@RunWith(RobolectricTestRunner.class)
public class GroupReportJobTest {

    @Before
    public void fresh() {
        // Called before the single test, as in the other classes.
        GroupJobs.freshProgramWithAccount7();
    }

    @Test
    public void reportTypesAreListed() throws Exception {
        Bundle args = new Bundle(); // as GroupReportProtocol.openGroupReport builds it
        args.putString("uid", "7");
        args.putString("puid", "7");
        args.putString("type", "circle");
        args.putLong("sourceId", 5);
        GroupReportActivity screen = Robolectric.buildActivity(GroupReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupReportActivity.class).putExtra("args", args)).setup().get();

        // The expected rows come from the app's own resources, so the test follows whatever the
        // array holds; an empty array would make types[0] throw.
        String[] types = screen.getResources().getStringArray(R.array.type_report);
        LinearLayout typeRows = screen.findViewById(R.id.llReportType);
        // Only the first type is awaited; once it is laid out, the rows are built and the others
        // are checked directly.
        await(() -> laidOutRow(typeRows, types[0]) != null);
        for (String type : types) {
            // The type string is the failure message, so a missing row names itself.
            assertNotNull(type, laidOutRow(typeRows, type));
        }
        String tip = ((TextView) screen.findViewById(R.id.tvImgUploadTip)).getText().toString();
        // The tip text is also the failure message, so a failure shows what the tip said.
        assertTrue(tip, tip.contains("*"));
    }
}
