/*
 * Builds the drawer's content as a three-row single-choice list and reports each chosen row to the
 * hosting activity. The activity must implement NavigationDrawerCallbacks, because onAttach casts
 * it. The activity must call setUp after onCreateView has made the list; setUp records the drawer
 * and selects row 0 at once. Every selection, whether from a tap or from setUp, goes through
 * selectItem. selectItem checks the row, closes the drawer if one is known, and passes the row
 * index back to the activity.
 */
package com.brarelia.wifirecovertool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer's list: row 0 is the start, rows 1 and 2 the two sections. Choosing a row closes the
 * drawer and tells the activity.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the host activity; it receives the row index, 0 to 2, each time a row is
	 * chosen, including the automatic row 0 from setUp.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks callbacks;
	private DrawerLayout drawerLayout;
	private View fragmentContainerView;
	private ListView drawerList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException here if the activity does not implement
		// NavigationDrawerCallbacks, so the failure shows at attach time rather than at the first
		// tap.
		callbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ListView itself is the fragment's whole view, with no layout file, so getView() on
		// this fragment returns the list.
		drawerList = new ListView(getActivity());
		drawerList.setBackgroundColor(Color.WHITE);
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, new String[] {
						getString(R.string.app_name), getString(R.string.title_section1),
						getString(R.string.title_section2) }));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return drawerList;
	}

	/**
	 * Must run after onCreateView, since selectItem uses drawerList; fragmentId names the view
	 * that isDrawerOpen and closeDrawer act on.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		selectItem(0);
	}

	public boolean isDrawerOpen() {
		// Returns false before setUp has run, because drawerLayout is still null then.
		return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	private void selectItem(int position) {
		drawerList.setItemChecked(position, true);
		// drawerLayout is null until setUp and may also be passed as null; in that case the row is
		// still checked and the callback still fires.
		if (drawerLayout != null)
			drawerLayout.closeDrawer(fragmentContainerView);
		callbacks.onNavigationDrawerItemSelected(position);
	}
}
