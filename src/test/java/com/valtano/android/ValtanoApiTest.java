/*
 * Calls the guide API client directly and through its AsyncTask wrappers against a local server
 * loaded with the default catalog. It checks the parsed menu tree, top selections, previews and
 * guides, and that each failure gives null from the client and onError from a task. All delegates
 * append to one outcomes list, so the final assert also checks the order in which callbacks
 * arrived.
 */
package com.valtano.android;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.valtano.android.BaseClass.Guide.Guide;
import com.valtano.android.BaseClass.Guide.GuidePreview;
import com.valtano.android.BaseClass.Guide.Step.GuideStep;
import com.valtano.android.BaseClass.Menu.BaseMenuElement;
import com.valtano.android.BaseClass.Menu.BrandMenuElement;
import com.valtano.android.BaseClass.Menu.FamilyMenuElement;
import com.valtano.android.BaseClass.Menu.TopSelectionMenuElement;
import com.valtano.android.BaseClass.interfaces.GetGuideTaskCallBackResultDelegate;
import com.valtano.android.BaseClass.interfaces.GetMenuTaskCallBackResultDelegate;
import com.valtano.android.BaseClass.interfaces.GetPreviewsTaskCallBackResultDelegate;
import com.valtano.android.BaseClass.interfaces.GetTopMenuTaskCallBackResultDelegate;
import com.valtano.android.BaseClass.tasks.GetGuideTask;
import com.valtano.android.BaseClass.tasks.GetMenuTask;
import com.valtano.android.BaseClass.tasks.GetPreviewsTask;
import com.valtano.android.BaseClass.tasks.GetTopSelectionMenuTask;
import com.valtano.android.BaseClass.tasks.ValtanoApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import guideapi.GuideApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The guide API client and its tasks against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ValtanoApiTest {
    private GuideApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the delegates in callback order.
     */
    private final List<String> outcomes = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        int port = Uri.parse(context.getString(R.string.VALTANO_API_URL)).getPort();
        // The server listens on the port in the API URL resource, so client calls reach it
        // unchanged.
        server = new GuideApiServer(new File(GuideApiServer.DEFAULT_CATALOG), port);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMenuTreeComesBackParsed() {
        List<FamilyMenuElement> families = ValtanoApi.getMenuTree(context);
        // There are three families; under the first, brands hold gammes, and gammes hold devices
        // with their specification HTML.
        assertEquals(3, families.size());
        BrandMenuElement norvik = families.get(0).brands.get(0);
        assertEquals("S\u00e9rie Z", norvik.gammes.get(1).libelle);
        assertEquals("<p>\u00c9cran 5 pouces, batterie 2600 mAh.</p>", norvik.gammes.get(0).devices.get(0).specification);
        // A brand with devices and no ranges gets one range named after it
        BrandMenuElement kaleo = families.get(0).brands.get(1);
        assertEquals(1, kaleo.gammes.size());
        assertEquals("Kaleo", kaleo.gammes.get(0).libelle);
        assertEquals("d4", kaleo.gammes.get(0).devices.get(0).elementId);
        // An element read back from a Parcel keeps its id, title and presentation
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(kaleo, 0);
        // Rewinding to position 0 is needed before reading, because writing leaves the position at
        // the end.
        parcel.setDataPosition(0);
        // Read back through the base type; readParcelable rebuilds the class that was written.
        BaseMenuElement back = parcel.readParcelable(BaseMenuElement.class.getClassLoader());
        assertEquals(Arrays.asList("b2", "Kaleo", kaleo.presentation), Arrays.asList(back.elementId, back.libelle, back.presentation));
        parcel.recycle();
    }

    @Test
    public void topSelectionsListEachFamilysMostViewedGuidesFirst() {
        List<TopSelectionMenuElement> top = ValtanoApi.getTopSelectionMenuTree(context);
        assertEquals("Smartphones", top.get(0).getMenuElementTitle());
        // Previews sort by view count, highest first: 2310 comes before 1520.
        assertEquals(2310, top.get(0).guidesPreviews.get(0).nbViews);
        assertEquals(1520, top.get(0).guidesPreviews.get(1).nbViews);
        // The third family has no products, so its top selection is empty rather than null.
        assertEquals(0, top.get(2).guidesPreviews.size());
    }

    @Test
    public void aDevicesPreviewsAndAGuidesPagesComeBackParsed() {
        List<GuidePreview> previews = ValtanoApi.getGuidesPreviewsForDeviceId(context, "d1");
        GuidePreview screen = previews.get(0);
        // Difficulty 3 and duration 45 are the numbers the guide screen shows as stars and
        // minutes.
        assertEquals(3, screen.difficulty);
        assertEquals(45, screen.duration);
        assertEquals(39.9f, screen.kits.get(0).productPrice, 0.001f);
        // A guide without parts gives null, not an empty list.
        assertNull(previews.get(1).parts);
        // A device with no guides gives an empty list, while a failure gives null, as the next
        // test checks.
        assertEquals(0, ValtanoApi.getGuidesPreviewsForDeviceId(context, "d2").size());

        Guide guide = ValtanoApi.fetchGuideFromPreview(context, screen);
        assertEquals("Changez l'\u00e9cran fissur\u00e9 de votre N5.", guide.guideCover.pageTextHtml);
        assertEquals(3, guide.guideSteps.size());
        GuideStep first = guide.guideSteps.get(0);
        // Step numbers start at 1.
        assertEquals(1, first.pageNum);
        assertEquals(2, first.pageImagesUrl.size());
        // Each image is a map of sizes; its HD entry holds the full address, and a step image
        // without one gives null.
        assertEquals("http://localhost:8647/images/step-2.png", first.pageImagesUrl.get(1).get("HD"));
        assertNull(guide.guideSteps.get(1).pageImagesUrl.get(0).get("HD"));
    }

    /**
     * Shared by both previews tasks below, so its outcome appears twice in the order.
     */
    private final GetPreviewsTaskCallBackResultDelegate previewsDelegate = new GetPreviewsTaskCallBackResultDelegate() {
        public void onSuccess(List<GuidePreview> previews) { outcomes.add("previews"); }
        public void onError() { outcomes.add("previews error"); }
    };

    @Test
    public void failuresGiveNullAndReachOnError() throws Exception {
        // The server answers a status other than "ok"
        assertNull(ValtanoApi.getGuidesPreviewsForDeviceId(context, "nope"));
        new GetPreviewsTask(context, previewsDelegate).execute("nope");
        // The server answers an HTTP error
        assertNull(ValtanoApi.getGuidePreviewListAtEndpointWithParam(context, context.getString(R.string.VALTANO_API_GUIDES_PREVIEWS), null));
        new GetPreviewsTask(context, previewsDelegate).execute((String) null);
        // A real preview with its guide id replaced, so the guide request names a guide the server
        // does not have.
        GuidePreview unknown = ValtanoApi.getGuidesPreviewsForDeviceId(context, "d1").get(0);
        unknown.guideId = "999";
        new GetGuideTask(context, new GetGuideTaskCallBackResultDelegate() {
            public void onSuccess(Guide guide) { outcomes.add("guide"); }
            public void onError() { outcomes.add("guide error"); }
        }).execute(unknown);
        // Runs the three tasks to completion while the server is still up, before it is stopped.
        AppTest.settle();
        // The server is gone
        server.stop();
        // Tasks started with execute run one at a time in submission order, which fixes the order
        // of outcomes.
        new GetMenuTask(context, new GetMenuTaskCallBackResultDelegate() {
            public void onSuccess(List<FamilyMenuElement> menu) { outcomes.add("menu"); }
            public void onError() { outcomes.add("menu error"); }
        }).execute();
        new GetTopSelectionMenuTask(context, new GetTopMenuTaskCallBackResultDelegate() {
            public void onSuccess(List<TopSelectionMenuElement> menu) { outcomes.add("top"); }
            public void onError() { outcomes.add("top error"); }
        }).execute();
        AppTest.settle();
        assertEquals(Arrays.asList("previews error", "previews error", "guide error", "menu error", "top error"), outcomes);
    }
}
