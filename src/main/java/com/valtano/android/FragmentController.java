/*
 * Activity that hosts a sliding side menu and one main content fragment at a time. onCreate sets
 * both layouts, configures the global image loader, and shows the home fragment only on a fresh
 * start. Home, guide list and guide fragments are created lazily and kept in fields, so the
 * getters return the same instances. switchContent swaps the content fragment under a fixed tag,
 * and onBackPressed looks that tag up to hand the back press to the fragment or to ask before
 * finishing.
 */
package com.valtano.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valtano.android.BaseClass.Guide.Guide;
import com.valtano.android.BaseClass.Guide.GuidePreview;
import com.valtano.android.BaseClass.interfaces.DisplayableAsMenuElements;
import com.valtano.android.BaseClass.interfaces.MenuElementInteractionDelegate;
import com.valtano.android.BaseClass.interfaces.OnClickBackListener;
import com.valtano.android.fragments.GuideFragment;
import com.valtano.android.fragments.GuideListFragment;
import com.valtano.android.fragments.HomeFragment;
import com.valtano.android.fragments.MenuFragment;

import java.io.File;
import java.util.List;

public class FragmentController extends SlidingFragmentActivity {

	/**
	 * Values for the transaction argument of switchContent. Any other value falls through the
	 * switch, so no custom animation is set.
	 */
	public final static int	TRANSACTION_NO_ANIM = 0;
	public final static int TRANSACTION_FROM_LEFT_TO_RIGHT = 1;
	public final static int TRANSACTION_FROM_RIGHT_TO_LEFT = 2;
	private static final String TAG = "FragmentController";

	/**
	 * Tag under which switchContent adds the content fragment and onBackPressed finds it again.
	 */
	private static final String TAG_FRAGMENT = "TAG_FRAGMENT";
	private static final String kBUNDLE_CURRENT_FRAGMENT = "currentFragment";
	/**
	 * Set by every switchContent call.
	 */
	private Fragment currentFragment;
	private GuideListFragment guideListFragment;
	private GuideFragment guideFragment;
	private HomeFragment homeFragment;

	//========================================================================================
	//	Activity Lifecycle
	//========================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // To disable Landscape orientation on small devices
        disableLandscapeInSmallDevices();

