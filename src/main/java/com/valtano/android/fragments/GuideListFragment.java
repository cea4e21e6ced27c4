/*
 * Shows a four-tab guide browser built from a preview grid, a WebView for HTML presentations and a
 * remote store page, and a footer fragment that switches tabs. Footer picks go through
 * userDidSelectFooterTab to one configure method per tab; the first two tabs start asynchronous
 * menu tasks and push their results into the activity's sliding menu. Picks made in that menu come
 * back through userDidClickOnMenuElement, which fills the grid directly or through a previews
 * task. Tapping a preview opens a guide from disk or through a fetch task, then asks the activity
 * to swap content. Favorites are one serialized list in a private file, read when the view is
 * created and rewritten on each add or delete.
 */
package com.valtano.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valtano.android.BaseClass.Guide.Guide;
import com.valtano.android.BaseClass.Guide.GuidePreview;
import com.valtano.android.BaseClass.Menu.BaseMenuElement;
import com.valtano.android.BaseClass.Menu.DeviceMenuElement;
import com.valtano.android.BaseClass.Menu.FamilyMenuElement;
import com.valtano.android.BaseClass.Menu.TopSelectionMenuElement;
import com.valtano.android.BaseClass.adapters.GuideListAdapter;
import com.valtano.android.BaseClass.interfaces.DisplayableAsMenuElements;
import com.valtano.android.BaseClass.interfaces.FooterInteractionDelegate;
import com.valtano.android.BaseClass.interfaces.GetGuideTaskCallBackResultDelegate;
import com.valtano.android.BaseClass.interfaces.GetMenuTaskCallBackResultDelegate;
import com.valtano.android.BaseClass.interfaces.GetPreviewsTaskCallBackResultDelegate;
import com.valtano.android.BaseClass.interfaces.GetTopMenuTaskCallBackResultDelegate;
import com.valtano.android.BaseClass.interfaces.MenuElementInteractionDelegate;
import com.valtano.android.BaseClass.interfaces.OnClickBackListener;
import com.valtano.android.BaseClass.interfaces.OnSaveGuideAsFavDelegate;
import com.valtano.android.BaseClass.interfaces.PageFragmentModel;
import com.valtano.android.BaseClass.tasks.GetGuideTask;
import com.valtano.android.BaseClass.tasks.GetMenuTask;
import com.valtano.android.BaseClass.tasks.GetPreviewsTask;
import com.valtano.android.BaseClass.tasks.GetTopSelectionMenuTask;
import com.valtano.android.FragmentController;
import com.valtano.android.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the footer, menu, save-as-favorite and back delegate interfaces, so events raised by
 * the footer fragment, the sliding menu and the activity all arrive at this one instance.
 */
public class GuideListFragment extends Fragment implements PageFragmentModel, FooterInteractionDelegate, MenuElementInteractionDelegate, OnSaveGuideAsFavDelegate, OnClickBackListener {

    private static final String TAG = "GuideListFragment";
    /**
     * Bundle keys used as matching pairs: onSaveInstanceState writes each key and
     * restoreViewStateIfAny reads the same key back.
     */
    private static final String kBUNDLE_TOP_GUIDES_MENU_IS_LOADED = "topGuidesMenuIsLoaded";
    private static final String kBUNDLE_ALL_GUIDES_MENU_IS_LOADED = "allGuidesMenuIsLoaded";
    private static final String kBUNDLE_ALL_GUIDES_MENU = "allGuidesMenu";
    private static final String kBUNDLE_TOP_GUIDES_MENU = "topGuidesMenu";
    private static final String kBUNDLE_CURRENT_MENU_ELEMENT = "displayedMenuElement";
    private static final String kBUNDLE_DISPLAYED_GUIDE_PREVIEW = "displayedGuidePreviews";
    private static final String kBUNDLE_CURRENT_TAB = "currentTab";
    /**
     * Name of the favorites file in app-private storage, opened through the activity's
     * openFileOutput and openFileInput.
     */
    private static final String kDISK_FAVS_FILENAME = "favoriteGuides.dat";
    /**
     * Static, so it is shared by every instance in the process. The first configureViewForTop call
     * leaves the menu button's visibility as it is, and every later call shows it.
     */
    static boolean firstLaunch = true;
    // Inner views
    private TextView menuTitle;
    private ImageView menuButton;
    private GridView gridView;
    private ProgressBar menuLoader;
    private RelativeLayout previewLoader;
    // Other views
    private RelativeLayout guideListContainer;
    private WebView webView;
    private ImageView miscBtn1, miscBtn2, miscBtn3, choseGuideButton;
    private FooterFragment footerFragment;
    // Fields
    private List<? extends DisplayableAsMenuElements> allGuidesMenu, topGuidesMenu;
    /**
     * Starts on tab 1. It is saved as its ordinal and read by the misc buttons and the menu button
     * to decide what a click does.
     */
    private FooterFragment.FooterSelectedTabNumber beingDisplayedTab = FooterFragment.FooterSelectedTabNumber.footerSelectedTabNumber1;
    private FragmentController fragmentController;
    /**
     * Set by device, brand and range picks in the sliding menu. It is cleared when the guides tab
     * is entered and when a top-selection pick is made, and the presentation and specification
     * buttons read it.
     */
    private BaseMenuElement displayedMenuElement;
    /**
     * The list behind the grid's current adapter. Click positions index into it, so it must stay
     * in step with whatever the grid shows.
     */
    private List<GuidePreview> displayedGuidePreviews;
    /**
     * In-memory favorites. This is also the list the favorites tab puts in the grid, which is why
     * long-click positions on that tab index straight into it.
     */
    private List<GuidePreview> savedAsFavGuidesPreviews;
    /**
     * Set to true only in the menu tasks' success callbacks. While false, loading is retried. Once
     * true, the stored list is pushed to the sliding menu again instead of being fetched.
     */
    boolean guideMenuIsLoaded = false, topGuideMenuIsLoaded = false;

