/*
 * Hosts one top-level screen at a time in frame_container, picked from an options menu. The fixed
 * screens use menu ids 0 to 2, and the category names from R.array.categories use ids from 3 up.
 * onOptionsItemSelected maps the id back to a new fragment.
 */
package com.melvonex.chineserecipes;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity {

	private static final int NEW_ARRIVALS = 0;
	private static final int TODAYS_SPECIAL = 1;
	private static final int SEARCH = 2;
	/**
	 * Category i gets id 3 + i, so the third category has id 5 and falls to the default case.
	 */
	private static final int FIRST_CATEGORY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// the install status is recorded once, on the first start
		DBHelper db = new DBHelper(this);
		// Inserting only into an empty table keeps later starts at one row.
		if (db.numberOfRows() == 0) {
			db.inserttodb(1);
		}
		db.close();

		// After a recreate the fragment manager restores the shown fragment, so adding one again
		// would stack a second.
		if (savedInstanceState == null) {
			displayView(new NewArrivals());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, NEW_ARRIVALS, NEW_ARRIVALS, R.string.new_arrivals);
		menu.add(Menu.NONE, TODAYS_SPECIAL, TODAYS_SPECIAL, R.string.todays_special);
		menu.add(Menu.NONE, SEARCH, SEARCH, R.string.search);
		String[] categories = getResources().getStringArray(R.array.categories);
		for (int i = 0; i < categories.length; i++) {
			menu.add(Menu.NONE, FIRST_CATEGORY + i, FIRST_CATEGORY + i, categories[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment;
		switch (item.getItemId()) {
		case NEW_ARRIVALS:
			fragment = new NewArrivals();
			break;
		case TODAYS_SPECIAL:
			fragment = new CommunityFragment();
			break;
		case SEARCH:
			fragment = new FindPeopleFragment();
			break;
		default:
			fragment = new GridFragment();
			Bundle bundle = new Bundle();
			// The category is passed by its title, not by its id.
			bundle.putString("category", item.getTitle().toString());
			fragment.setArguments(bundle);
		}
		displayView(fragment);
		return true;
	}

	@Override
	public void onBackPressed() {
		// the back key first returns from a recipe's details to its list
		if (!getFragmentManager().popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	private void displayView(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		// Empties the back stack first, so back from any chosen screen leaves the activity.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
	}
}