        // Bootstrapping App, setting activity content
        setContentView(R.layout.activity_fragment_controller);
        setBehindContentView(R.layout.menu_container);
        initImageLoader();
        // After recreation the fragment manager restores the content fragment itself, so the home
        // fragment is only added when there is no saved state.
        if (savedInstanceState == null)
        	switchContent(getHomeFragment());
    }

	/**
	 * Uses an external folder when the media is mounted and otherwise the app's internal cache
	 * directory, creating it if absent. Both disc and memory caching are then enabled by default.
	 */
	private void initImageLoader() {
		File cacheDir;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			cacheDir = new File(Environment.getExternalStorageDirectory(), "Saved_VALTANO_guide");
		}
		else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can use the cache
			cacheDir = getApplicationContext().getCacheDir();
		}
		if (cacheDir != null) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		// These defaults apply to every display call that passes no options of its own.
		// IN_SAMPLE_INT decodes images at an integer subsample of their full size.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new WeakMemoryCache())
			.defaultDisplayImageOptions(defaultOptions)
			.discCache(new UnlimitedDiscCache(cacheDir))
			.build();
		// Must run before any ImageLoader display call. onCreate calls it before switching to the
		// home fragment.
		ImageLoader.getInstance().init(config);
	}


	//========================================================================================
	//	Menu Preparation & Fabrication	
	//========================================================================================
	public void initMenuWithElements(List<? extends DisplayableAsMenuElements> elements, MenuFragment.MenuTypeDisplayed menuTypeDisplayed, MenuElementInteractionDelegate _delegate) {
    	// The log message calls getGuideListFragment, which creates and caches the list fragment
    	// if it does not exist yet.
    	Log.i(TAG, "initMenuWithElements " + elements + " of type " + menuTypeDisplayed + " with delegate =" + getGuideListFragment());
    	SlidingMenu menu = getSlidingMenu();
    	menu.setMode(SlidingMenu.LEFT);
		menu.setFadeDegree(0.35f);
    	// Fixed at 600 pixels whatever the screen density.
    	menu.setBehindWidth(600); // TODO : must be corrected according to the device pixel ratio
    	menu.setShadowDrawable(R.drawable.shadow);
    	// Replaces any previous menu fragment in the menu container. commitAllowingStateLoss lets
    	// this commit go through even after the activity state has been saved.
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	Fragment menuFragment = new MenuFragment(menuTypeDisplayed, elements, _delegate);
    	ft.replace(R.id.fragment_menu_container, menuFragment);
    	ft.commitAllowingStateLoss();
    }
	
	public void setHomeFragment (HomeFragment fragment) {
		this.homeFragment = fragment;
	}
	
	/**
	 * Creates the home fragment on first use and returns that same instance afterwards.
	 * setHomeFragment can replace it.
	 */
	public HomeFragment getHomeFragment () {
		if (this.homeFragment == null) {
			this.homeFragment = HomeFragment.newInstance();
		}
		return this.homeFragment;
	}
	
	public void setGuideListFragment (GuideListFragment fragment) {
		this.guideListFragment = fragment;
	}

	/**
	 * Lazily created and reused, in the same way as getHomeFragment.
	 */
	public GuideListFragment getGuideListFragment () {
		if (this.guideListFragment == null) {
			this.guideListFragment = GuideListFragment.newInstance();
		} 
		return this.guideListFragment;
	}

	public void setGuideFragment (GuideFragment fragment) {
		this.guideFragment = fragment;
	}


	/**
	 * Reuses one GuideFragment and gives it a new arguments bundle holding preview and guide under
	 * GuideFragment's keys on every call.
	 */
	public GuideFragment getGuideFragment (GuidePreview preview, Guide guide) {
		if (this.guideFragment == null) {
			this.guideFragment = GuideFragment.newInstance();
		} 
		Bundle bundle = new Bundle();
		bundle.putParcelable(GuideFragment.kBUNDLE_GUIDE_PREVIEW_KEY, preview);
		bundle.putParcelable(GuideFragment.kBUNDLE_GUIDE_KEY, guide);
		this.guideFragment.setArguments(bundle);
		return this.guideFragment;
	}

    /**
	 * Switch to a given fragment with no animation.
	 * @param fragment : the fragment to display next.
	 */
    public void switchContent(Fragment fragment) {
    	switchContent(fragment, TRANSACTION_NO_ANIM);
    }
    
    /**
	 * Switch to a given fragment, and applies transaction animations.
	 * @param fragment : the fragment to display next.
	 * @param transaction : one of the TRANSACTION_[..] constants.
	 */
    public void switchContent(Fragment fragment, int transaction) {
    	currentFragment = fragment;
    	FragmentTransaction t = getSupportFragmentManager().beginTransaction();
    	// Custom animations are set before replace, so they apply to this transaction and to
    	// popping it.
    	switch(transaction){
    	case TRANSACTION_FROM_LEFT_TO_RIGHT : 
    		t.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, 
	    						  R.anim.pop_enter_from_left, R.anim.pop_exit_to_right);
    		break;
    	case TRANSACTION_FROM_RIGHT_TO_LEFT : 
    		t.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, 
	    						  R.anim.pop_enter_from_right, R.anim.pop_exit_to_left);
    		break;
    	}
    	// The fixed tag lets onBackPressed find whichever fragment is currently shown.
    	t.replace(R.id.activity_main, fragment, TAG_FRAGMENT);
    	
    	t.commit();
    }
    
    //========================================================================================
    //	Inner Logic
    //========================================================================================

    
    private void disableLandscapeInSmallDevices() {
    	// The mask keeps only the screen size bits of screenLayout. Only the small size locks the
    	// activity to portrait, while normal, large and xlarge screens keep rotating.
    	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
    		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
    
    @Override
    public void onBackPressed() {
    	// Looks up the content fragment that switchContent added last.
    	Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
    	// With no content fragment, or one that does not handle back presses, the user is asked to
    	// confirm exit. Yes finishes the activity, and No only dismisses the dialog.
    	if (f == null ||
    		!(f instanceof OnClickBackListener)
    	) {
    		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
    		.setTitle(R.string.action_exit)
    		.setMessage(R.string.action_exit_msg)
    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.create().show(); 
    	}
    	// A fragment implementing OnClickBackListener handles the press itself.
    	// super.onBackPressed is not called, so the default back handling never runs.
    	if (f instanceof OnClickBackListener)
    		((OnClickBackListener)f).onClickBack();
    }
}
