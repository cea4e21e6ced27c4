package com.valtano.android;

import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import guideapi.GuideApiServer;

/**
 * Starts the app the way its host would: the guide API stand-in with a catalog (-Dcatalog=FILE,
 * default stubs/api/catalog.json), then FragmentController under Robolectric. Prints the first
 * screen. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.VALTANO_API_URL)).getPort();
        File catalog = new File(System.getProperty("catalog", GuideApiServer.DEFAULT_CATALOG));
        GuideApiServer server = new GuideApiServer(catalog, port);
        System.out.println("Guide API stand-in on port " + port + " with " + catalog);
        FragmentController activity = Robolectric.buildActivity(FragmentController.class).setup().get();
        System.out.println("First screen (" + activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT").getClass().getSimpleName() + "):");
        System.out.println("  slogan: " + ((TextView) activity.findViewById(R.id.homeSlogan)).getText());
        System.out.println("  button: home (" + (activity.findViewById(R.id.homeBtn).isShown() ? "shown" : "hidden") + ")");
        server.stop();
    }
}