    public GuideListFragment() {
    }

    public static GuideListFragment newInstance() {
        return new GuideListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, so fields such as the menus, the favorites
        // list and the flags keep their values. onAttach points the instance at the new activity.
        setRetainInstance(true);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both menu lists, the current element, both loaded flags and the shown previews are
        // written here so a recreated view can rebuild without new fetches.
        savedInstanceState.putParcelableArrayList(kBUNDLE_ALL_GUIDES_MENU, (ArrayList<? extends Parcelable>) allGuidesMenu);
        savedInstanceState.putParcelableArrayList(kBUNDLE_TOP_GUIDES_MENU, (ArrayList<? extends Parcelable>) topGuidesMenu);
        savedInstanceState.putParcelable(kBUNDLE_CURRENT_MENU_ELEMENT, displayedMenuElement);
        savedInstanceState.putBoolean(kBUNDLE_ALL_GUIDES_MENU_IS_LOADED, guideMenuIsLoaded);
        savedInstanceState.putBoolean(kBUNDLE_TOP_GUIDES_MENU_IS_LOADED, topGuideMenuIsLoaded);
        savedInstanceState.putParcelableArrayList(kBUNDLE_DISPLAYED_GUIDE_PREVIEW, (ArrayList<? extends Parcelable>) displayedGuidePreviews);
        // The tab is stored by enum ordinal and read back with values()[ordinal], so the order of
        // FooterSelectedTabNumber constants must not change.
        savedInstanceState.putInt(kBUNDLE_CURRENT_TAB, beingDisplayedTab.ordinal());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_guides_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // fetchViews must run first because every later step dereferences the view fields.
        // Restoring runs before appendFooter so the footer is created with the restored tab
        // already selected.
        fetchViews();
        customizeViews();
        setListeners();
        restoreViewStateIfAny(savedInstanceState);

        appendFooter();

        // getFavFromDisk returns null when the file is missing or unreadable, and that case
        // becomes an empty list so later add and remove calls have a list to work on.
        savedAsFavGuidesPreviews = getFavFromDisk();
        if (savedAsFavGuidesPreviews == null) {
            savedAsFavGuidesPreviews = new ArrayList<GuidePreview>();
            Log.i(TAG, "Empty fav file, instantiating array");
        }
        Log.i(TAG, "Read " + savedAsFavGuidesPreviews.size() + " favorites from disk");

    }

