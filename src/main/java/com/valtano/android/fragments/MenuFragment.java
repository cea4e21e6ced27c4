/*
 * Shows a drill-down list menu that steps from families to brands, gammes and devices, or a flat
 * top-selection list. menuTypeDisplayed holds the level on screen, and currentFamily, currentBrand
 * and currentGamme keep the element picked at each level so that back can rebuild the parent list.
 * Each item click or back press rebuilds the adapter from the child or parent list, changes the
 * title and level, then notifies the delegate when one is set. onViewCreated runs fetchViews,
 * customizeViews and setListeners in that order, because the later two use the views the first one
 * finds.
 */
package com.valtano.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtano.android.BaseClass.Menu.BrandMenuElement;
import com.valtano.android.BaseClass.Menu.DeviceMenuElement;
import com.valtano.android.BaseClass.Menu.FamilyMenuElement;
import com.valtano.android.BaseClass.Menu.GammeMenuElement;
import com.valtano.android.BaseClass.Menu.TopSelectionMenuElement;
import com.valtano.android.BaseClass.interfaces.DisplayableAsMenuElements;
import com.valtano.android.BaseClass.interfaces.MenuElementInteractionDelegate;
import com.valtano.android.BaseClass.interfaces.PageFragmentModel;
import com.valtano.android.R;

import java.util.List;

public class MenuFragment extends Fragment implements PageFragmentModel {
    /**
     * Names the level of list on screen; the same values are also sent to the delegate alongside
     * the element the user picked or returned to.
     */
    public enum MenuTypeDisplayed {
        menuTypeDisplayedFamily,
        menuTypeDisplayedBrand,
        menuTypeDisplayedGamme,
        menuTypeDisplayedDevice,
        menuTypeDisplayedTop
    };

    private static final String TAG = "MenuFragment";

    /**
     * Decides what an item click or a back press means; only the constructors and the two
     * listeners change it.
     */
    private MenuTypeDisplayed menuTypeDisplayed;

	private ListView listView;
	/**
	 * The top-level list given to the constructor. Navigation never replaces it; deeper lists are
	 * read from currentFamily, currentBrand and currentGamme.
	 */
	List<? extends DisplayableAsMenuElements> menuElements;
	private SlideArrayAdapter menuAdapter;

	private TextView menuTitle, backButton;
	
	/**
	 * Selections along the current path; forward clicks set each one before the deeper list is
	 * shown, and back reads them to rebuild parent lists, so they must not be null at the levels
	 * that use them.
	 */
	private FamilyMenuElement currentFamily;
	private BrandMenuElement currentBrand;
	private GammeMenuElement currentGamme;
    private DeviceMenuElement currentDevice;
	
	private MenuElementInteractionDelegate delegate;
	
	/**
	 * The system recreates the menu through this constructor, with no elements and no delegate; it
	 * then stands at the top level, where back does nothing.
	 */
	public MenuFragment() {
		menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedFamily;
	}
	
	/**
	 * The starting type must match the element class, because clicks cast top-level items to
	 * FamilyMenuElement for the family level and to TopSelectionMenuElement for the top level.
	 */
	public MenuFragment(MenuTypeDisplayed _menuTypeDisplayed, List<? extends DisplayableAsMenuElements> elements, MenuElementInteractionDelegate _delegate) {
		menuElements = elements;
		menuTypeDisplayed = _menuTypeDisplayed;
        delegate = _delegate;
		
		Log.i(TAG, "Menu instantiated with type " + _menuTypeDisplayed);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        
        // The list is found here, while the title and back views are found later in fetchViews
        // through getView().
        listView	= (ListView) rootView.findViewById(android.R.id.list);
        
        return rootView;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		fetchViews();
		customizeViews();
		setListeners();
	}

	
	@Override
	public void fetchViews() {
        menuTitle = (TextView)getView().findViewById(R.id.menuTitle);
        backButton = (TextView)getView().findViewById(R.id.menuBackButton);
	}
	
