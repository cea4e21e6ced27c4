/*
 * Footer fragment whose whole selection state is one enum value, selectedTabNumber. onViewCreated
 * restores it from the saved state or the newInstance arguments before the views are looked up.
 * customizeViews paints from it, and onSaveInstanceState writes it back. Each tab view carries its
 * index as a tag, so one shared click listener maps a tap to the enum, repaints and notifies the
 * delegate.
 */
package com.valtano.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valtano.android.BaseClass.interfaces.FooterInteractionDelegate;
import com.valtano.android.BaseClass.interfaces.PageFragmentModel;
import com.valtano.android.R;

/**
 * Footer bar with four tabs. The selected tab is painted grey_valtano and the other three black.
 * Taps are reported to the optional delegate.
 */
public class FooterFragment extends Fragment implements PageFragmentModel {
    /**
     * Assigned by the host after creation. If it stays null, a tap only repaints the tabs.
     */
    public FooterInteractionDelegate delegate;

    private LinearLayout firstTab;
    private LinearLayout secondTab;
    private LinearLayout thirdTab;
    private LinearLayout fourthTab;

    private static final String TAG = "FooterFragment";
    private static final String BUNDLE_KEY_SELECTED_TAB = "selectedTabNumber";

    /**
     * Ordinals 0 to 3 match the view tags set in fetchViews and the int kept in the bundle, so
     * reordering the constants changes which tab is restored and which is selected on a tap.
     */
    public enum FooterSelectedTabNumber {
        footerSelectedTabNumber1,
        footerSelectedTabNumber2,
        footerSelectedTabNumber3,
        footerSelectedTabNumber4
    }

    /**
     * Has no value until onViewCreated reads a bundle, and must be set before customizeViews or
     * onSaveInstanceState runs.
     */
    private FooterSelectedTabNumber selectedTabNumber;

    public static FooterFragment newInstance(FooterSelectedTabNumber selectedTabNumber) {
        FooterFragment fragment = new FooterFragment();
        Bundle args = new Bundle();
        // The enum is stored by ordinal and read back with values()[ordinal] in onViewCreated. For
        // example, footerSelectedTabNumber3 is stored as 2.
        args.putInt(BUNDLE_KEY_SELECTED_TAB, selectedTabNumber.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public FooterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.i(TAG,"Inflated view");
        return inflater.inflate(R.layout.fragment_footer, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        // A saved tab wins over the one first passed in the arguments.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        if (state != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without it selects the
            // first tab.
            selectedTabNumber=FooterSelectedTabNumber.values()[state.getInt(BUNDLE_KEY_SELECTED_TAB)];
        }
        Log.i(TAG,"selectedTabNumber = "+selectedTabNumber);
        // Order matters: the tabs must be looked up before customizeViews colours them and
        // setListeners attaches the click handler.
        fetchViews();
        customizeViews();
        setListeners();
    }

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current tab, including one chosen by a tap, so recreation shows the user's
        // last choice and not the original argument.
        savedInstanceState.putInt(BUNDLE_KEY_SELECTED_TAB, selectedTabNumber.ordinal());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void fetchViews() {
        firstTab=(LinearLayout) getView().findViewById(R.id.footer_tab1);
        secondTab=(LinearLayout) getView().findViewById(R.id.footer_tab2);
        thirdTab=(LinearLayout) getView().findViewById(R.id.footer_tab3);
        fourthTab=(LinearLayout) getView().findViewById(R.id.footer_tab4);

        // These boxed Integer tags are read back in onTabClickListener as indexes into
        // FooterSelectedTabNumber.values().
        firstTab.setTag(0);
        secondTab.setTag(1);
        thirdTab.setTag(2);
        fourthTab.setTag(3);
    }

    @Override
    public void customizeViews() {
        // Every case sets all four backgrounds, so repainting after a tap also clears the
        // previously selected tab.
        switch (selectedTabNumber){
            case footerSelectedTabNumber1:
                firstTab.setBackgroundColor(getResources().getColor(R.color.grey_valtano));
                secondTab.setBackgroundColor(getResources().getColor(R.color.black));
                thirdTab.setBackgroundColor(getResources().getColor(R.color.black));
                fourthTab.setBackgroundColor(getResources().getColor(R.color.black));
                break;
            case footerSelectedTabNumber2:
                firstTab.setBackgroundColor(getResources().getColor(R.color.black));
                secondTab.setBackgroundColor(getResources().getColor(R.color.grey_valtano));
                thirdTab.setBackgroundColor(getResources().getColor(R.color.black));
                fourthTab.setBackgroundColor(getResources().getColor(R.color.black));
                break;
            case footerSelectedTabNumber3:
                firstTab.setBackgroundColor(getResources().getColor(R.color.black));
                secondTab.setBackgroundColor(getResources().getColor(R.color.black));
                thirdTab.setBackgroundColor(getResources().getColor(R.color.grey_valtano));
                fourthTab.setBackgroundColor(getResources().getColor(R.color.black));
                break;
            case footerSelectedTabNumber4:
                firstTab.setBackgroundColor(getResources().getColor(R.color.black));
                secondTab.setBackgroundColor(getResources().getColor(R.color.black));
                thirdTab.setBackgroundColor(getResources().getColor(R.color.black));
                fourthTab.setBackgroundColor(getResources().getColor(R.color.grey_valtano));
                break;
            default:
                break;
        }
    }

    @Override
    public void setListeners() {
        firstTab.setOnClickListener(onTabClickListener);
        secondTab.setOnClickListener(onTabClickListener);
        thirdTab.setOnClickListener(onTabClickListener);
        fourthTab.setOnClickListener(onTabClickListener);
    }

    /**
     * Shared by all four tabs; the tapped view's tag picks the new selection. Tapping thirdTab
     * (tag 2) selects footerSelectedTabNumber3, paints it, then passes it to the delegate.
     */
    private View.OnClickListener onTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG+"->onTouchUpInsideTab"+v.getTag(),"OnClickListener");

            selectedTabNumber=FooterSelectedTabNumber.values()[(Integer) v.getTag()];
            customizeViews();

            if(delegate!=null){
                delegate.userDidSelectFooterTab(selectedTabNumber);
            }
        }
    };
}