    /**
     * Two paths are taken. With a bundle, the menus, flags, tab, element and previews come from
     * it. Without one, menus are loaded or re-pushed, and the values still held by a retained
     * instance are kept.
     */
    private void restoreViewStateIfAny(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate savedInstanceState = " + savedInstanceState);
        if (savedInstanceState != null) {
            allGuidesMenu = savedInstanceState.getParcelableArrayList(kBUNDLE_ALL_GUIDES_MENU);
            topGuidesMenu = savedInstanceState.getParcelableArrayList(kBUNDLE_TOP_GUIDES_MENU);
            guideMenuIsLoaded = savedInstanceState.getBoolean(kBUNDLE_ALL_GUIDES_MENU_IS_LOADED);
            topGuideMenuIsLoaded = savedInstanceState.getBoolean(kBUNDLE_TOP_GUIDES_MENU_IS_LOADED);
            // The flags are restored before the tab is reselected, so the configure method
            // re-pushes already loaded menus instead of fetching them. The element is read only
            // afterwards, because configureViewForGuides clears displayedMenuElement.
            userDidSelectFooterTab(FooterFragment.FooterSelectedTabNumber.values()[savedInstanceState.getInt(kBUNDLE_CURRENT_TAB)]);
            displayedMenuElement = savedInstanceState.getParcelable(kBUNDLE_CURRENT_MENU_ELEMENT);
            Log.i(TAG, "Restoring displayedMenuElement " + displayedMenuElement);

            // If user was browsing the guides, we reset previous state based on saved bundle
            ArrayList<GuidePreview> previouslyDisplayedGuide = savedInstanceState.getParcelableArrayList(kBUNDLE_DISPLAYED_GUIDE_PREVIEW);
            if (previouslyDisplayedGuide != null)
                updateGridViewWithThumbs(previouslyDisplayedGuide);
        } else {
            // On this path each loader either starts its task or, if its flag is already true from
            // a retained instance, pushes the stored list straight to the sliding menu.
            loadGuideMenu();
            loadTopGuidesMenu();
            // The current element is copied aside because userDidSelectFooterTab clears
            // displayedMenuElement on the guides tab, and the copy is put back afterwards.
            BaseMenuElement tmpDisplayedMenuElement = null;
            if (displayedMenuElement != null)
                tmpDisplayedMenuElement = displayedMenuElement;

            userDidSelectFooterTab(beingDisplayedTab);
            // We restore previous state if any
            if (tmpDisplayedMenuElement != null)
                displayedMenuElement = tmpDisplayedMenuElement;
            // The grid was emptied by userDidSelectFooterTab, so the previews still held by the
            // retained instance are shown again.
            if (displayedGuidePreviews != null)
                updateGridViewWithThumbs(displayedGuidePreviews);
        }
    }

    public void fetchViews() {
        // getView is non-null here because this runs from onViewCreated, after onCreateView has
        // returned the inflated layout.
        menuTitle = (TextView) getView().findViewById(R.id.menu_title);
        menuButton = (ImageView) getView().findViewById(R.id.menu_button);
        gridView = (GridView) getView().findViewById(R.id.guidListGridView);
        menuLoader = (ProgressBar) getView().findViewById(R.id.menu_loader);
        previewLoader = (RelativeLayout) getView().findViewById(R.id.previewLoader);
        guideListContainer = (RelativeLayout) this.getView().findViewById(R.id.guideListContainer);
        webView = (WebView) this.getView().findViewById(R.id.webView);
        miscBtn1 = (ImageView) this.getView().findViewById(R.id.miscBtn1);
        miscBtn2 = (ImageView) this.getView().findViewById(R.id.miscBtn2);
        miscBtn3 = (ImageView) this.getView().findViewById(R.id.miscBtn3);
        choseGuideButton = (ImageView) this.getView().findViewById(R.id.choseGuideButton);
    }

