/*
 * Checks that each loading screen, started while the server is down, shows a Connection Error
 * dialog whose Retry reloads the screen once the server is back. On the last screen the other
 * button finishes the activity.
 */
package com.melvonex.chineserecipes;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;

public class ConnectionErrorTest extends AppTest {

	@Test
	public void eachLoadingScreenOffersRetryAndExitWhenTheServerIsDown() throws Exception {
		stopServer();
		MainActivity activity = startApp();
		retryOnceTheServerIsBack();
		// Eight rows show that the retried New Arrivals load succeeded.
		assertEquals(8, loadedList(activity).getCount());

		stopServer();
		choose(activity, "Soups");
		retryOnceTheServerIsBack();
		assertEquals("HOT AND SOUR SOUP", slot(activity, 0, R.id.image).getText().toString());

		stopServer();
		slot(activity, 0, R.id.image).performClick();
		retryOnceTheServerIsBack();
		waitForDetails(activity);

		stopServer();
		choose(activity, "Today's Special");
		retryOnceTheServerIsBack();
		waitForDetails(activity);

		stopServer();
		choose(activity, "Search");
		((EditText) activity.findViewById(R.id.editText1)).setText("rice");
		activity.findViewById(R.id.button1).performClick();
		retryOnceTheServerIsBack();
		assertEquals("YANGZHOU FRIED RICE", slot(activity, 0, R.id.image).getText().toString());

		stopServer();
		choose(activity, "New Arrivals");
		// The positive button ends the app instead of retrying.
		connectionError().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
	}

	/**
	 * The server is started before Retry is pressed, so the retried request can reach it.
	 */
	private static void retryOnceTheServerIsBack() throws Exception {
		AlertDialog error = connectionError();
		assertEquals("Retry", error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		startServer();
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}
}
