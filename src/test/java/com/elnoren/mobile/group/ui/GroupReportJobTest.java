package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.group.GroupJobs.laidOutRow;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.common.AlbumItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import app.group.GroupJobs;
import standin.server.StandinServer;

/**
 * The report screen (opened as the page's report protocol opens it) lists the report types and marks the upload as
 * required. A group chat's report, with a reason and a picture, is kept on the server and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupReportJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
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

        String[] types = screen.getResources().getStringArray(R.array.type_report);
        LinearLayout typeRows = screen.findViewById(R.id.llReportType);
        await(() -> laidOutRow(typeRows, types[0]) != null);
        for (String type : types) {
            assertNotNull(type, laidOutRow(typeRows, type));
        }
        String tip = ((TextView) screen.findViewById(R.id.tvImgUploadTip)).getText().toString();
        assertTrue(tip, tip.contains("*"));
    }

    @Test
    public void groupChatReportIsKept() throws Exception {
        Bundle args = new Bundle(); // as ConversationGroupDetailActivity.onReportClick builds it
        args.putString("uid", "7");
        args.putString("puid", "7");
        args.putString("type", "groupChat");
        args.putString("sourceIdstr", "g5");
        args.putString("sourceContent", "{\"name\":\"Reading club\"}");
        GroupReportActivity screen = Robolectric.buildActivity(GroupReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupReportActivity.class).putExtra("args", args)).setup().get();
        String reason = screen.getResources().getStringArray(R.array.type_report)[0];
        LinearLayout typeRows = screen.findViewById(R.id.llReportType);
        await(() -> laidOutRow(typeRows, reason) != null);
        laidOutRow(typeRows, reason).performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumItem item = new AlbumItem();
        item.setMediaPath(picture.getPath());
        ArrayList<AlbumItem> chosen = new ArrayList<>();
        chosen.add(item);
        screen.onActivityResult(GroupReportActivity.REQUEST_ALBUM, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", chosen)); // as the album returns

        screen.toolbar.getRightAction().performClick();
        await(screen::isFinishing);
        assertEquals(View.GONE, screen.loadingView.getVisibility());
        Map<String, Object> report = StandinServer.store().table("groupReports").all().get(0);
        assertEquals("g5", report.get("sourceIdstr"));
        assertEquals(1L, report.get("files"));
    }
}
