/*
 * Shows one picture whose URL comes in the PictureUrl extra, loading it off the UI thread through
 * DBHelper and hiding the spinner when done. The zoom buttons apply to one shared Matrix, so
 * presses multiply: one zoom in and then one zoom out gives 1.25 × 0.8 = 1.0.
 */
package com.beldelin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ZoomControls;

import com.beldelin.dao.DBHelper;

/**
 * 微博原图显示，可放大缩小
 */
public class PictureDetail extends Activity {
	private ImageView zoomView;
	private ProgressBar progressBar;
	private ZoomControls zoomControls;
	/**
	 * postScale with no pivot scales around the image's top-left corner, and the scale builds up
	 * over the activity's lifetime.
	 */
	private Matrix matrix = new Matrix();
	private DBHelper dbHelper = new DBHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picturedetail);
		zoomView = (ImageView) findViewById(R.id.zoomView);
		progressBar = (ProgressBar) findViewById(R.id.progress_large);
		zoomControls = (ZoomControls) findViewById(R.id.zoomCtrl);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoom(1.25f);
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoom(0.8f);
			}
		});
		final String url = getIntent().getStringExtra("PictureUrl");
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return dbHelper.getBitmapByUrl(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A null result clears the image, but the spinner is hidden either way.
				zoomView.setImageBitmap(result);
				progressBar.setVisibility(View.GONE);
			}
		}.execute();
	}

	private void zoom(float scale) {
		matrix.postScale(scale, scale);
		zoomView.setImageMatrix(matrix);
	}
}
