/*
 * Walks the recipe screens as a user does: a category grid into its details and back, and search
 * results into search details. It also covers the empty and no-match search messages, today's
 * special, the favourite button on each details screen, and device turns while a screen is
 * loading. Every test starts from New Arrivals and waits for its list before using the menu.
 */
package com.melvonex.chineserecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class RecipeScreensTest extends AppTest {

	@Test
	public void gridRecipeOpensItsDetailsAndBackReturns() throws Exception {
		MainActivity activity = startApp();
		loadedList(activity);
		// '-' in the category reaches the server as %27
		choose(activity, "Stir-Fry");
		// Two rows; MAPO TOFU heads the second row.
		assertEquals(2, loadedList(activity).getCount());
		assertEquals("MAPO TOFU", slot(activity, 1, R.id.image).getText().toString());

		// Tapping a grid slot opens DetailsFragment for that recipe.
		slot(activity, 0, R.id.image).performClick();
		waitForDetails(activity);
		assertTrue(shown(activity) instanceof DetailsFragment);
		assertEquals("READY IN : 25 mins", text(activity, R.id.textView1));
		assertEquals("Ingredients", text(activity, R.id.textView4));
		assertTrue(text(activity, R.id.textView2).startsWith("400 g chicken breast, diced\n\n50 g roasted peanuts"));
		assertEquals("\n\nDirections for Preparation", text(activity, R.id.textView5));
		assertTrue(text(activity, R.id.textView3).startsWith("Fry the chillies until fragrant.\n\n"));
		// The details screen has its own list, whose first slot here carries Kung Pao Chicken.
		assertEquals("Kung Pao Chicken", slot(activity, 0, R.id.image).getText().toString());

		// Back pops the details screen, and idling runs the pop so the grid shows again.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof GridFragment);
	}

	@Test
	public void searchShowsResultsThatOpenSearchDetails() throws Exception {
		MainActivity activity = startApp();
		loadedList(activity);
		choose(activity, "Search");
		((EditText) activity.findViewById(R.id.editText1)).setText("noodles");
		activity.findViewById(R.id.button1).performClick();
		// The search fragment is already shown, so only the results adapter is awaited.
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
		// With the field empty the toast comes at once, with no loading to wait for.
		activity.findViewById(R.id.button1).performClick();
		assertEquals("Type something to search", ShadowToast.getTextOfLatestToast());

		query.setText("lasagne");
		// The keyboard's search action runs the same search as the button.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "Sorry no results found!".equals(ShadowToast.getTextOfLatestToast()));
		// No match still leaves an adapter, with no items.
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
		// slot waits for the results list itself, so no wait is needed after the click.
		slot(activity, 0, R.id.image).performClick();
		waitForDetails(activity);
		assertFavouriteToggles(activity);

		choose(activity, "Today's Special");
		waitForDetails(activity);
		assertFavouriteToggles(activity);
	}

	@Test
	public void turningTheDeviceWhileAScreenLoadsKeepsTheApp() throws Throwable {
		// Built without setup, so that the first start also happens inside turnWhileLoading.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class);
		turnWhileLoading(app, app::setup);
		assertEquals(8, loadedList(app.get()).getCount());
		turnWhileLoading(app, () -> choose(app.get(), "Soups"));
		turnWhileLoading(app, () -> slot(app.get(), 0, R.id.image).performClick());
		waitForDetails(app.get());
		turnWhileLoading(app, () -> choose(app.get(), "Today's Special"));
		waitForDetails(app.get());

		choose(app.get(), "Search");
		((EditText) app.get().findViewById(R.id.editText1)).setText("soup");
		turnWhileLoading(app, () -> app.get().findViewById(R.id.button1).performClick());
		// Searches again on the recreated activity, whose field keeps the query because EditText
		// saves its text across a recreate.
		app.get().findViewById(R.id.button1).performClick();
		turnWhileLoading(app, () -> slot(app.get(), 0, R.id.image).performClick());
		waitForDetails(app.get());
	}

	/** Turns the device while the screen that open starts is loading, then lets the loading end. */
	private static void turnWhileLoading(ActivityController<MainActivity> app, ThrowingRunnable open) throws Throwable {
		// Background tasks started by open are held in this list instead of running.
		List<Runnable> loading = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		open.run();
		// Recreating while the tasks are held makes their results arrive after the turn; app.get
		// then returns the new activity.
		app.recreate();
		ShadowPausedAsyncTask.reset();
		loading.forEach(Runnable::run);
		// Idling delivers the held tasks' results and any screen changes they post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertFavouriteToggles(MainActivity activity) throws Exception {
		Button favourite = (Button) activity.findViewById(R.id.Button1);
		// It starts as favr and each tap swaps favr and favrg; the wait allows the change to come
		// from other threads.
		assertEquals(R.drawable.favr, drawable(favourite));
		favourite.performClick();
		waitFor(() -> drawable(favourite) == R.drawable.favrg);
		favourite.performClick();
		waitFor(() -> drawable(favourite) == R.drawable.favr);
	}

	private static int drawable(Button button) {
		// The resource id the background was made from.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
