/*
 * Loads an image from a URL in the background and decodes it. The bitmap is stored in a
 * caller-supplied map under an integer key, then shown with rounded corners in an ImageView on the
 * UI thread.
 */
package com.beldelin.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;

public class BitmapDownloadTask extends AsyncTask<Object, Object, Bitmap> {
	private ImageView imageView = null;
	DBHelper dbHelper;

	// do nothing
	@Override
	protected void onPreExecute() {
	}

	// execute in background
	@Override
	protected Bitmap doInBackground(Object... params) {

		Bitmap bmp = null;
		// The params must come in this order: URL, ImageView, HashMap<Integer, Bitmap>, a key
		// whose string form parses as an int, then the DBHelper used to download and draw.
		imageView = (ImageView) params[1];
		HashMap<Integer, Bitmap> bis = (HashMap<Integer, Bitmap>) params[2];
		Integer key = Integer.parseInt(params[3].toString());
		dbHelper = (DBHelper) params[4];
		String path = params[0].toString();//url
		InputStream inputStream = null;
		inputStream = dbHelper.getImageInputStreamByStr(path);
		if (inputStream != null) {
			bmp = BitmapFactory.decodeStream(inputStream);
			bis.put(key, bmp);
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageBitmap(dbHelper.drawCircle(result));
		}
	}
}