    public void customizeViews() {
        menuTitle.setText(R.string.commonGuideTitle);
        // Built-in zoom and overview mode let wide HTML pages be pinched and fitted to the screen
        // width.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        choseGuideButton.setVisibility(View.VISIBLE);

        // On a retained instance whose guide menu is already loaded, the spinner is swapped for
        // the menu button right away, because no task will run to do it.
        if (guideMenuIsLoaded) {
            menuButton.setVisibility(View.VISIBLE);
            menuLoader.setVisibility(View.GONE);
        }
        // One-shot listener: at the first layout pass the grid's height is reduced by the footer's
        // height, and then the listener removes itself. For example, a 1200 px grid with a 150 px
        // footer is set to 1050 px.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int footerHeight = getView().findViewById(R.id.guidesListFooterContainer).getHeight();
                        gridView.getLayoutParams().height = gridView.getHeight() - footerHeight;

                        // removeGlobalOnLayoutListener is the API name before Jelly Bean, and
                        // removeOnGlobalLayoutListener is the name from API 16 on.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The view may already be gone when a layout pass arrives, so the footer lookup is
                // skipped in that case.
                if (getView() != null) {
                    int footerHeight = getView().findViewById(R.id.guidesListFooterContainer).getHeight();
                    // Both heights must exceed 10 px, so the WebView is not resized against a
                    // footer that has not been laid out yet. A pass with a 0 px footer changes
                    // nothing.
                    if (webView.getHeight() > 10 && footerHeight > 10) {
                        Log.i(TAG, "webViewHeight = " + webView.getHeight());
                        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                        layoutParams.height = webView.getHeight() - footerHeight;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            }
        });
    }

    public void setListeners() {
        // menuButton and choseGuideButton share one listener, so both open or retry the menu in
        // the same way.
        gridView.setOnItemClickListener(onClickOnGuidePreview);
        gridView.setOnItemLongClickListener(onItemLongClickListener);
        menuButton.setOnClickListener(onMenuBtnClickListener);
        choseGuideButton.setOnClickListener(onMenuBtnClickListener);
        miscBtn1.setOnClickListener(onMisc1ClickListener);
        miscBtn2.setOnClickListener(onMisc2ClickListener);
        miscBtn3.setOnClickListener(onMisc3ClickListener);

        // The preview loader also serves as the page-loading indicator: it is visible from the
        // start of a page load until that page finishes.
        webView.setWebViewClient(new WebViewClient() {
               @Override
               public void onPageStarted(WebView view, String url, Bitmap favicon) {
                   previewLoader.setVisibility(View.VISIBLE);
               }
               @Override
               public void onPageFinished(WebView view, String url) {
                   previewLoader.setVisibility(View.GONE);
               }
       });
    }

    /**
     * Each call creates a new footer through replace, using the current tab so the footer
     * highlights it. The delegate is assigned before commit so footer callbacks reach this
     * fragment. The activity's fragment manager is used, not a child manager.
     */
    public void appendFooter() {
        Log.i(TAG, "appendFooter -> beingDisplayedTab = " + beingDisplayedTab);
        FragmentManager fragmentManager = fragmentController.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        footerFragment = FooterFragment.newInstance(beingDisplayedTab);
        fragmentTransaction.replace(R.id.guidesListFooterContainer, footerFragment);
        footerFragment.delegate = this;
        fragmentTransaction.commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentController. Otherwise this cast throws a
        // ClassCastException during attach.
        this.fragmentController = (FragmentController) activity;
        // A recreated activity gets this retained instance back, so its controller must hand it out.
        this.fragmentController.setGuideListFragment(this);
        Log.i(TAG, "onAttach fragmentController = " + fragmentController);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * If the guide menu is not loaded, a task fetches it. On success the task stores the list,
     * sets the flag, and pushes the list to the sliding menu only while the guides tab is showing,
     * so a late result does not replace the menu of another tab. If the menu is already loaded, it
     * is pushed immediately.
     */
    public void loadGuideMenu() {

        Log.i(TAG, "loadGuideMenu");
        if (!guideMenuIsLoaded) {
            GetMenuTask getMenuTask = new GetMenuTask(getActivity(), new GetMenuTaskCallBackResultDelegate() {
                @Override
                public void onSuccess(List<FamilyMenuElement> familyMenuElements) {
                    Log.i(TAG, "Fetched " + familyMenuElements.size() + " top level allGuidesMenu elements");
                    allGuidesMenu = familyMenuElements;
                    guideMenuIsLoaded = true;
                    if (beingDisplayedTab == FooterFragment.FooterSelectedTabNumber.footerSelectedTabNumber2)
                        setContentInMenu(allGuidesMenu, MenuFragment.MenuTypeDisplayed.menuTypeDisplayedFamily);
                }

                @Override
                public void onError() {
                    Log.i(TAG, "Error fetching allGuidesMenu");
                    // FIXME : Local notification
                    Toast.makeText(getActivity(), R.string.errorFetchingMenu, 3).show();
                    // The callback can arrive after the view is destroyed. The null check keeps
                    // the button and spinner fields from being touched then, and the button stays
                    // visible so a tap can retry.
                    if (getView() != null) {
                        menuButton.setVisibility(View.VISIBLE);
                        menuLoader.setVisibility(View.GONE);
                    }
                }
            });
            getMenuTask.execute();
        } else {
            Log.i(TAG, "GuideMenu already loaded, displaying it");
            setContentInMenu(allGuidesMenu, MenuFragment.MenuTypeDisplayed.menuTypeDisplayedFamily);
        }
    }

    /**
     * Mirrors loadGuideMenu for the top-selection menu. Its success callback pushes to the sliding
     * menu only while tab 1 is showing.
     */
    private void loadTopGuidesMenu() {
        Log.i(TAG, "loadTopGuidesMenu");
        if (!topGuideMenuIsLoaded) {
            GetTopSelectionMenuTask getTopGuideMenuTask = new GetTopSelectionMenuTask(getActivity(), new GetTopMenuTaskCallBackResultDelegate() {
                @Override
                public void onSuccess(List<TopSelectionMenuElement> topSelectionMenuElements) {
                    Log.i(TAG, "Fetched " + topSelectionMenuElements.size() + " top level topGuidesMenu elements");
                    topGuidesMenu = topSelectionMenuElements;
                    topGuideMenuIsLoaded = true;
                    if (beingDisplayedTab == FooterFragment.FooterSelectedTabNumber.footerSelectedTabNumber1)
                        setContentInMenu(topGuidesMenu, MenuFragment.MenuTypeDisplayed.menuTypeDisplayedTop);
                }

                @Override
                public void onError() {
                    Log.i(TAG, "Error fetching topGuidesMenu");
                    // FIXME : Local notification
                    Toast.makeText(getActivity(), R.string.errorFetchingMenu, 3).show();
                    if (getView() != null) {
                        menuButton.setVisibility(View.VISIBLE);
                        menuLoader.setVisibility(View.GONE);
                    }
                }
            });
            getTopGuideMenuTask.execute();
        } else {
            setContentInMenu(topGuidesMenu, MenuFragment.MenuTypeDisplayed.menuTypeDisplayedTop);
        }
    }

    /**
     * Hands the elements to the activity with this fragment as the click delegate, then re-enables
     * swipe-opening. The tools tab and guide opening turn swipe-opening off.
     */
    private void setContentInMenu(List<? extends DisplayableAsMenuElements> elements, MenuFragment.MenuTypeDisplayed typeOfElements) {
        fragmentController.initMenuWithElements(elements, typeOfElements, this);
        if (getView() != null) {
            menuButton.setVisibility(View.VISIBLE);
            menuLoader.setVisibility(View.GONE);
        }
        // We make the slidingMenu openable by swipe (full screen touch mode)
        fragmentController.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    public void userDidSelectFooterTab(FooterFragment.FooterSelectedTabNumber selectedTabNumber) {
        Log.i(TAG, "userDidSelectFooterTab -> " + selectedTabNumber);
        // Any loader left visible by a pending preview, guide or page load is hidden when the tab
        // changes.
        previewLoader.setVisibility(View.GONE);
        beingDisplayedTab = selectedTabNumber;
        gridView.setAdapter(null);
        switch (selectedTabNumber) {
            case footerSelectedTabNumber1:
                configureViewForTop();
                break;
            case footerSelectedTabNumber2:
                configureViewForGuides();
                break;
            case footerSelectedTabNumber3:
                configureViewForTools();
                break;
            case footerSelectedTabNumber4:
                configureViewForFavs();
                break;
        }
    }

    private void configureViewForTop() {
        if (!firstLaunch) {
            menuButton.setVisibility(View.VISIBLE);
        }
        firstLaunch = false;
        menuTitle.setText(R.string.commonGuideTitle);
        menuTitle.setVisibility(View.VISIBLE);
        guideListContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        miscBtn1.setVisibility(View.GONE);
        miscBtn2.setVisibility(View.GONE);
        miscBtn3.setVisibility(View.GONE);
        // This either starts the top menu task or re-pushes the stored top menu. Either way the
        // sliding menu ends up holding top-selection elements.
        loadTopGuidesMenu();
    }

    /**
     * Clearing displayedMenuElement means the presentation and specification buttons do nothing
     * until a new element is picked in the menu.
     */
    private void configureViewForGuides() {
        choseGuideButton.setVisibility(View.VISIBLE);
        menuTitle.setVisibility(View.GONE);
        guideListContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // Wide viewport is off for locally built HTML presentations and on for the store page in
        // configureViewForTools.
        webView.getSettings().setUseWideViewPort(false);
        menuButton.setVisibility(View.VISIBLE);
        displayedMenuElement = null;

        miscBtn1.setVisibility(View.VISIBLE);
        miscBtn2.setVisibility(View.VISIBLE);
        miscBtn3.setVisibility(View.VISIBLE);

        miscBtn1.setImageDrawable(getResources().getDrawable(R.drawable.nav_guide_icon));
        miscBtn2.setImageDrawable(getResources().getDrawable(R.drawable.nav_presentation_icon));
        miscBtn3.setImageDrawable(getResources().getDrawable(R.drawable.nav_info_icon));

        loadGuideMenu();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureViewForTools() {
        choseGuideButton.setVisibility(View.GONE);
        webView.getSettings().setUseWideViewPort(true);
        // Loading a blank page first clears any presentation the WebView still held before the
        // store URL is requested.
        webView.loadUrl("about:blank");
        menuTitle.setVisibility(View.VISIBLE);
        menuTitle.setText(R.string.sparePartsTitle);
        guideListContainer.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        menuLoader.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(getString(R.string.storeUrl));
        webView.getSettings().setJavaScriptEnabled(true);

        // Swipe to open the sliding menu is disabled
        fragmentController.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        menuTitle.setVisibility(View.VISIBLE);
        miscBtn1.setVisibility(View.VISIBLE);
        miscBtn2.setVisibility(View.VISIBLE);
        miscBtn3.setVisibility(View.VISIBLE);

        // On this tab the three misc buttons become refresh, back and forward for the store page,
        // and their click handlers follow beingDisplayedTab.
        miscBtn1.setImageDrawable(getResources().getDrawable(R.drawable.resfreshbutton));
        miscBtn2.setImageDrawable(getResources().getDrawable(R.drawable.previousbutton));
        miscBtn3.setImageDrawable(getResources().getDrawable(R.drawable.nextbutton));
    }

    private void configureViewForFavs() {
        choseGuideButton.setVisibility(View.GONE);
        menuTitle.setVisibility(View.VISIBLE);
        menuTitle.setText(R.string.favoritesTitle);
        guideListContainer.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        menuLoader.setVisibility(View.GONE);
        // The favorites grid is rebuilt from the in-memory list each time the tab is shown, so
        // additions made while on another tab appear here.
        updateGridViewWithThumbs(savedAsFavGuidesPreviews);
        webView.setVisibility(View.GONE);
        miscBtn1.setVisibility(View.GONE);
        miscBtn2.setVisibility(View.GONE);
        miscBtn3.setVisibility(View.GONE);
    }

    // Widget Actions
    private View.OnClickListener onMisc1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (beingDisplayedTab) {
                case footerSelectedTabNumber2:
                    displayPreviewsForSelectedDevice();
                    break;
                case footerSelectedTabNumber3:
                    webView.reload();
                break;
            }
        }
    };

    private View.OnClickListener onMisc2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (beingDisplayedTab) {
                case footerSelectedTabNumber2:
                    displayPresentationForSelectedElement();
                    break;
                case footerSelectedTabNumber3:
                    webView.goBack();
                    break;
            }
        }
    };

    private View.OnClickListener onMisc3ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (beingDisplayedTab) {
                case footerSelectedTabNumber2:
                    // Only device elements carry a specification, so the third button does nothing
                    // for brand or range elements or when nothing is picked.
                    if (displayedMenuElement != null && displayedMenuElement instanceof DeviceMenuElement) {
                        final DeviceMenuElement deviceElement = (DeviceMenuElement) displayedMenuElement;
                        webView.setVisibility(View.VISIBLE);
                        guideListContainer.setVisibility(View.GONE);
                        // The page is assembled by string concatenation, with the element's CSS
                        // inside head. A null base URL means the page has no origin to resolve
                        // relative links against.
                        webView.loadDataWithBaseURL(null, "<html><head>" + displayedMenuElement.getCssStyle() + "</head>" + "<body>" + "<h1>" + deviceElement.getMenuElementTitle() + "</h1>" + "<h2>Sp\u00e9cification</h2>" + deviceElement.specification + "</body></html>", "text/html", "utf-8", null);
                        // A transparent background lets the layout behind the WebView show through
                        // the HTML page.
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                    }
                    break;
                case footerSelectedTabNumber3:
                    webView.goForward();
                    break;
            }
        }
    };

    /**
     * Only swaps which panel is visible. The grid keeps its current adapter, so the previews
     * already loaded reappear without a fetch.
     */
    private void displayPreviewsForSelectedDevice() {
        webView.setVisibility(View.GONE);
        guideListContainer.setVisibility(View.VISIBLE);
    }

    private void displayPresentationForSelectedElement() {
        Log.i(TAG, "Displaying presentation of displayedMenuElement = " + displayedMenuElement);
        // An element with a null title leaves the screen unchanged. Otherwise the WebView replaces
        // the grid and shows a presentation section.
        if (displayedMenuElement != null && displayedMenuElement.getMenuElementTitle() != null) {

            webView.setVisibility(View.VISIBLE);
            guideListContainer.setVisibility(View.GONE);
            webView.loadDataWithBaseURL(null,
                    "<html><head>" + displayedMenuElement.getCssStyle() + "</head>"
                            + "<body>"
                            + "<h1>" + displayedMenuElement.getMenuElementTitle() + "</h1>"
                            + "<h2>" + "Pr\u00e9sentation" + "</h2>" + displayedMenuElement.presentation +
                            (displayedMenuElement.getClass() == DeviceMenuElement.class
                                    ? "<h2>" + "Identification" + "</h2>" + ((DeviceMenuElement) displayedMenuElement).identification
                                    : "")
                            + "</body></html>", "text/html", "utf-8", null);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private View.OnClickListener onMenuBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i(TAG, "menuButton clicked");
            // The sliding menu opens when the current tab's menu is loaded. Otherwise loading is
            // retried, with the guide menu tried first. For example, on tab 1 with neither menu
            // loaded, only the guide menu task starts. On tab 3 with both menus loaded, nothing
            // happens.
            if ((guideMenuIsLoaded && beingDisplayedTab == FooterFragment.FooterSelectedTabNumber.footerSelectedTabNumber2)
                    || (topGuideMenuIsLoaded && beingDisplayedTab == FooterFragment.FooterSelectedTabNumber.footerSelectedTabNumber1)) {
                fragmentController.getSlidingMenu().showMenu();
            } else if (!guideMenuIsLoaded) {
                Log.i(TAG, "Retrying to load allGuidesMenu...");
                loadGuideMenu();
            } else if (!topGuideMenuIsLoaded) {
                loadTopGuidesMenu();
            } else {
                Log.i(TAG, "Menu should stay close");
            }
        }
    };

    private AdapterView.OnItemClickListener onClickOnGuidePreview = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

            // The loader is shown before any work. Each completion path hides it: the saved-guide
            // return and both callbacks of the fetch task.
            previewLoader.setVisibility(View.VISIBLE);

            // Positions outside the displayed list, or a null list, are ignored. In that case the
            // loader stays visible.
            if (displayedGuidePreviews != null && position < displayedGuidePreviews.size()) {
                final GuidePreview guidePreviewToDisplay = displayedGuidePreviews.get(position);

                // A guide saved as favorite is opened from disk
                if (guidePreviewToDisplay.guideIsInFav(fragmentController)) {
                    Guide guide = guidePreviewToDisplay.loadGuideIfSaved(fragmentController);
                    if (guide != null) {
                        previewLoader.setVisibility(View.GONE);
                        // As on the tools tab, swipe-opening of the sliding menu stops before the
                        // guide is shown.
                        fragmentController.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        fragmentController.switchContent(fragmentController.getGuideFragment(displayedGuidePreviews.get(position), guide));
                        return;
                    }
                }

                // The fetched guide and the preview captured at click time are handed to the
                // activity, which builds the guide fragment and swaps it in.
                GetGuideTask guideTaskGetter = new GetGuideTask(getActivity(), new GetGuideTaskCallBackResultDelegate() {
                    @Override
                    public void onSuccess(final Guide guide) {
                        Log.i(TAG, "Fetched guide " + guide);
                        previewLoader.setVisibility(View.GONE);
                        fragmentController.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        fragmentController.switchContent(fragmentController.getGuideFragment(guidePreviewToDisplay, guide));
                    }

                    @Override
                    public void onError() {
                        previewLoader.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.errorFetchingGuide, Toast.LENGTH_LONG).show();
                    }
                });
                guideTaskGetter.execute(guidePreviewToDisplay);
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

            // Only acts on the favorites tab, where the grid is backed by
            // savedAsFavGuidesPreviews, so position indexes that list directly.
            if (beingDisplayedTab == FooterFragment.FooterSelectedTabNumber.footerSelectedTabNumber4) {
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.wannaDelete)
                        .setMessage(R.string.areYouSure)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Log.i(TAG, "Removing fav at index " + position);
                                GuidePreview toBeDeleted = savedAsFavGuidesPreviews.get(position);
                                // The saved guide file is deleted first. The list entry is removed
                                // and the list rewritten only if that delete returns true, so a
                                // failed delete leaves both the list and the file index unchanged.
                                if (fragmentController.deleteFile(toBeDeleted.getSavedGuideFilename())) {
                                    if (savedAsFavGuidesPreviews.remove(toBeDeleted)) {
                                        persistFavToDisk();
                                        updateGridViewWithThumbs(savedAsFavGuidesPreviews);
                                        Toast.makeText(fragmentController, "Guide supprim\u00e9", Toast.LENGTH_LONG).show();
                                    } else {
                                        Log.i(TAG, "Wasn't among fav");
                                    }
                                } else {
                                    Log.i(TAG, "Unable to retrieve file data");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .create()
                        .show();
            }
            // We tell Android we intercepted the event to prevent onItemClick from being called
            return true;
        }
    };

    /**
     * A null list shows the choose-a-guide button and leaves both the adapter and
     * displayedGuidePreviews as they were. A non-null list, even an empty one, gets a new adapter
     * and becomes the displayed list.
     */
    private void updateGridViewWithThumbs(List<GuidePreview> guidePreviews) {
        choseGuideButton.setVisibility(View.GONE);
        if (guidePreviews != null) {
            Log.i(TAG, "Displaying " + guidePreviews + " in " + gridView);
            GuideListAdapter guideListAdapter = new GuideListAdapter(getActivity());
            guideListAdapter.setGuidePreviews(guidePreviews);
            displayedGuidePreviews = guidePreviews;
            gridView.setAdapter(guideListAdapter);
        } else {
            choseGuideButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void userDidClickOnMenuElement(BaseMenuElement menuElement, MenuFragment.MenuTypeDisplayed menuElementType) {

        Log.i(TAG, "userDidClickOnMenuElement " + menuElement);
        switch (menuElementType) {
            case menuTypeDisplayedTop:
                Log.i(TAG, "userDidClickOnMenuElement fragmentController =" + fragmentController + " activity = " + getActivity());
                fragmentController.getSlidingMenu().toggle();
                TopSelectionMenuElement topClickedElement = (TopSelectionMenuElement) menuElement;
                // Top-selection elements already carry their previews, so no task runs for them.
                updateGridViewWithThumbs(topClickedElement.guidesPreviews);
                displayedMenuElement = null;
                break;
            case menuTypeDisplayedDevice:
                //we got this set when a user pick a device from the menu
                displayedMenuElement = menuElement;

                //we make the gridVisible if not and then we start the previewLoader and hide the webview
                gridView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                fragmentController.getSlidingMenu().toggle();
                previewLoader.setVisibility(View.VISIBLE);
                choseGuideButton.setVisibility(View.GONE);

                // We start a task fetching the previews available for this device
                GetPreviewsTask getPreviewsTask = new GetPreviewsTask(getActivity(), new GetPreviewsTaskCallBackResultDelegate() {
                    @Override
                    public void onSuccess(final List<GuidePreview> guidePreviews) {
                        // A non-empty result fills the grid and brings it to the front. An empty
                        // result clears the grid and falls back to the device's presentation.
                        if (guidePreviews.size() > 0) {
                            previewLoader.setVisibility(View.INVISIBLE);
                            Log.i(TAG, "Got " + guidePreviews.size() + " previews");
                            Log.i(TAG, "Previews fetched : " + guidePreviews);
                            updateGridViewWithThumbs(guidePreviews);
                            displayPreviewsForSelectedDevice();
                        } else {
                            // No guide for this device: its presentation is shown instead
                            displayedGuidePreviews = null;
                            gridView.setAdapter(null);
                            displayPresentationForSelectedElement();
                        }
                    }

                    @Override
                    public void onError() {
                        // On error the loader is hidden, but the grid and the picked element keep
                        // their values.
                        previewLoader.setVisibility(View.INVISIBLE);
                        Log.i(TAG, "Error getting previews...");
                        // FIXME : local notif
                    }
                });
                // The task is keyed by the element's elementId, and the resulting previews come
                // back through the callback above.
                getPreviewsTask.execute(menuElement.elementId);
                break;
            // Range and brand elements have no previews, so the grid is emptied and only their
            // presentation is shown.
            case menuTypeDisplayedGamme:
            case menuTypeDisplayedBrand:
                displayedMenuElement = menuElement;
                displayedGuidePreviews = null;
                gridView.setAdapter(null);
                choseGuideButton.setVisibility(View.GONE);
                displayPresentationForSelectedElement();
                break;
        }
    }

    @Override
    public void onSuccessSavingGuide(GuidePreview previewToSave, Guide savedGuide) {
        // We add this guide to the favorites
        savedAsFavGuidesPreviews.add(previewToSave);
        if (persistFavToDisk()) {
            Toast.makeText(fragmentController, R.string.succesfullySavedGuide, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(fragmentController, R.string.errorSaving, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serializes the entire favorites list with Java object serialization. MODE_PRIVATE replaces
     * the previous file. The method returns true only when writeObject and close both complete.
     */
    private boolean persistFavToDisk() {
        boolean saved = false;
        ObjectOutputStream oos;
        FileOutputStream fos = null;

        try {
            fos = fragmentController.openFileOutput(kDISK_FAVS_FILENAME, Context.MODE_PRIVATE);
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(savedAsFavGuidesPreviews);
                oos.close();
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Returns null when the file does not exist, cannot be read, or holds a class that cannot be
     * resolved. The cast to a list of GuidePreview is unchecked.
     */
    private List<GuidePreview> getFavFromDisk() {
        List<GuidePreview> guides = null;
        ObjectInputStream ois;
        FileInputStream fis = null;

        try {
            fis = fragmentController.openFileInput(kDISK_FAVS_FILENAME);
            try {
                ois = new ObjectInputStream(fis);
                guides = (List<GuidePreview>) ois.readObject();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
                fis.close();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                fis.close();
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "Unable to find saved guide file");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return guides;
    }

    @Override
    public void onClickBack() {
        // Back from this screen always goes to the activity's home fragment rather than to a
        // previous tab.
        fragmentController.switchContent(fragmentController.getHomeFragment());
    }
}
