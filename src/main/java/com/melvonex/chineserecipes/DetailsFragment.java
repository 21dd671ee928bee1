/*
 * Downloads one recipe's details as JSON from a web service and fills the detail screen with them.
 * onActivityCreated loads a banner ad, reads the "ids" argument, loads two typefaces into static
 * fields and wires the favourite button, then loadingPopup starts a GetData task.
 * GetData.doInBackground fetches the URL, joins the fields of every entry in the "data" array into
 * the fragment's string fields, and returns "" on success or null after any caught exception.
 * onPostExecute then runs on the main thread: it dismisses the shared progress dialog, offers
 * Retry/Exit on failure, or fills the text views and image list.
 */
package com.melvonex.chineserecipes;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsFragment extends Fragment {

	/**
	 * Shared by every request starter and by onPostExecute; each start reassigns it, so
	 * onPostExecute always dismisses the most recently shown dialog.
	 */
	private ProgressDialog dialog = null;

	/**
	 * Assigned only after a successful load, so a null adapter means the list was never set up.
	 */
	Lazyimg adapter;
	ListView list;
	/**
	 * Parallel arrays from splitting name and imageurl; index i of one matches index i of the
	 * other when the server keeps them aligned.
	 */
	String[] mimageurl, mname;
	/**
	 * Written by doInBackground on a worker thread and read only in onPostExecute, which runs
	 * after it finishes.
	 */
	String ids, imageurl, name, ingradiants, description, tduration, b1status;
	Button b1;
	/**
	 * Static, so it is shared by all instances; each stays null if its asset fails to load.
	 */
	private static Typeface typeFace = null;
	private static Typeface itypeFace = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_details, container,
				false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		b1 = (Button) getView().findViewById(R.id.Button1);

		// The "ids" argument must be present, or the replace calls below throw.
		ids = getArguments().getString("ids");
		// Percent-encodes spaces for the query string, e.g. "kung pao" becomes "kung%20pao".
		ids = ids.replace(" ", "%20");
		ids = ids.replace("-", "%27");

		initTypeFace(getActivity());
		iinitTypeFace(getActivity());

		// Sends the same request as the first load plus a fav parameter; the fav field in the
		// reply then picks the button background.
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetData obj = new GetData();
				dialog = ProgressDialog.show(getActivity(), "",
						"Please wait...", true);
				TelephonyManager tManager = (TelephonyManager) getActivity()
						.getBaseContext().getSystemService(
								Context.TELEPHONY_SERVICE);
				String deviceIMEI = tManager.getDeviceId();
				String urls = "http://recipes.example/recipes/chinese/detailsdisplay.php?id="
						+ ids + "&imei=" + deviceIMEI + "&fav=robin";
				obj.execute(new String[] { urls });
			}
		});
		// The first load starts right after setup, so the ids field and the typefaces are ready
		// when its result is shown.
		loadingPopup();
	}

	/**
	 * Builds the detail URL from the encoded id and the device ID and starts the download behind a
	 * blocking progress dialog.
	 */
	private void loadingPopup() {
		GetData obj = new GetData();
		dialog = ProgressDialog.show(getActivity(), "",
				"Loading recipe details...", true);
		TelephonyManager tManager = (TelephonyManager) getActivity()
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceIMEI = tManager.getDeviceId();
		String urls = "http://recipes.example/recipes/chinese/detailsdisplay.php?id="
				+ ids + "&imei=" + deviceIMEI;
		obj.execute(new String[] { urls });
	}

	@Override
	public void onDestroy() {
		// Since adapter is set only after list is found, list is non-null whenever this branch
		// runs.
		if (adapter != null)
			list.setAdapter(null);
		super.onDestroy();
	}

	public static void initTypeFace(Context context) {

		try {
			typeFace = Typeface.createFromAsset(context.getAssets(),
					"Nexa_Light.otf");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void iinitTypeFace(Context context) {

		try {
			itypeFace = Typeface.createFromAsset(context.getAssets(),
					"iowan.ttf");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class GetData extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {

			// Declared outside the try so the finally block can close it on every path.
			BufferedReader bufferedReader = null;
			try {
				HttpClient client = new DefaultHttpClient();
				URI url = new URI(params[0]);
				HttpGet get = new HttpGet(url);
				HttpResponse r = client.execute(get);
				InputStream jsonStream = r.getEntity().getContent();

				bufferedReader = new BufferedReader(new InputStreamReader(
						jsonStream, "UTF-8"));
				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				bufferedReader.close();
				String data = stringBuffer.toString();
				JSONObject fulldata = new JSONObject(data);
				JSONArray albumdata = (JSONArray) fulldata.get("data");
				// Reset before parsing so a repeat request (button or Retry) replaces the previous
				// result instead of appending to it.
				name = "";
				imageurl = "";
				description = "";
				ingradiants = "";
				tduration = "";
				b1status = "";
				// Each field is concatenated across entries, e.g. names "A" and "B" give "AB";
				// only separators already in the text allow the later split.
				for (int j = 0; j < albumdata.length(); j++) {
					JSONObject sobj = (JSONObject) albumdata.get(j);
					// get throws if a key is missing and the cast fails for non-string values;
					// both land in the generic catch, so the task returns null.
					b1status = b1status + (String) sobj.get("fav");
					name = name + (String) sobj.get("name");
					imageurl = imageurl + (String) sobj.get("imageurl");
					description = description + (String) sobj.get("description");
					ingradiants = ingradiants + (String) sobj.get("ingradiants");
					tduration = tduration + (String) sobj.get("tduration");
				}
				// An empty string marks success; onPostExecute treats only null as failure.
				return "";
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Exception e) {
					}
				}
			}
			// Reached after any caught exception, which sends onPostExecute to the error alert.
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Guarded because dismissing can throw once the hosting window is gone.
				dialog.dismiss();
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
			// the screen was left or turned while loading: its view is gone
			if (getView() == null)
				return;
			// A null result shows an alert whose Exit button finishes the activity and whose Retry
			// button repeats the first load.
			if (result == null) {
				new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("\n    Connection Error..!\n")
						.setPositiveButton("Exit",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										getActivity().finish();
									}
								})
						.setNegativeButton("Retry",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d,
											int which) {
										try {
											// The listener parameter is named d, so this dismisses
											// the fragment's progress dialog field, not the alert.
											dialog.dismiss();
										} catch (Exception e) {
											Log.e(e.getClass().getName(),
													e.getMessage(), e);
										}
										GetData obj = new GetData();
										dialog = ProgressDialog.show(
												getActivity(), "",
												"Loading recipe details...",
												true);
										TelephonyManager tManager = (TelephonyManager) getActivity()
												.getBaseContext()
												.getSystemService(
														Context.TELEPHONY_SERVICE);
										String deviceIMEI = tManager
												.getDeviceId();
										String urls = "http://recipes.example/recipes/chinese/detailsdisplay.php?id="
												+ ids
												+ "&imei="
												+ deviceIMEI;
										obj.execute(new String[] { urls });
									}
								}).show();
			} else {
				// multiple entries arrive joined by "xstream"
				mname = name.split("xstream");
				mimageurl = imageurl.split("xstream");

				// Only "" and "f" change the background; any other value, such as "ff" from two
				// entries, leaves it unchanged.
				if (b1status.equals("")) {
					b1.setBackgroundResource(R.drawable.favr);
				} else if (b1status.equals("f")) {
					b1.setBackgroundResource(R.drawable.favrg);
				}
				TextView ting = (TextView) getView()
						.findViewById(R.id.textView4);
				ting.setText("Ingredients");
				ting.setTypeface(typeFace);
				ting.setTextColor(Color.parseColor("#210B61"));
				ting.setTextSize(25);

				TextView tpre = (TextView) getView()
						.findViewById(R.id.textView5);
				tpre.setText("\n\nDirections for Preparation");
				tpre.setTypeface(typeFace);
				tpre.setTextColor(Color.parseColor("#210B61"));
				tpre.setTextSize(25);

				// An empty duration means no entry supplied one, so a fixed placeholder is shown.
				if (tduration.equals("")) {
					TextView ttduration = (TextView) getView().findViewById(
							R.id.textView1);
					ttduration.setText("READY IN : Depends");
					ttduration.setTypeface(itypeFace);
					ttduration.setTextColor(Color.parseColor("#FF8000"));
					ttduration.setTextSize(20);
				} else {
					TextView ttduration = (TextView) getView().findViewById(
							R.id.textView1);
					ttduration.setText("READY IN : " + tduration);
					ttduration.setTypeface(itypeFace);
					ttduration.setTextColor(Color.parseColor("#FF8000"));
					ttduration.setTextSize(20);
				}
				TextView tingradiants = (TextView) getView().findViewById(
						R.id.textView2);
				// replaceAll takes a regex, but these patterns hold no special characters and
				// match literally; both tag spellings, with and without a space, become blank
				// lines.
				ingradiants = ingradiants.replaceAll("<br>", "\n\n");
				ingradiants = ingradiants.replaceAll("<br >", "\n\n");
				ingradiants = ingradiants.replaceAll("<BR>", "\n\n");
				ingradiants = ingradiants.replaceAll("<BR >", "\n\n");
				// Two numeric HTML entities become a double quote and an apostrophe; a third
				// becomes a space.
				ingradiants = ingradiants.replaceAll("&#34;", "\"");
				ingradiants = ingradiants.replaceAll("&#39;", "'");
				ingradiants = ingradiants.replaceAll("&#174;", " ");
				tingradiants.setText(ingradiants);
				tingradiants.setTypeface(typeFace);
				tingradiants.setTextColor(Color.parseColor("#000000"));
				tingradiants.setTextSize(20);

				TextView tdescription = (TextView) getView().findViewById(
						R.id.textView3);
				// The same cleanup as for the ingredients, but the text uses the second typeface
				// and keeps its default colour.
				description = description.replaceAll("<br>", "\n\n");
				description = description.replaceAll("<br >", "\n\n");
				description = description.replaceAll("<BR>", "\n\n");
				description = description.replaceAll("<BR >", "\n\n");
				description = description.replaceAll("&#34;", "\"");
				description = description.replaceAll("&#39;", "'");
				description = description.replaceAll("&#174;", " ");
				tdescription.setText(description);
				tdescription.setTypeface(itypeFace);
				tdescription.setTextSize(20);

				list = (ListView) getView().findViewById(R.id.list);
				// Built from the two split arrays; its creation marks the list as set up for
				// onDestroy.
				adapter = new Lazyimg(getActivity(), mimageurl, mname);
				list.setAdapter(adapter);

			}
		}
	}
}
