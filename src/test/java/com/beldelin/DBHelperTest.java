/*
 * Checks two DBHelper behaviours: avatar images are cached on external storage after one download,
 * and makeDate formats a post older than a day as its month, day and clock time.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ImageView;

import com.beldelin.dao.DBHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest extends AppTest {

	@Test
	public void headIsDownloadedOnceThenReadBackFromTheCache() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DBHelper dbHelper = new DBHelper(activity);
		File dir = new File(Environment.getExternalStorageDirectory(), "sinaweibo");
		// The cache folder must exist before bindImage can save into it.
		dbHelper.createDir(dir.getPath());
		// For this URL the cache file is 501002.jpg, and the stub counts requests under the path
		// /1002/50/1002.
		String url = "http://tp1.sinaimg.cn/1002/50/1002";
		ImageView first = new ImageView(activity);
		dbHelper.bindImage(first, url);
		// The first bind loads in the background, so the test waits for the drawable to appear.
		waitFor(() -> first.getDrawable() != null);
		assertTrue(new File(dir, "501002.jpg").exists());

		ImageView second = new ImageView(activity);
		dbHelper.bindImage(second, url);
		// The second bind sets the image without any wait, and the hit count stays at 1, so it
		// came from the cached file.
		assertNotNull(second.getDrawable());
		assertEquals(Integer.valueOf(1), stub.imageHits.get("/1002/50/1002"));
	}

	@Test
	public void clockTimeOfAnOlderDayIsTheTimeItWasPosted() {
		DBHelper dbHelper = new DBHelper(Robolectric.buildActivity(Activity.class).get());
		Calendar c = Calendar.getInstance();
		// A post ten days back at 23:59 falls outside the recent-time wording. On 5 March, for
		// example, the expected text is "3.5  23:59": the month has no padding, and two spaces
		// come before the time.
		c.add(Calendar.DAY_OF_MONTH, -10);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		// Uses the API's created_at pattern with US locale, so day and month names are in English.
		String time = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(c.getTime());
		assertEquals((c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH) + "  23:59",
				dbHelper.makeDate(time));
	}
}
