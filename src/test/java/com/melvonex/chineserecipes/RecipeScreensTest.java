package com.melvonex.chineserecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecipeScreensTest extends AppTest {

	@Test
	public void gridRecipeOpensItsDetailsAndBackReturns() throws Exception {
		MainActivity activity = startApp();
		loadedList(activity);
		// '-' in the category reaches the server as %27
		choose(activity, "Stir-Fry");
		assertEquals(2, loadedList(activity).getCount());
		assertEquals("MAPO TOFU", slot(activity, 1, R.id.image).getText().toString());

		slot(activity, 0, R.id.image).performClick();
		waitForDetails(activity);
		assertTrue(shown(activity) instanceof DetailsFragment);
		assertEquals("READY IN : 25 mins", text(activity, R.id.textView1));
		assertEquals("Ingredients", text(activity, R.id.textView4));
		assertTrue(text(activity, R.id.textView2).startsWith("400 g chicken breast, diced\n\n50 g roasted peanuts"));
		assertEquals("\n\nDirections for Preparation", text(activity, R.id.textView5));
		assertTrue(text(activity, R.id.textView3).startsWith("Fry the chillies until fragrant.\n\n"));
		assertEquals("Kung Pao Chicken", slot(activity, 0, R.id.image).getText().toString());

		activity.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof GridFragment);
	}

	@Test
	public void searchShowsResultsThatOpenSearchDetails() throws Exception {
		MainActivity activity = startApp();
		loadedList(activity);
		choose(activity, "Search");
		((EditText) activity.findViewById(R.id.editText1)).setText("noodles");
		activity.findViewById(R.id.button1).performClick();
		waitFor(() -> list(activity).getAdapter() != null);
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("SESAME COLD NOODLES", slot(activity, 0, R.id.imaget).getText().toString());

		slot(activity, 0, R.id.image).performClick();
		waitForDetails(activity);
		assertTrue(shown(activity) instanceof DetailsSearchFragment);
		assertEquals("READY IN : 25 mins", text(activity, R.id.textView1));
		assertEquals("Dan Dan Noodles", slot(activity, 0, R.id.image).getText().toString());
	}

	@Test
	public void searchTellsOfAnEmptyQueryAndOfNoMatch() throws Exception {
		MainActivity activity = startApp();
		loadedList(activity);
		choose(activity, "Search");
		EditText query = (EditText) activity.findViewById(R.id.editText1);
		activity.findViewById(R.id.button1).performClick();
		assertEquals("Type something to search", ShadowToast.getTextOfLatestToast());

		query.setText("lasagne");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "Sorry no results found!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(activity).getAdapter().getCount());
	}

	@Test
	public void todaysSpecialShowsTheRecipeOfTheDay() throws Exception {
		MainActivity activity = startApp();
		loadedList(activity);
		choose(activity, "Today's Special");
		waitForDetails(activity);
		assertEquals("Ingredients", text(activity, R.id.textView4));
		assertTrue(text(activity, R.id.textView2).contains("\n\n"));
		assertTrue(slot(activity, 0, R.id.image).getText().length() > 0);
	}

	@Test
	public void favouriteTogglesOnEveryDetailsScreen() throws Exception {
		MainActivity activity = startApp();
		loadedList(activity);
		slot(activity, 0, R.id.image).performClick();
		waitForDetails(activity);
		assertFavouriteToggles(activity);

		choose(activity, "Search");
		((EditText) activity.findViewById(R.id.editText1)).setText("soup");
		activity.findViewById(R.id.button1).performClick();
		slot(activity, 0, R.id.image).performClick();
		waitForDetails(activity);
		assertFavouriteToggles(activity);

		choose(activity, "Today's Special");
		waitForDetails(activity);
		assertFavouriteToggles(activity);
	}

	private static void assertFavouriteToggles(MainActivity activity) throws Exception {
		Button favourite = (Button) activity.findViewById(R.id.Button1);
		assertEquals(R.drawable.favr, drawable(favourite));
		favourite.performClick();
		waitFor(() -> drawable(favourite) == R.drawable.favrg);
		favourite.performClick();
		waitFor(() -> drawable(favourite) == R.drawable.favr);
	}

	private static int drawable(Button button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
