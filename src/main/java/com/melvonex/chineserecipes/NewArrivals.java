/*
 * A fragment that lists new recipes fetched from a web API. Once the activity is created it loads
 * a banner ad, shows a progress dialog and starts GetData with a URL that carries the device ID.
 * GetData downloads JSON off the main thread and joins the source, qsource and id of each "data"
 * entry into three strings, each value followed by "xstream". On the main thread it dismisses the
 * dialog, then splits those strings into arrays for a LazyImageLoadAdapter or offers Exit and
 * Retry on failure.
 */
package com.melvonex.chineserecipes;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public class NewArrivals extends Fragment {
	/**
	 * Set only after a load succeeds, so both stay null until then.
	 */
	LazyImageLoadAdapter adapter;
	ListView list;
	private ProgressDialog dialog;
	/**
	 * Written by doInBackground and read by onPostExecute.
	 */
	String photos;
	String qphotos;
	String pid;
	/**
	 * Parallel arrays: index i of each belongs to the same recipe.
	 */
	String[] mStrings;
	String[] mqphotos;
	String[] mpid;
	
	
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
	View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

	return rootView;
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	//Google AD
		 
		AdView adView = (AdView) this.getActivity().findViewById(R.id.adView);
		// The ad view is looked up in the activity's layout, not in this fragment's view.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	
	loadingPopup();
}

private void loadingPopup()
{	
	GetData obj = new GetData();
	
	// Indeterminate dialog with no title, kept in the field so onPostExecute can dismiss it.
	dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);

	TelephonyManager tManager = (TelephonyManager)getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

	// If this returns null, string concatenation puts "imei=null" in the URL.
	String deviceIMEI = tManager.getDeviceId();
	
	String urls = "http://recipes.example/api/chinese/newarrivals.php?catid=16&imei="+deviceIMEI;
	
	// An AsyncTask runs only once, so each load creates a new GetData.
	obj.execute(new String[]{urls});
}

@Override
public void onDestroy() {
	// Detaches the adapter only when a load has set one.
	if(adapter != null)
		list.setAdapter(null);
	super.onDestroy();
}



public class GetData extends AsyncTask<String, Void, String>{

	// returns "" on success and null on any failure
	@Override
	protected String doInBackground(String... url) {

		BufferedReader reader = null;
		try {               
			HttpClient client = new DefaultHttpClient();
			URI website = new URI(url[0]);
			HttpGet request = new HttpGet();
			request.setURI(website);
			HttpResponse response = client.execute(request);
			InputStream content = response.getEntity().getContent();
			// Lines are appended with no separator, which the JSON parser does not need.
			reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
			String line = "";
			StringBuffer buffer = new StringBuffer("");
			while ((line = reader.readLine()) != null)    {
				buffer.append(line);
			   
			}
		   // Closed here on success and again in finally, where any error from the second close is
		   // ignored.
		   reader.close();
		   String data = buffer.toString();
		       
		   JSONObject fulldata = new JSONObject(data);
			
			// A missing key or a non-array value throws, and the catch-all returns null.
			JSONArray albumdata = (JSONArray) fulldata.get("data");
			
			// Reset before appending, so a retry does not add to results from an earlier run.
			photos = "";
			qphotos = "";
			pid = "";
			
			for(int i=0; i<albumdata.length(); i++)
			{
				JSONObject sobj = (JSONObject)albumdata.get(i);
				 // Two entries with sources a and b give "axstreambxstream".
				 photos = photos + (String)sobj.get("source")+"xstream";
				 qphotos = qphotos + (String)sobj.get("qsource")+"xstream";
				pid = pid + (String)sobj.get("id")+"xstream";
				
			}
			// Only null versus non-null matters to onPostExecute; the empty string marks success.
			return "";

		} 
		catch (URISyntaxException e) 
		{
			// These three handlers print the error and fall through to the null return after
			// finally.
			e.printStackTrace();
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		catch(Exception e)
		{
			return null;
		}
		finally{               
			if(reader != null)
			{
				try 
				{                   
					reader.close();
				} 
				catch (Exception e) 
				{
			   }
			}
		}
			return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		try 
		{
			// Guarded so that a failure while dismissing does not stop the code below.
			dialog.dismiss();

		} 
		catch (Exception e) 
		{
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		// the screen was left or turned while loading: its view is gone
		if(getView()==null)
			return;
		
		if(result==null)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	    	alert.setIcon(android.R.drawable.ic_dialog_alert);
	    	alert.setMessage("\n    Connection Error..!\n");
	    	
	    	alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() 
	    	{
	        	public void onClick(DialogInterface dialog,int whichButton) 
	        	{
	        		// Exit closes the whole host activity.
	        		getActivity().finish();
	        	
	        	}
	    	});
	    	alert.setNegativeButton("Retry", new DialogInterface.OnClickListener() 
	    	{
	        	public void onClick(DialogInterface dialoga,int whichButton) 
	        	{
	        		try
	    			{
	    	    		// This is the fragment's progress dialog field, not the alert passed in as
	    	    		// dialoga.
	    	    		dialog.dismiss();
	    			}
	    			catch (Exception e) 
	    			{
	    				Log.e(e.getClass().getName(), e.getMessage(), e);
	    			}
	    			
	    			// Retry repeats the steps of loadingPopup with a new task.
	    			GetData obj = new GetData();
	    			
	    			dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);

	    			TelephonyManager tManager = (TelephonyManager)getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

	    			String deviceIMEI = tManager.getDeviceId();
	    			
	    			String urls = "http://recipes.example/api/chinese/newarrivals.php?catid=16&imei="+deviceIMEI;
	    			
	    			obj.execute(new String[]{urls});
	        	}
	    	});
	    	
	    	alert.show();
		}
		else
		{			

				// split drops trailing empty strings, so "axstreambxstream" becomes {"a", "b"};
				// the arrays line up by index only when every entry had all three keys.
				mStrings = photos.split("xstream");
				mqphotos = qphotos.split("xstream");
		        mpid = pid.split("xstream");
			 	list = (ListView)getView().findViewById(R.id.list); 
			 	// The list background is set only once data has arrived.
			 	list.setBackgroundResource(R.drawable.whit);
		    	adapter=new LazyImageLoadAdapter(getActivity(), mStrings, mqphotos, mpid);
		        list.setAdapter(adapter);       
		}
	}

}
	

}
