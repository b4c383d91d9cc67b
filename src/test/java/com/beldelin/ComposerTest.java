/*
 * Drives the status composer SendMessage from the main screen. It covers picking an emotion,
 * picking and uploading a picture, appending a map link from the last location fix, and how
 * SmileyParser places image spans. Pickers are started by hand from the intent the composer asked
 * for, and their result is fed back, so the whole start-for-result round trip is exercised. The
 * picture test then reads the timeline back through StatusDao to see the uploaded status.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.beldelin.dao.DBHelper;
import com.beldelin.dao.SmileyParser;
import com.beldelin.dao.StatusDao;
import com.beldelin.entity.Status;
import com.beldelin.other.FileBrowser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposerTest extends AppTest {

	/**
	 * Under Robolectric the click only records the intent, so the composer is started from that
	 * intent to receive the same extras.
	 */
	private SendMessage composer(DefaultActivity main) {
		main.findViewById(R.id.btnNewStatus).performClick();
		return start(SendMessage.class, shadowOf(main).getNextStartedActivity());
	}

	/** Starts the picker the composer asked for, lets `pick` choose, and hands its result back. */
	private static <T extends Activity> void pick(SendMessage send, Class<T> type, java.util.function.Consumer<T> pick) {
		// The pending request is kept because receiveResult must be given the intent the composer
		// started with.
		IntentForResult request = shadowOf(send).getNextStartedActivityForResult();
		T picker = start(type, request.intent);
		pick.accept(picker);
		// A picker that returns a result must finish itself once a choice is made.
		assertTrue(picker.isFinishing());
		shadowOf(send).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	@Test
	public void pickedEmotionGoesIntoTheTextAsItsImage() throws Exception {
		SendMessage send = composer(mainScreen());
		send.findViewById(R.id.btnEmotions).performClick();
		pick(send, EmotionsActivity.class, emotions -> {
			GridView grid = (GridView) emotions.findViewById(R.id.grEmotions);
			// Grid cells exist only after the emotions have loaded and been laid out, so the test
			// waits until a third cell is there.
			waitFor(() -> grid.getChildCount() > 2);
			grid.performItemClick(grid.getChildAt(2), 2, 2);
		});
		Spanned text = ((EditText) send.findViewById(R.id.etContent)).getText();
		assertEquals("[哈哈]", text.toString());
		// Exactly one ImageSpan over the inserted phrase shows it went in as an image, not just as
		// text.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void pickedPictureIsShownAndUploadedWithTheStatus() throws Exception {
		// The picture is written before any screen is built, so the browser, which starts at the
		// storage root, lists DCIM.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", new File(dcim, "a.png"));
		DefaultActivity main = mainScreen();
		SendMessage send = composer(main);
		send.findViewById(R.id.btnImageForm).performClick();
		pick(send, PicFileBrowserActivity.class, browser -> {
			FileBrowser files = (FileBrowser) browser.findViewById(R.id.filebrowser);
			click(files, "DCIM");
			// Two rows, ".." and a.png, mean the folder holds only the file written above.
			assertEquals(2, files.getAdapter().getCount());
			// Going up and back checks that ".." returns to the parent listing, where DCIM can be
			// found again.
			click(files, "..");
			click(files, "DCIM");
			click(files, "a.png");
		});
		assertEquals(View.VISIBLE, send.findViewById(R.id.imgShow_Pai).getVisibility());
		// a photo's full size would not fit in the result intent
		Bitmap picked = ((BitmapDrawable) ((ImageView) send.findViewById(R.id.imgShow_Pai)).getDrawable()).getBitmap();
		// At full size a 2000 by 1500 bitmap takes 2000*1500*4 = 12,000,000 bytes, so staying
		// under 524,288 bytes proves it was scaled down.
		assertTrue(picked.getByteCount() < 512 * 1024);
		((EditText) send.findViewById(R.id.etContent)).setText("有图");
		send.findViewById(R.id.btnSend).performClick();
		waitForToast("发送成功！");
		// Reads the friends timeline directly with the user DBHelper saved, so the check does not
		// depend on the home list refreshing.
		List<Status> timeline = new StatusDao().getStatuses(new GetSign("k", "s", main),
				new DBHelper(main).getUserInfoByShared(), new ArrayList(),
				"http://api.t.sina.com.cn/statuses/friends_timeline.xml", null);
		assertEquals("有图", timeline.get(0).getText());
		assertNotNull(timeline.get(0).getOriginal_pic());
		// The stub records the parameters of each path; a non-empty pic value shows the image went
		// out with the status.
		assertTrue(stub.lastParams.get("/statuses/upload.xml").get("pic").length() > 0);
	}

	/**
	 * Clicks a row by its name, since positions depend on what storage holds, and fails if the
	 * name is not listed.
	 */
	private static void click(FileBrowser files, String name) {
		ListAdapter adapter = files.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i))) {
				// A null view is enough because onItemClick reads only the position.
				files.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void locationLinkOfTheLastFixIsAppended() throws Exception {
		SendMessage send = composer(mainScreen());
		EditText content = (EditText) send.findViewById(R.id.etContent);
		ShadowLocationManager locations = shadowOf((LocationManager) send.getSystemService(Context.LOCATION_SERVICE));
		// With both providers off, the composer only shows a toast and leaves the text empty.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		send.findViewById(R.id.btnGPSForLocation).performClick();
		assertEquals("没有可用服务！", ShadowToast.getTextOfLatestToast());
		assertEquals("", content.getText().toString());

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// GPS is re-enabled with a last known fix at 39.9, 116.4, and the link is checked right
		// after the click, so it is built from that fix without waiting for updates.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		send.findViewById(R.id.btnGPSForLocation).performClick();
		assertEquals("http://maps.google.com/maps?q=39.9,116.4", content.getText().toString());
	}

	@Test
	public void smileyParserMarksEachKnownEmoticonOnly() {
		SmileyParser.init(Robolectric.buildActivity(Activity.class).get());
		// In "[哈哈]好[泪][不存在]", [哈哈] covers 0 to 4, 好 sits at 4, and [泪] covers 5 to 8. [不存在], at 8
		// to 13, gets no span because it is not a known phrase.
		Spanned text = (Spanned) SmileyParser.getInstance().addSmileySpans("[哈哈]好[泪][不存在]");
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(0, text.getSpanStart(spans[0]));
		assertEquals(4, text.getSpanEnd(spans[0]));
		assertEquals(5, text.getSpanStart(spans[1]));
		assertEquals(8, text.getSpanEnd(spans[1]));
	}
}
