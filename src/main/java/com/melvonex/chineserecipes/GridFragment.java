/*
 * Loads the recipe list for one category once the fragment's activity is created. The category
 * from the fragment arguments is escaped and sent, with the device ID, to a grid-display endpoint
 * on a background AsyncTask. The JSON reply's "data" array becomes three parallel arrays (source,
 * qsource, id) for a LazyImageLoadAdapter. The photos, qphotos and pid fields pass results from
 * doInBackground to onPostExecute. A progress dialog covers each request; on failure a dialog
 * offers Exit or Retry, and Retry repeats the same request.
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

public class GridFragment extends Fragment {
	String[] mStrings;
	String[] mqphotos;
	String[] mpid;
	LazyImageLoadAdapter adapter;
	ListView list;
	String photos="";
	String qphotos="";
	String pid="";
	private ProgressDialog dialog=null;
	/**
	 * Escaped once in onActivityCreated and reused unchanged by Retry.
	 */
	String category;
	public GridFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_grid, container,
				false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold a non-null "category" string, because replace is called on it
		// next.
		category=getArguments().getString("category");
		// Only spaces (to %20) and hyphens (to %27) are rewritten; no other characters are
		// encoded.
		category=category.replace(" ","%20");
		category=category.replace("-","%27");
		AdView adView = (AdView) getActivity().findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    // Loading starts at once, since the category alone defines the request.
	    loadingPopup();
	}
	private void loadingPopup() {
	    GetData obj = new GetData();
		dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);
		TelephonyManager tManager = (TelephonyManager)getActivity().getBaseContext()  
		      .getSystemService(Context.TELEPHONY_SERVICE);  
		// The TelephonyManager device ID is appended unencoded as the imei query parameter.
		String deviceIMEI = tManager.getDeviceId();
		String urls="http://recipes.example/recipes/chinese/griddisplay.php?category="+category+"&imei="+deviceIMEI;
		obj.execute(new String[]{urls});
	}
	
	public class GetData extends AsyncTask<String, Void, String>{

		// Returns "" on success and null on any failure
		protected String doInBackground(String... urls) { 
    		
			BufferedReader in=null;
			try {
			    
				HttpClient client=new DefaultHttpClient();
				URI website=new URI(urls[0]);
				HttpGet request=new HttpGet(website);
				HttpResponse response=client.execute(request);
				// The lines are concatenated without separators before the text is parsed as JSON.
				in=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			    StringBuffer sb=new StringBuffer("");
			    String line="";
			    while((line=in.readLine())!=null){
    		        sb.append(line);
    		    }
			    in.close();
			    String data=sb.toString();
			    // A missing "data" array or a missing "source", "qsource" or "id" field throws.
			    // The generic catch handles that and returns null.
			    JSONObject fulldata=new JSONObject(data);
			    JSONArray albumdata=(JSONArray) fulldata.get("data");
			    photos="";
			    qphotos="";
			    pid="";
			    // Entries are joined with "xstream" and split again in onPostExecute
			    for(int j=0;j<albumdata.length();j++){
			    	JSONObject sobj=(JSONObject) albumdata.get(j);
			    	photos=photos+(String) sobj.get("source")+"xstream";
			    	qphotos=qphotos+(String) sobj.get("qsource")+"xstream";
			    	pid=pid+(String) sobj.get("id")+"xstream";
			    }
			    return "";
			    	
			}
			catch(URISyntaxException e){
			    // These catches print the trace and fall through to the final return null, so
			    // every failure yields null.
			    e.printStackTrace();
			}
			catch(ClientProtocolException e){
			    e.printStackTrace();
			}
			catch(IOException e){
			    e.printStackTrace();
			}
			catch(Exception e){
				return null;
			}
			finally{
			    if(in!=null){
			        try{
			            in.close();
			        }
					catch(Exception e){}
				}
			}
    	    	
			return null;
    	}
		  
    	protected void onPostExecute(String data){
    		// Runs on the UI thread after the task; "" means success, null means failure.
    		super.onPostExecute(data);
			try {
				dialog.dismiss();
			} catch (Exception er) {
				Log.e(er.getClass().getName(), er.getMessage(), er);
			}
			// the screen was left or turned while loading: its view is gone
			if(getView()==null)
				return;
    		if(data==null){    		
    			new AlertDialog.Builder(getActivity())
        		.setIcon(android.R.drawable.ic_dialog_alert)
        		.setMessage( "\n    Connection Error..!\n" )
        		.setPositiveButton( "Exit", new DialogInterface.OnClickListener()  {
        			public void onClick( DialogInterface dialog, int which )  {
        				getActivity().finish();
        			} } )
        		.setNegativeButton( "Retry",new DialogInterface.OnClickListener()  {
        			// The parameter is named dialoga, so dialog here is the fragment's progress
        			// dialog field. It is dismissed and replaced by a fresh dialog before the new
        			// task starts, and that task's onPostExecute dismisses it.
        			public void onClick( DialogInterface dialoga, int which )  {
        				try { 
        					dialog.dismiss();
        				} catch (Exception er) { 
        					Log.e(er.getClass().getName(), er.getMessage(), er);
        				}
        		    	GetData obj = new GetData();
        		    	dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);
        				TelephonyManager tManager = (TelephonyManager)getActivity().getBaseContext()  
        				      .getSystemService(Context.TELEPHONY_SERVICE);  
        				String deviceIMEI = tManager.getDeviceId();
        				String urls="http://recipes.example/recipes/chinese/griddisplay.php?category="+category+"&imei="+deviceIMEI;
        				obj.execute(new String[]{urls});  
        			} } ) .show();
    			}
    		else{    		
    			// Example: ids "7" and "9" give pid "7xstream9xstream", which splits to ["7","9"].
    			// An empty reply yields one empty string, which is passed on to the adapter.
    			mStrings=photos.split("xstream");
    			mqphotos=qphotos.split("xstream");
    			mpid=pid.split("xstream");
    	    		list = (ListView) getView().findViewById(R.id.list);
    	    		// The white background is applied only once results arrive.
    	    		list.setBackgroundResource(android.R.color.white);
    		        adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid);
    		        list.setAdapter(adapter);
    			}
    		
    	}
		
	}
	public void onDestroy()
	{
		// list is only assigned alongside the adapter, so checking adapter also ensures list is
		// non-null.
		if (adapter!= null) {
			list.setAdapter(null);
		}
		super.onDestroy();
	}

}