	@Override
	public void customizeViews() {
        // Only the top-selection menu hides back; every other starting type gets the families
        // title, and later titles are set by the listeners.
        if(menuTypeDisplayed == MenuTypeDisplayed.menuTypeDisplayedTop) {
            menuTitle.setText(R.string.selection);
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            menuTitle.setText(R.string.families);
        }
        backButton.setText(R.string.back);
		
		Log.i(TAG, "Setting menu title to " + menuTitle.getText());
		
		// Null after the no-argument constructor, in which case no adapter is set and the list
		// stays empty.
		if(menuElements != null) {
			updateMenuWithContent(menuElements);
		}
	}
	
	@Override
	public void setListeners() {
		backButton.setOnClickListener(onBackClickListener);
	}
	
	//update menu row content
	private void updateMenuWithContent(List<? extends DisplayableAsMenuElements> menuElements) {

        // An empty list still gets an empty adapter below, so the previous rows are cleared and
        // the toast is the only sign.
        if(menuElements.size() == 0) {
            Toast.makeText(getActivity(), "Pas de produits disponibles", Toast.LENGTH_LONG).show();
        }

		Log.i(TAG, "updateMenuWithContent " + menuElements);
		
		// A new adapter is built on every call; rows come from the overridden getView, which
		// inflates its own layout.
		menuAdapter = new SlideArrayAdapter( getActivity(), android.R.id.list );
		
        for(DisplayableAsMenuElements element : menuElements) {
			// Rows keep only the title, so clicks map back to elements by index and the row order
			// must match the list's order.
			menuAdapter.add( new MenuRow( element.getMenuElementTitle() ) );
		}
		
		listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(onListItemClick);
	}

	//custom slide array adapter
	public class SlideArrayAdapter extends ArrayAdapter<MenuRow> {
		//constructor - pass in the row resource id
		public SlideArrayAdapter(Context context, int rId) {			
			super(context, rId);			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//inflate the custom layout if the current view is null
			if(convertView==null){
                // A recycled view is reused as is; a new one is inflated without a parent.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, null);
            }
			
			//the title is part of a custom row class
			TextView title = (TextView)convertView.findViewById(R.id.row_title);
			// The text is set on every call because a recycled view still shows the row it held
			// before.
			title.setText(getItem(position).title);
			return convertView;
		}
	}

    private class MenuRow{
		public String title;
		
