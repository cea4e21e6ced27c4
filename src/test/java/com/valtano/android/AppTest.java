/*
 * Drives the whole app through FragmentController under Robolectric, clicking views as a user
 * would. A local guide API server serves the default catalog on the port named in the API URL
 * resource. Helpers follow each user action with settle, which waits for background tasks and runs
 * their results on the main looper, so an assertion right after a click sees the finished screen.
 * Every test that stops the server to provoke errors starts a fresh one before it ends, so
 * tearDown has one to stop.
 */
package com.valtano.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtano.android.BaseClass.Guide.GuidePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import guideapi.GuideApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's jobs, driven from FragmentController as a user would, against the guide API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private GuideApiServer server;
    private int port;
    private ActivityController<FragmentController> controller;
    private FragmentController activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(FragmentController.class).setup();
        activity = controller.get();
        // The API URL resource must carry an explicit port, because Uri.getPort returns -1 without
        // one.
        port = Uri.parse(activity.getString(R.string.VALTANO_API_URL)).getPort();
        startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reassigns the field, so tearDown stops whichever server was started last; a restarted server
     * reads the same catalog file.
     */
    private void startServer() throws Exception {
        server = new GuideApiServer(new File(GuideApiServer.DEFAULT_CATALOG), port);
    }

    /** Lets every started task finish and hands its result to the main thread. */
    static void settle() throws InterruptedException {
        // Runs two rounds because a result handled on the main thread can start another task.
        // Round one finishes the first task and delivers its result; round two catches the task
        // that result started.
        for (int round = 0; round < 2; round++) {
            // Runs the main-thread messages due within the next 100 ms, which includes results
            // posted by finished tasks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            CountDownLatch done = new CountDownLatch(1);
            // The serial executor runs tasks one at a time in order, so this latch counts down
            // only after every task queued before it has finished. The 20 second wait fails the
            // test on a hung request.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
        // A last idle delivers the results of the tasks that finished in round two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        view(id).performClick();
        settle();
    }

    private void home() throws InterruptedException {
        click(R.id.homeBtn);
        assertEquals(View.VISIBLE, view(R.id.menu_button).getVisibility());
    }

    private boolean menuShown() {
        return view(R.id.fragment_menu_container).isShown();
    }

    /**
     * Each row is built fresh from the adapter with no recycled view, so this reads what the
     * adapter would show at each position, whether or not the list is on screen.
     */
    private List<String> menuRows() {
        ListView list = (ListView) view(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText().toString());
        }
        return rows;
    }

    private void clickRow(int index) throws InterruptedException {
        ListView list = (ListView) view(android.R.id.list);
        // Position and id are both the index, and the item listener receives a null row view.
        list.performItemClick(null, index, index);
        settle();
    }

    private GridView grid() {
        return (GridView) view(R.id.guidListGridView);
    }

    private List<String> gridNames() {
        List<String> names = new ArrayList<String>();
        // The adapter is checked on every pass, so a grid with no adapter, as for a device without
        // guides, gives an empty list. Items are cast to GuidePreview, the type
        // GuideListAdapter.getItem returns.
        for (int i = 0; grid().getAdapter() != null && i < grid().getAdapter().getCount(); i++) {
            names.add(((GuidePreview) grid().getAdapter().getItem(i)).name);
        }
        return names;
    }

    private void openPreview(int index) throws InterruptedException {
        grid().performItemClick(null, index, index);
        settle();
    }

    private int backgroundOf(int id) {
        // The selected tab is marked by a plain colour background, so this expects a
        // ColorDrawable.
        return ((android.graphics.drawable.ColorDrawable) view(id).getBackground()).getColor();
    }

    private ShadowWebView webView() {
        return shadowOf((WebView) view(R.id.webView));
    }

    /**
     * Opening the menu from the list screen on the first tab shows the top selections, so row
     * picks one of them.
     */
    private void topSelection(int row) throws InterruptedException {
        home();
        click(R.id.menu_button);
        clickRow(row);
    }

    @Test
    public void startsOnHomeWithTheMenuBehind() {
        assertEquals("DES GUIDES GRATUITS \nOUTILS ET PIECES POUR REPARER.", text(R.id.homeSlogan));
        assertTrue(view(R.id.homeBtn).isShown());
        // The menu exists but stays hidden until the menu button is tapped; the image loader is
        // already configured at start-up.
        assertFalse(menuShown());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void homeButtonShowsTheGuideListWithTheFirstTabHighlighted() throws Exception {
        home();
        // The highlighted tab is grey and the others are black; tapping tab 4 moves the highlight
        // off tab 1.
        int grey = activity.getResources().getColor(R.color.grey_valtano);
        int black = activity.getResources().getColor(R.color.black);
        assertEquals(grey, backgroundOf(R.id.footer_tab1));
        assertEquals(black, backgroundOf(R.id.footer_tab2));
        click(R.id.footer_tab4);
        assertEquals(black, backgroundOf(R.id.footer_tab1));
        assertEquals(grey, backgroundOf(R.id.footer_tab4));
    }

    @Test
    public void aFailedMenuLoadToastsAndTheMenuButtonRetries() throws Exception {
        server.stop();
        home();
        assertEquals(activity.getString(R.string.errorFetchingMenu), ShadowToast.getTextOfLatestToast());
        startServer();
        click(R.id.menu_button); // reloads the guides menu
        click(R.id.menu_button); // reloads the top selection, which fills the menu
        click(R.id.menu_button);
        assertTrue(menuShown());
        assertEquals(Arrays.asList("Smartphones", "Tablettes", "Consoles"), menuRows());
    }

    @Test
    public void aTopSelectionFillsTheGridAndClosesTheMenu() throws Exception {
        home();
        click(R.id.menu_button);
        assertTrue(menuShown());
        // Top selections have a single level, so the menu back button is gone there.
        assertEquals(activity.getString(R.string.selection), text(R.id.menuTitle));
        assertEquals(View.GONE, view(R.id.menuBackButton).getVisibility());
        assertEquals(Arrays.asList("Smartphones", "Tablettes", "Consoles"), menuRows());
        clickRow(0);
        assertFalse(menuShown());
        // The grid holds the chosen selection's previews, most viewed first, which is a different
        // order from the device listing in the guides menu.
        assertEquals(Arrays.asList("Changer la batterie", "Remplacement de l'\u00e9cran"), gridNames());
    }

    @Test
    public void theGuidesMenuDrillsDownAndBackUp() throws Exception {
        home();
        // Tab 2 is the guides menu, whose back button stays visible even at the family level.
        click(R.id.footer_tab2);
        click(R.id.menu_button);
        assertEquals(Arrays.asList("Smartphones", "Tablettes", "Consoles"), menuRows());
        assertEquals(View.VISIBLE, view(R.id.menuBackButton).getVisibility());
        clickRow(0);
        assertEquals(Arrays.asList("Norvik", "Kaleo"), menuRows());
        assertEquals(activity.getString(R.string.brands), text(R.id.menuTitle));
        clickRow(0);
        assertEquals(Arrays.asList("S\u00e9rie N", "S\u00e9rie Z"), menuRows());
        // Picking a brand also shows its presentation in the web view.
        assertTrue(view(R.id.webView).isShown());
        assertTrue(webView().getLastLoadDataWithBaseURL().data.contains("Norvik fabrique"));
        clickRow(0);
        assertEquals(activity.getString(R.string.devices), text(R.id.menuTitle));
        assertEquals(Arrays.asList("Norvik N5", "Norvik N7"), menuRows());

        // A device with guides: its previews in the grid, and the three buttons
        clickRow(0);
        // A device with guides closes the menu, and the three misc buttons then switch between its
        // specification, its guide grid and its identification.
        assertFalse(menuShown());
        assertEquals(Arrays.asList("Remplacement de l'\u00e9cran", "Changer la batterie"), gridNames());
        click(R.id.miscBtn3);
        assertTrue(webView().getLastLoadDataWithBaseURL().data.contains("2600 mAh"));
        click(R.id.miscBtn1);
        assertTrue(grid().isShown());
        click(R.id.miscBtn2);
        assertTrue(webView().getLastLoadDataWithBaseURL().data.contains("N5-A grav\u00e9"));

        // A device without guides shows its presentation and identification
        clickRow(1);
        // With no guides the grid loses its adapter, and the web view shows a no-guide notice
        // along with the identification.
        assertNull(grid().getAdapter());
        String page = webView().getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("pas encore de guide") && page.contains("Mod\u00e8le N7-B"));

        click(R.id.menuBackButton);
        assertEquals(Arrays.asList("S\u00e9rie N", "S\u00e9rie Z"), menuRows());
        click(R.id.menuBackButton);
        assertEquals(Arrays.asList("Norvik", "Kaleo"), menuRows());
        // A brand with a single range goes straight to its devices, and back to the brands
        clickRow(1);
        assertEquals(Arrays.asList("Kaleo One"), menuRows());
        click(R.id.menuBackButton);
        assertEquals(Arrays.asList("Norvik", "Kaleo"), menuRows());
        click(R.id.menuBackButton);
        assertEquals(activity.getString(R.string.families), text(R.id.menuTitle));
        // The third family has no products, so picking it shows a toast instead of drilling down.
        clickRow(2);
        assertEquals("Pas de produits disponibles", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuideOpensOnItsCoverThenItsSteps() throws Exception {
        topSelection(0);
        openPreview(1);
        assertEquals("Remplacement de l'\u00e9cran", text(R.id.guideTitle));
        assertEquals("45 min", text(R.id.necessaryTime));
        LinearLayout stars = (LinearLayout) view(R.id.starsContainer);
        // Five stars are shown, filled up to the difficulty. With difficulty 3, stars 0 to 2 are
        // filled and stars 3 to 4 are empty, so indexes 2 and 3 check the boundary.
        assertEquals(5, stars.getChildCount());
        assertEquals(R.drawable.star_filled, shadowOf(((ImageView) stars.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_empty, shadowOf(((ImageView) stars.getChildAt(3)).getDrawable()).getCreatedFromResId());
        View kit = ((LinearLayout) view(R.id.kitsContainer)).getChildAt(0);
        assertEquals("Kit \u00e9cran N5", ((TextView) kit.findViewById(R.id.productTitle)).getText().toString());
        assertEquals("39.9 \u20ac", ((TextView) kit.findViewById(R.id.productPrice)).getText().toString());
        // Tapping a kit opens its store link through an ACTION_VIEW intent, which Robolectric
        // records instead of launching.
        kit.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8647/store#kit-n5", intent.getDataString());

        // The first step, beside the cover
        assertEquals("Etape 1 / 3", text(R.id.guideStepTitle));
        LinearLayout thumbs = (LinearLayout) view(R.id.guideStepThumbContainer);
        // The first step carries two images, one thumbnail each; tapping the second makes it the
        // main image and tags the main view with its HD address.
        assertEquals(2, thumbs.getChildCount());
        thumbs.getChildAt(1).performClick();
        assertEquals("http://localhost:8647/images/step-2.png", view(R.id.guideStepMainThumb).getTag());
        // Tapping the main image opens it full screen, and tapping the full-screen view closes it
        // again.
        click(R.id.guideStepMainThumb);
        assertEquals(View.VISIBLE, view(R.id.fullScreenThumb).getVisibility());
        click(R.id.fullScreenThumb);
        assertEquals(View.GONE, view(R.id.fullScreenThumb).getVisibility());

        // A guide with no product shows the "no product" cell
        click(R.id.guideBackBtn);
        openPreview(0);
        // Preview 0 of this selection has no parts list, so the parts container holds a single
        // no-product cell.
        assertEquals("Aucun produit", ((TextView) ((LinearLayout) view(R.id.partsContainer)).getChildAt(0)).getText().toString());
        // Its step image has no HD copy: full screen keeps the image shown
        ((ImageView) view(R.id.guideStepMainThumb)).setImageResource(R.drawable.star_filled);
        // The main image is given a drawable first, so the check shows that full screen reuses the
        // shown image when there is no HD address to load.
        click(R.id.guideStepMainThumb);
        assertNotNull(((ImageView) view(R.id.fullScreenThumb)).getDrawable());

        // Another selection picked while a guide loads: the tapped guide still opens
        click(R.id.guideBackBtn);
        // The guide tap is not settled before another selection is picked, so both loads are in
        // flight together.
        grid().performItemClick(null, 1, 1);
        clickRow(1);
        assertEquals("Remplacement de l'\u00e9cran", text(R.id.guideTitle));

        click(R.id.guideBackBtn);
        server.stop();
        openPreview(0);
        // With the server stopped the guide fetch fails and shows a toast; the server then
        // restarts for tearDown.
        assertEquals(activity.getString(R.string.errorFetchingGuide), ShadowToast.getTextOfLatestToast());
        startServer();
    }

    @Test
    public void aFavouriteIsSavedOpensOfflineAndIsRemoved() throws Exception {
        topSelection(0);
        openPreview(1);
        // This is the file a save is expected to write in app-private storage, and its name
        // carries the guide's title.
        File saved = activity.getFileStreamPath("101#_Remplacement de l'\u00e9cran.dat");
        click(R.id.addToFavBtn);
        assertEquals(activity.getString(R.string.succesfullySavedGuide), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.exists());
        // After saving, the button shows the saved icon, and a second save is refused with a
        // toast.
        assertEquals(R.drawable.fav_btn, shadowOf(((ImageView) view(R.id.addToFavBtn)).getDrawable()).getCreatedFromResId());
        click(R.id.addToFavBtn);
        assertEquals(activity.getString(R.string.alreadyInFavs), ShadowToast.getTextOfLatestToast());

        click(R.id.guideBackBtn);
        click(R.id.footer_tab4);
        assertEquals(Arrays.asList("Remplacement de l'\u00e9cran"), gridNames());
        server.stop();
        // With the server stopped, the favourite still opens from its saved file, cover and first
        // step included.
        openPreview(0);
        assertEquals("Remplacement de l'\u00e9cran", text(R.id.guideTitle));
        assertEquals("Etape 1 / 3", text(R.id.guideStepTitle));

        click(R.id.guideBackBtn);
        click(R.id.footer_tab4);
        // A long press on the favourite asks for confirmation; the positive button deletes the
        // file and empties the grid.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Guide supprim\u00e9", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
        assertEquals(0, grid().getAdapter().getCount());
        startServer();

        // A guide whose name holds a slash
        click(R.id.footer_tab1);
        // Row 1 of the top selections leads to a guide whose title holds a slash, which a file
        // name cannot contain, and the save must still succeed.
        click(R.id.menu_button);
        clickRow(1);
        openPreview(0);
        click(R.id.addToFavBtn);
        assertEquals(activity.getString(R.string.succesfullySavedGuide), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSparePartsTabBrowsesTheStore() throws Exception {
        home();
        click(R.id.footer_tab3);
        assertTrue(view(R.id.webView).isShown());
        // The spare parts tab loads the store address resource straight into the web view.
        assertEquals(activity.getString(R.string.storeUrl), webView().getLastLoadedUrl());
        // The user follows a link in the store, then steps back and forward
        String link = "http://localhost:8647/store#kit-n5";
        // The shadow web view does not navigate, so the history is pushed by hand: the store page,
        // then the link.
        webView().pushEntryToHistory(activity.getString(R.string.storeUrl));
        webView().pushEntryToHistory(link);
        // On this tab the misc buttons act on the web view: reload, back and forward.
        click(R.id.miscBtn1);
        assertEquals(1, webView().getReloadInvocations());
        click(R.id.miscBtn2);
        assertEquals(activity.getString(R.string.storeUrl), ((WebView) view(R.id.webView)).getUrl());
        click(R.id.miscBtn3);
        assertEquals(link, ((WebView) view(R.id.webView)).getUrl());
    }

    @Test
    public void backGoesFromGuideToListToHomeThenAsksBeforeLeaving() throws Exception {
        topSelection(0);
        openPreview(0);
        // Back from a guide removes the guide screen and returns to the previews list, which still
        // holds both previews.
        activity.onBackPressed();
        settle();
        assertNull(view(R.id.guideTitle));
        assertEquals(2, gridNames().size());
        activity.onBackPressed();
        settle();
        assertTrue(view(R.id.homeSlogan).isShown());
        activity.onBackPressed();
        // Back on home does not finish at once; it opens a dialog whose positive button finishes
        // the activity.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheTabMenusAndPreviews() throws Exception {
        home();
        click(R.id.footer_tab2);
        // With tab 2 selected, four first-row picks go through family, brand, gamme and device,
        // leaving the grid filled with that device's guides.
        clickRow(0);
        clickRow(0);
        clickRow(0);
        clickRow(0);
        // recreate rebuilds the activity, so the field must be refreshed and every later view
        // lookup goes to the new one.
        controller.recreate();
        activity = controller.get();
        settle();
        int grey = activity.getResources().getColor(R.color.grey_valtano);
        // The selected tab, the grid, the device behind the misc buttons and the menu level all
        // survive recreation.
        assertEquals(grey, backgroundOf(R.id.footer_tab2));
        assertEquals(Arrays.asList("Remplacement de l'\u00e9cran", "Changer la batterie"), gridNames());
        click(R.id.miscBtn3);
        assertTrue(webView().getLastLoadDataWithBaseURL().data.contains("2600 mAh"));
        click(R.id.menu_button);
        assertTrue(menuShown());
        assertEquals(Arrays.asList("Smartphones", "Tablettes", "Consoles"), menuRows());
        // The restored list is the one a guide saves to and returns to
        openPreview(0);
        // Saving and going back after recreation shows the same two previews, so the guide screen
        // works with the restored list.
        click(R.id.addToFavBtn);
        assertEquals(activity.getString(R.string.succesfullySavedGuide), ShadowToast.getTextOfLatestToast());
        click(R.id.guideBackBtn);
        assertEquals(Arrays.asList("Remplacement de l'\u00e9cran", "Changer la batterie"), gridNames());

        // Recreated on home, the menu left behind takes a tap on back
        activity.onBackPressed();
        settle();
        // The activity is recreated while home is shown, and the later tap on the menu back button
        // must leave home on screen.
        controller.recreate();
        activity = controller.get();
        settle();
        click(R.id.menuBackButton);
        assertTrue(view(R.id.homeSlogan).isShown());
    }
}
