/*
 * Checks the first screen, the single install record and the menu's routing to each screen, all
 * against the running recipe server.
 */
package com.melvonex.chineserecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsNewArrivalsTwoToARowWithImages() throws Exception {
		MainActivity activity = startApp();

		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertTrue(shown(activity) instanceof NewArrivals);
		// 15 recipes, newest first, and the placeholder that pads the last row
		assertEquals(8, loadedList(activity).getCount());
		Button newest = slot(activity, 0, R.id.image);
		assertEquals("HAR GOW SHRIMP DUMPLINGS", newest.getText().toString());
		// The second slot of a row holds the next recipe, here the second newest.
		assertEquals("YANGZHOU FRIED RICE", slot(activity, 0, R.id.imaget).getText().toString());
		// The image arrives after ImageLoader's download posts back to the main looper.
		waitFor(() -> newest.getBackground() instanceof BitmapDrawable);

		// the placeholder slot is not clickable
		assertFalse(slot(activity, 7, R.id.imaget).hasOnClickListeners());
	}

	@Test
	public void installStatusIsRecordedOnce() {
		startApp();
		// A second start, with its own activity, must not add a second row.
		DBHelper db = new DBHelper(startApp());
		assertEquals(1, db.numberOfRows());
		db.close();
	}

	@Test
	public void menuOpensEachScreen() throws Exception {
		MainActivity activity = startApp();
		// Waiting for the first list lets its loading finish before the menu replaces the screen.
		loadedList(activity);

		choose(activity, "Today's Special");
		assertTrue(shown(activity) instanceof CommunityFragment);
		waitForDetails(activity);

		choose(activity, "Search");
		assertTrue(shown(activity) instanceof FindPeopleFragment);

		choose(activity, "Soups");
		assertTrue(shown(activity) instanceof GridFragment);
		// The category argument is the menu item's title.
		assertEquals("Soups", shown(activity).getArguments().getString("category"));
		assertEquals("HOT AND SOUR SOUP", slot(activity, 0, R.id.image).getText().toString());

		choose(activity, "New Arrivals");
		assertTrue(shown(activity) instanceof NewArrivals);
		// Returning to New Arrivals loads its list again.
		assertEquals(8, loadedList(activity).getCount());
	}
}
