/*
 * Fetches images from URLs onto buttons' backgrounds off the main thread. DisplayImage records the
 * button's latest URL and shows a cached bitmap at once. Otherwise it downloads on a static thread
 * pool, caches the bitmap and posts it to the main looper, which shows it only if the button still
 * wants that URL.
 */
package com.melvonex.chineserecipes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.Button;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	// images already loaded, kept for reuse by every list
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
	/**
	 * At most three downloads run at once; later ones queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	// the last URL asked for each button, as list rows are reused
	private final Map<Button, String> buttons = new WeakHashMap<Button, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String url, final Button button) {
		buttons.put(button, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			show(bitmap, button);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// For example, a reused row asks for image A and then image B; when A's
						// download ends the map holds B, so A is cached but not shown.
						if (url.equals(buttons.get(button))) {
							show(loaded, button);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private void show(Bitmap bitmap, Button button) {
		button.setBackground(new BitmapDrawable(context.getResources(), bitmap));
	}
}
