package com.beldelin;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the host would (run with `mvn -q test -Dtest=Start`): the API stub, Login under
 * Robolectric, the authorize page followed as a browser would, the callback handed back to Login,
 * then the main screen Login starts, whose home rows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		DefaultActivity main = mainScreen();
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		System.out.println("首页 (" + stub.getClass().getSimpleName() + " on 127.0.0.1:" + stub.getPort() + "):");
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (int i = 0; i < home.getCount() - 1; i++) {
			android.view.View row = home.getAdapter().getView(i, null, home);
			String retweet = "";
			if (row.findViewById(R.id.retwUserName) != null) {
				retweet = "  [" + text(row, R.id.retwUserName) + text(row, R.id.retwStatusContent) + "]";
			}
			boolean picture = row.findViewById(R.id.img_havePic).getVisibility() == android.view.View.VISIBLE;
			names.add(text(row, R.id.tvUserName));
			System.out.println("  " + text(row, R.id.tvUserName) + "  " + text(row, R.id.tvDate) + "  "
					+ text(row, R.id.tvContent) + retweet + (picture ? "  [图]" : ""));
		}
		waitFor(() -> stub.imageHits.size() >= names.size());// the heads the rows show
	}
}
