package com.valtano.android;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import guideapi.GuideApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private GuideApiServer server;
    private ActivityController<FragmentController> controller;
    private FragmentController activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(FragmentController.class).setup();
        activity = controller.get();
        int port = Uri.parse(activity.getString(R.string.VALTANO_API_URL)).getPort();
        server = new GuideApiServer(new File(GuideApiServer.DEFAULT_CATALOG), port);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startsOnHomeAndOpensTheGuideList() throws Exception {
        assertEquals("DES GUIDES GRATUITS \nOUTILS ET PIECES POUR REPARER.", ((TextView) view(R.id.homeSlogan)).getText().toString());
        view(R.id.homeBtn).performClick();
        shadowOf(getMainLooper()).idle();
        waitFor(() -> view(R.id.menu_button) != null && view(R.id.menu_button).getVisibility() == View.VISIBLE);
    }
}
