/*
 * Home screen fragment that shows a two-colour slogan and a button that opens the guide list.
 * onViewCreated takes the host activity as the FragmentController, then fetches the views, styles
 * the slogan and attaches the listener, in that order.
 */
package com.valtano.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtano.android.BaseClass.interfaces.PageFragmentModel;
import com.valtano.android.FragmentController;
import com.valtano.android.R;

public class HomeFragment extends Fragment implements PageFragmentModel {

    private static final String TAG = "HomeFragment";

    private TextView sloganLabel;
    private ImageView homeBtn;

    private FragmentController fragmentController;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {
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
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        // The cast requires the host activity to be a FragmentController. The stored reference is
        // used only when the button is tapped.
        fragmentController=((FragmentController) getActivity());
        fetchViews();
        customizeViews();
        setListeners();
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
        sloganLabel=(TextView) getView().findViewById(R.id.homeSlogan);
        homeBtn=(ImageView) getView().findViewById(R.id.homeBtn);
    }

    @Override
    public void customizeViews() {

        // Built as HTML so Html.fromHtml turns the font tags into colour spans and the br tag into
        // a line break. Each line alternates the hex colour with black.
        String sloganString=
                "<font color='#92BB26'>DES GUIDES</font> <font color='black'>GRATUITS</font>" +
                        " <br /> <font color='#92BB26'>OUTILS ET PIECES</font> <font color='black'>POUR REPARER</font>.";

        // BufferType.SPANNABLE stores the text as a spannable, so the colour spans from fromHtml
        // are kept.
        sloganLabel.setText(Html.fromHtml(sloganString),TextView.BufferType.SPANNABLE);
    }

    @Override
    public void setListeners() {
        homeBtn.setOnClickListener(onTouchUpInsideHomeBtn);
    }

    /**
     * Tapping the home button replaces the current content with the controller's guide list
     * fragment.
     */
    private View.OnClickListener onTouchUpInsideHomeBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG+"->onTouchUpInsideHomeBtn","OnClickListener");
            fragmentController.switchContent(fragmentController.getGuideListFragment());
        }
    };

}
