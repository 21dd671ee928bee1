/*
 * Adapter with one row per entry. The row's button shows the image at data[position] as its
 * background and the name at the same index of dataname as its text, and the row count comes from
 * data alone.
 */
package com.melvonex.chineserecipes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

// One row an entry: the recipe's image with its name on it.
public class Lazyimg extends BaseAdapter {

	private String[] data;
	private String[] dataname;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;

	public Lazyimg(Activity a, String[] d, String[] dn) {
		data = d;
		dataname = dn;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a.getApplicationContext());
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.listview_row, parent, false);
			// The second slot is hidden only when the row is inflated; a reused row already has it
			// hidden.
			vi.findViewById(R.id.imaget).setVisibility(View.GONE);
		}
		Button image = (Button) vi.findViewById(R.id.image);
		// ImageLoader ties the button to this URL, so a reused row drops images meant for its
		// earlier position.
		imageLoader.DisplayImage(data[position], image);
		image.setText(dataname[position]);
		image.setTextColor(Color.parseColor("#FFFFFF"));
		return vi;
	}
}
