/*
 * A list adapter that shows items two to a row, each as a button with a remote image loaded
 * through ImageLoader and the item's name in upper-case bold white text. getView maps row p to
 * array indexes 2p and 2p+1, cleans character references out of the names and gives each button a
 * listener that holds its item index. A tap opens the fragment from detailsFragment in the
 * activity's frame container, with that item's id passed under "ids". The typeface is loaded from
 * assets once into a static field and every instance shares it.
 */
package com.melvonex.chineserecipes;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

public class LazyImageLoadSearch extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * data holds image URLs; dataname and dataid hold the name and id for the same index.
     */
    private String[] data;
    private String[] dataname;
    private String[] dataid;
    /**
     * Static, so every constructor call replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    /**
     * Caches a row's two buttons so findViewById runs only when a row is first inflated, not when
     * a row is recycled.
     */
    public static class ViewHolder {
       public Button image;
       public Button imaget;
   }
    /**
     * Stays null if the asset fails to load, and the buttons are then given a null typeface.
     */
    private static Typeface typeFace = null;
    public LazyImageLoadSearch(Activity a, String[] d, String[] dn, String[] id) {
        activity = a;
        data = d;
        dataname = dn;
        dataid = id;
        initTypeFace(a);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
    
    public int getCount() {
        // Two items per row with integer division, so 6 entries give 3 rows and 7 entries also
        // give 3.
        return data.length/2;
    }

    public Object getItem(int position) {
        // Returns the row position itself, not an element of the arrays.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
            vi = inflater.inflate(R.layout.listview_row, null);
            holder=new ViewHolder();
            holder.image=(Button)vi.findViewById(R.id.image);
            holder.imaget=(Button)vi.findViewById(R.id.imaget);
            vi.setTag(holder);
        }else{
            holder=(ViewHolder)vi.getTag();
        }
        Button image=holder.image;
        Button imaget=holder.imaget;
        // each row shows two items
        position = position*2; 
        imageLoader.DisplayImage(data[position], image);
        // The cleaned name is written back into the array, so later binds of the same row find
        // nothing left to replace; the three references become a double quote, an apostrophe and a
        // space.
        dataname[position] = dataname[position].replaceAll("&#34;", "\"");
        dataname[position] = dataname[position].replaceAll("&#39;", "'");
        dataname[position] = dataname[position].replaceAll("&#174;", " ");

        image.setText(dataname[position].toUpperCase());
        image.setTypeface(typeFace, Typeface.BOLD);
        image.setTextColor(Color.parseColor("#FFFFFF"));
        // A new listener on each bind, so a recycled button opens its current item and not the one
        // it showed before.
        image.setOnClickListener(new OnItemClickListener(position));
        
        imageLoader.DisplayImage(data[position+1], imaget);
        dataname[position+1] = dataname[position+1].replaceAll("&#34;", "\"");
        dataname[position+1] = dataname[position+1].replaceAll("&#39;", "'");
        dataname[position+1] = dataname[position+1].replaceAll("&#174;", " ");
        imaget.setText(dataname[position+1].toUpperCase());
        imaget.setTypeface(typeFace, Typeface.BOLD);
        imaget.setTextColor(Color.parseColor("#FFFFFF"));
        // the placeholder image marks an empty slot that is not clickable
        if(!data[position+1].equals("http://coolchaser-static.coolchaser.com/images/themes/t/-i190.photobucket.com-albums-z100-catsterpals-P2-white_55.png"))
        {
       	 imaget.setOnClickListener(new OnItemClickListener(position+1));
        }
        else
        {
       	 imaget.setOnClickListener(null);
        }
        return vi;
    }

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * mPosition is an index into dataid, already doubled for the row.
	 */
	private class OnItemClickListener  implements View.OnClickListener{           
    	  private int mPosition;

    	  OnItemClickListener(int position){
    	   mPosition = position;
    	  }

		@Override
		public void onClick(View arg0) {
			
			Fragment fragment = detailsFragment();
			Bundle bundle = new Bundle(); 
			bundle.putString("ids", dataid[mPosition]); 
			fragment.setArguments(bundle);	

			FragmentManager frgManager = activity.getFragmentManager();
			// add rather than replace keeps the current fragment underneath, and the back stack
			// entry lets Back remove the details screen.
			frgManager.beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
		}  
    }


	// the details screen that a tap opens
	protected Fragment detailsFragment() {
		// Protected, so a subclass can override it to open a different fragment with the same
		// "ids" argument.
		return new DetailsSearchFragment();
	}

	/**
	 * Loads only while the field is null; after a failure the error is printed and the next
	 * constructor call tries again.
	 */
	public static void initTypeFace(Context context) 
	{	
		
		 if (typeFace==null) 
		 {
			 try
			 {
		    	typeFace = Typeface.createFromAsset(context.getAssets(),"Nexa_Bold.otf");
			 } 
			 catch (Exception e) 
			 {
				e.printStackTrace();
			 }
		}
	}
}
