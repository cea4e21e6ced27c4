/*
 * Shows one guide as swipeable pages, with a title, a back button and a favourite button.
 * onViewCreated takes the activity as the FragmentController and wires the views. It then reads
 * the Guide and its GuidePreview from the arguments and hands the guide to displayGuide, which
 * sets currentGuide and fills the pager with the cover followed by the steps. The favourite button
 * saves currentGuide through the controller and, on success, reports the preview and guide to the
 * guide list fragment. Going back, by button or through onClickBack, drops the adapter, restores
 * full-screen sliding-menu touch and switches to the guide list.
 */
package com.valtano.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valtano.android.BaseClass.Guide.Guide;
import com.valtano.android.BaseClass.Guide.GuidePreview;
import com.valtano.android.BaseClass.Guide.Step.GuidePage;
import com.valtano.android.BaseClass.adapters.GuideViewPagerAdapter;
import com.valtano.android.BaseClass.interfaces.OnClickBackListener;
import com.valtano.android.BaseClass.interfaces.OnSaveGuideAsFavDelegate;
import com.valtano.android.BaseClass.interfaces.PageFragmentModel;
import com.valtano.android.FragmentController;
import com.valtano.android.R;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment implements PageFragmentModel, OnClickBackListener {

    public static final String TAG = "GuideFragment";
    /**
     * Bundle keys a caller uses to pass the Guide and its preview as parcelables; both are read in
     * onViewCreated.
     */
    public static final String kBUNDLE_GUIDE_KEY = "guideToOpen";
    public static final String kBUNDLE_GUIDE_PREVIEW_KEY = "previewForGuide";

    private TextView backButton;
    private TextView guideTitle;
    private ImageView addToFavBtn;
    private ViewPager viewPager;
    private GuideViewPagerAdapter pagerAdapter;
    private Guide currentGuide;
    private GuidePreview previewForCurrentGuide;

    private FragmentController fragmentController;

    private OnSaveGuideAsFavDelegate guideSaverDelegate;

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    public GuideFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        // The cast requires the host activity to be a FragmentController. It is used later for
        // favourites, the sliding menu and switching content.
        fragmentController=((FragmentController) getActivity());
        fetchViews();
        customizeViews();
        setListeners();
        if (getArguments() != null) {
            Guide guideToDisplay = getArguments().getParcelable(GuideFragment.kBUNDLE_GUIDE_KEY);
            //Needed to save in fav
            previewForCurrentGuide=getArguments().getParcelable(GuideFragment.kBUNDLE_GUIDE_PREVIEW_KEY);
            // The guide list fragment is notified through onSuccessSavingGuide after a successful
            // save.
            guideSaverDelegate=fragmentController.getGuideListFragment();
            displayGuide(guideToDisplay);
        }
    }

    @Override
    public void fetchViews() {
        backButton=(TextView) getView().findViewById(R.id.guideBackBtn);
        guideTitle=(TextView) getView().findViewById(R.id.guideTitle);
        viewPager=(ViewPager) getView().findViewById(R.id.viewPager);
        addToFavBtn=(ImageView) getView().findViewById(R.id.addToFavBtn);
    }

    @Override
    public void customizeViews() {
        Log.i(TAG,"view : "+getView().getMeasuredWidth()+"back : "+backButton.getMeasuredWidth()+"fav :"+addToFavBtn.getMeasuredWidth());
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFunc();
            }
        });
        addToFavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isInFav is checked first, so tapping an already saved guide only shows the
                // already-in-favourites toast. If saveAsFav returns false, the add icon stays and
                // an error toast is shown.
                if(!currentGuide.isInFav(fragmentController)){
                    boolean saved=currentGuide.saveAsFav(fragmentController);
                    if(saved){
                        // The icon changes to the saved state only after saveAsFav reports
                        // success.
                        addToFavBtn.setImageDrawable(getResources().getDrawable(R.drawable.fav_btn));
                        if(guideSaverDelegate!=null){
                            guideSaverDelegate.onSuccessSavingGuide(previewForCurrentGuide,currentGuide);
                        } else {
                            Log.i(TAG,"Saver delegate not set !");
                        }
                    } else {
                        //error saving
                        Toast.makeText(fragmentController,R.string.errorSaving,Toast.LENGTH_LONG).show();
                    }
                } else {
                    // already saved in favs
                    Toast.makeText(fragmentController,R.string.alreadyInFavs,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects the views to be fetched and fragmentController to be set, as onViewCreated does
     * before calling it. The cover is inserted at index 0 of a copy of guideSteps, so a guide with
     * 3 steps gives 4 pages, cover first, and guideSteps itself is unchanged.
     */
    public void displayGuide(Guide guide) {
        Log.i(TAG,"Will display guide "+guide);

        currentGuide=guide;
        guideTitle.setText(guide.guideName);
        List<GuidePage> allPages=new ArrayList<GuidePage>(guide.guideSteps);
        allPages.add(0,guide.guideCover);
        pagerAdapter = new GuideViewPagerAdapter(getActivity(), allPages);
        viewPager.setAdapter(pagerAdapter);

        // The favourite icon is set from the stored favourite state each time a guide is
        // displayed.
        if(currentGuide.isInFav(fragmentController)){
            addToFavBtn.setImageDrawable(getResources().getDrawable(R.drawable.fav_btn));
        } else {
            addToFavBtn.setImageDrawable(getResources().getDrawable(R.drawable.add_to_fav_btn));
        }
    }

    @Override
    public void onClickBack() {
        backFunc();
    }

    /**
     * Clears the adapter, restores full-screen sliding-menu swiping, shows the guide list, resets
     * the pager position and clears currentGuide. displayGuide must run again before the favourite
     * button is used.
     */
    private void backFunc(){
        viewPager.setAdapter(null);
        fragmentController.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        fragmentController.switchContent(fragmentController.getGuideListFragment());
        viewPager.setCurrentItem(0);
        currentGuide=null;
    }
}