		public MenuRow(String _title) {
			title = _title;
		}
	}
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each case shows the parent list, moves the level up one step and notifies the
			// delegate with the parent selection.
			switch(menuTypeDisplayed) {
			case menuTypeDisplayedFamily :
				Log.i(TAG, "No back from here");
				break;
				
			case menuTypeDisplayedBrand :				
				currentBrand = null;
				
				// Returns to the top-level list; the delegate gets currentFamily with the family
				// level.
				updateMenuWithContent(menuElements);
				menuTitle.setText(R.string.families);
				
				menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedFamily;
				
				if(delegate != null) {
					delegate.userDidClickOnMenuElement(currentFamily, menuTypeDisplayed);
				}
				
				break;
				
			case menuTypeDisplayedGamme :
				currentGamme = null;
				
				updateMenuWithContent(currentFamily.brands);
				menuTitle.setText(R.string.brands);
				
				menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedBrand;
				
				if(delegate != null) {
					delegate.userDidClickOnMenuElement(currentBrand, menuTypeDisplayed);
				}

				break;
				
			case menuTypeDisplayedDevice :
                currentDevice = null;

                // A brand with exactly one gamme skipped the gamme list on the way in, so back
                // goes straight to brands; for example, a brand whose gammes list has size 1 goes
                // brand list, devices, then back to the brand list.
                if(currentBrand.gammes.size() == 1) {
                    // no gamme for the selected brand, back to brand menu
                    updateMenuWithContent(currentFamily.brands);
                    menuTitle.setText(R.string.brands);

                    menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedBrand;

                    if(delegate != null) {
                        delegate.userDidClickOnMenuElement(currentBrand, menuTypeDisplayed);
                    }
                }
                else {
                    // gammes defined, back to gamme menu
                    updateMenuWithContent(currentBrand.gammes);
                    menuTitle.setText(R.string.gammes);

                    menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedGamme;

                    if(delegate != null) {
                        delegate.userDidClickOnMenuElement(currentGamme, menuTypeDisplayed);
                    }
                }
                break;

			// Never reached from the button, which customizeViews hides for this type.
			case menuTypeDisplayedTop : break;
			}
		}
		
	};
	
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
			Log.i(TAG, "Clicked menu element at index " + index);
			
			switch(menuTypeDisplayed) {
			case menuTypeDisplayedFamily :
				
				// The index matches the top-level list because that list was used to build the
				// rows on screen.
				currentFamily = (FamilyMenuElement) menuElements.get(index);
				updateMenuWithContent(currentFamily.brands);
				
				menuTitle.setText(R.string.brands);
				
				menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedBrand;
				
				if(delegate != null) {
					delegate.userDidClickOnMenuElement(currentFamily, MenuTypeDisplayed.menuTypeDisplayedFamily);
				}
				
				break;
				
			case menuTypeDisplayedBrand :
				
				// Reads the brand from currentFamily.brands, the list the current rows were built
				// from.
				currentBrand = currentFamily.brands.get(index);
				
				// Set before the branch so that the recursive call with index 0 runs the gamme
				// case: it picks the sole gamme, shows its devices, sets the device level and
				// notifies the delegate with that gamme only.
				menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedGamme;
				
				if(currentBrand.gammes.size() == 1) {
					Log.i(TAG, "No defined gamme, displaying devices");
					onItemClick(adapterView, view, 0, id);
				}
				else {
					Log.i(TAG, "Displaying gammes");
					
					updateMenuWithContent(currentBrand.gammes);
					menuTitle.setText(R.string.gammes);
					
					if(delegate != null) {
						delegate.userDidClickOnMenuElement(currentBrand, MenuTypeDisplayed.menuTypeDisplayedGamme);
					}
				}
				
				break;
				
			case menuTypeDisplayedGamme :
				currentGamme = currentBrand.gammes.get(index);
				Log.i(TAG, "Setting currentGamme.");
				
				updateMenuWithContent(currentGamme.devices);
				menuTitle.setText(R.string.devices);
					
				menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedDevice;
				
				if(delegate != null) {
					delegate.userDidClickOnMenuElement(currentGamme, MenuTypeDisplayed.menuTypeDisplayedGamme);
				}
					
				break;
				
			case menuTypeDisplayedDevice :
                // The device list stays on screen and the level stays at device, so further clicks
                // pick other devices from currentGamme.
                currentDevice = currentGamme.devices.get(index);
                Log.i(TAG, "Setting currentDevice. Linked delegate : " + delegate);

                if(delegate != null) {
                    Log.i(TAG, "onItemClick -> Notifying delegate " + delegate);
                    delegate.userDidClickOnMenuElement(currentDevice, MenuTypeDisplayed.menuTypeDisplayedDevice);
                }
                break;
                
			case menuTypeDisplayedTop :
				// The level does not change here; the top list stays flat and each click only
				// notifies the delegate.
				menuTypeDisplayed = MenuTypeDisplayed.menuTypeDisplayedTop;
				
				if(delegate != null) {
                    Log.i(TAG, "onItemClick -> Notifying delegate " + delegate);
					// Requires the top-level elements to be TopSelectionMenuElement, or the cast
					// throws.
					delegate.userDidClickOnMenuElement((TopSelectionMenuElement) menuElements.get(index), MenuTypeDisplayed.menuTypeDisplayedTop);
				}
				break;
			}
		}    
    	
    };
}
