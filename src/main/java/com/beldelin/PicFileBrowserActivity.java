/*
 * Lets the user pick an image file through a FileBrowser view, decodes it at a reduced size, and
 * returns the Bitmap to the caller as the "bitmap" extra with result code 30. Selecting a
 * directory only updates the title.
 */
package com.beldelin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.beldelin.other.FileBrowser;
import com.beldelin.other.OnFileBrowserListener;

/**选择照片
 * 
 * 选择sd卡中的照片
 *
 */
public class PicFileBrowserActivity extends Activity implements OnFileBrowserListener{
	private Bitmap bitmap;
	
	@Override
	public void onFileItemClick(final String filename) {
		if (filename != null) {
			setTitle(filename);
			try {
				// 结果Intent放不下原尺寸的照片：按2的倍数缩小到不超过24万像素（RGB_565约480KB）
				BitmapFactory.Options small = new BitmapFactory.Options();
				small.inJustDecodeBounds = true;
				// Only the image size is read here; no pixels are decoded yet.
				BitmapFactory.decodeFile(filename, small);
				small.inJustDecodeBounds = false;
				small.inPreferredConfig = Bitmap.Config.RGB_565;
				small.inSampleSize = 1;
				// The sample size doubles until the pixel count fits. Example: 4000x3000 gives
				// 12,000,000 pixels at 1, 3,000,000 at 2, 750,000 at 4 and 187,500 at 8, so it
				// stops at 8.
				while ((long) small.outWidth * small.outHeight
						/ (small.inSampleSize * small.inSampleSize) > 240000) {
					small.inSampleSize *= 2;
				}
				bitmap=BitmapFactory.decodeFile(filename, small);
			} catch (OutOfMemoryError oom) {
				try {
					// The fallback decode uses a fixed sample size of 2 and the default pixel
					// format.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(filename, options);
				} catch (OutOfMemoryError oom2) {
					Toast.makeText(this, "对不起,图片太大了", Toast.LENGTH_SHORT).show();
				}
			}
			// The result is set even when both decodes failed; bitmap then holds whatever value
			// the field already had.
			getIntent().putExtra("bitmap", bitmap);
			setResult(30, getIntent());//返回给上个Activity
			finish();
		}
	}
	
	@Override
	public void onDirItemClick(String path) {
		setTitle(path);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picfilebrowser);
		FileBrowser fb=(FileBrowser)findViewById(R.id.filebrowser);
        fb.setOnFileBrowserListener(this);
	}
}
