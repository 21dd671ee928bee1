package com.melvonex.chineserecipes;

import android.app.Activity;
import android.app.Fragment;

// The two-to-a-row list of LazyImageLoadSearch, whose taps open DetailsFragment (detailsdisplay.php).
public class LazyImageLoadAdapter extends LazyImageLoadSearch {

	public LazyImageLoadAdapter(Activity a, String[] d, String[] dn, String[] id) {
		super(a, d, dn, id);
	}

	@Override
	protected Fragment detailsFragment() {
		return new DetailsFragment();
	}
}
