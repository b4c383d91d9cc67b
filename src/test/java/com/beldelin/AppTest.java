package com.beldelin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelin.stubs.WeiboApiStub;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: the API stub, signing in through Login, waiting for the app's background work. */
public abstract class AppTest {
	protected WeiboApiStub stub;
	private ProxySelector proxies;
	/** set when a request goes out on the main thread, where it freezes the screen */
	static volatile boolean requestOnMainThread;

	@Before
	public void startStub() throws IOException {
		stub = new WeiboApiStub().start();
		proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				requestOnMainThread |= Looper.getMainLooper().isCurrentThread();
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void stopStub() {
		ProxySelector.setDefault(proxies);
		stub.stop();
	}

	/** Clicks `view` and waits for `toast`; the request behind it must go out off the main thread. */
	static void clickAndWaitForToast(View view, String toast) {
		requestOnMainThread = false;
		view.performClick();
		waitForToast(toast);
		assertFalse("request on the main thread", requestOnMainThread);
	}

	/** Follows the authorize page Login opened as a browser would and hands the callback back to Login. */
	static void authorize(ActivityController<Login> login) throws IOException {
		Intent browse = shadowOf(login.get()).getNextStartedActivity();
		HttpURLConnection c = (HttpURLConnection) new URL(browse.getDataString()).openConnection();
		c.setInstanceFollowRedirects(false);
		login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location"))));
	}

	/** Signs in from a first start; returns the intent of the main screen Login starts. */
	static Intent signIn() throws IOException {
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		authorize(login);
		return shadowOf(login.get()).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The main screen after sign-in, with its home timeline loaded. */
	static DefaultActivity mainScreen() throws IOException {
		DefaultActivity main = start(DefaultActivity.class, signIn());
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		waitFor(() -> home.getChildCount() > 1);
		return main;
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Long-presses the first row and answers the list-mode dialog with `button`. */
	static void longPress(ListView list, int button) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
