/*
 * Base for Robolectric tests that run MainActivity against a local recipe server. Each test class
 * starts the server script before its tests and kills it after. Tests drive the app through menu
 * titles and views, and they wait for its background loading by running the main looper between
 * short sleeps. The view helpers all read the fragment now in frame_container.
 */
package com.melvonex.chineserecipes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the stub server (stubs/server) around each test class and drives MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Server output and errors are appended to target/server.log.
		server = new ProcessBuilder("python3", "stubs/server/recipes_server.py").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/server.log"))).start();
		// Up to 100 tries 100 ms apart, about ten seconds.
		for (int i = 0; i < 100 && !serverUp(); i++) {
			Thread.sleep(100);
		}
		assertTrue("stub server did not start, see target/server.log", serverUp());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		// Waiting for exit lets a later startServer in the same class start a fresh server.
		server.waitFor();
	}

	private static boolean serverUp() {
		// The server counts as up once a connection to port 80 of its host is accepted.
		try (Socket socket = new Socket("recipes.example", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds, as the app's loading runs on other threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about ten seconds. Each round first runs the tasks posted to
		// the main looper, such as ImageLoader's results.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The fragment that the user sees in frame_container. */
	static Fragment shown(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Taps the options menu entry with this title, as the window's menu panel does. */
	static void choose(Activity activity, String title) throws InterruptedException {
		// Builds a fresh menu each time through the activity's own onCreateOptionsMenu, then
		// selects every item with exactly this title; an unknown title selects nothing.
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
			}
		}
		// Runs the fragment transaction that the selection committed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The adapter of the shown screen's list, once it has one. */
	static ListAdapter loadedList(Activity activity) throws InterruptedException {
		// getView stays null until the fragment has made its view.
		waitFor(() -> shown(activity).getView() != null && list(activity).getAdapter() != null);
		return list(activity).getAdapter();
	}

	static ListView list(Activity activity) {
		return (ListView) shown(activity).getView().findViewById(R.id.list);
	}

	static Button slot(Activity activity, int row, int id) throws InterruptedException {
		// Builds a new row with no view to reuse, not the one on screen, and takes its Button of
		// the given id, such as image or imaget.
		return (Button) loadedList(activity).getView(row, null, list(activity)).findViewById(id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) shown(activity).getView().findViewById(id)).getText().toString();
	}

	/** Waits for the details screen to show READY IN. */
	static void waitForDetails(Activity activity) throws InterruptedException {
		// textView1 is null until a details layout is shown.
		waitFor(() -> activity.findViewById(R.id.textView1) != null
				&& text(activity, R.id.textView1).startsWith("READY IN"));
	}

	static AlertDialog connectionError() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String
				.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Connection Error..!"));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

}
