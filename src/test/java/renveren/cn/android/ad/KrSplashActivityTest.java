/*
 * Runs the splash activity under Robolectric against a local HTTP server that returns one PNG for
 * every request and records each query string. Each test launches the activity with extras
 * pointing at that server, then drives clicks, lifecycle or keys, and asserts the finish result,
 * the shown drawable, the reports received or the queued downloads.
 */
package renveren.cn.android.ad;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.*;
import android.widget.ImageView;
import com.renveren.android.School2.yyh.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class KrSplashActivityTest {
	/**
	 * A Vector, because server handler threads append while the test thread reads.
	 */
	List<String> reports = new Vector<>();
	String base;

	@Before
	public void startAdServer() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("res/drawable/empty.png"));
		// Port 0 lets the system choose a free port, read back below into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String query = ex.getRequestURI().getQuery();
			reports.add(query);
			// Only the query "missing" gets a 404, with the same body, so its image load fails;
			// every other query, reports included, gets 200.
			ex.sendResponseHeaders("missing".equals(query) ? 404 : 200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	ActivityController<KrSplashActivity> start(String img, String apkUrl) {
		// The img argument becomes the image URL's query, so it labels that request in reports and
		// can select the 404 case.
		return Robolectric.buildActivity(KrSplashActivity.class, new Intent().putExtra("kr_img_url", base + "/?" + img)
				.putExtra("kr_report_url", base + "/report").putExtra("kr_ad_id", "ad7")
				.putExtra("kr_apk_url", apkUrl).putExtra("kr_apk_name", "ad.apk")).setup();
	}

	void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 200 times at 25 ms, about 5 seconds, idling the main looper each round so
		// callbacks posted from background work run.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 200);
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
	}

	static ImageView ad(Activity a) {
		return (ImageView) ((ViewGroup) a.findViewById(R.id.splash_container)).getChildAt(0);
	}

	static void assertClosed(Activity a) {
		assertTrue(a.isFinishing());
		// The closing contract: result code 2 and a "splashFinish" result extra.
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("splashFinish", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void showsAd() throws Exception {
		Activity a = start("show", null).get();
		assertTrue(a.findViewById(R.id.skip_view).isShown());
		waitFor(() -> reports.contains("ad_id=ad7&type=" + DownloadUtils.AD_REPORT[2]));
		TransitionDrawable shown = (TransitionDrawable) ad(a).getDrawable();
		assertEquals(R.drawable.empty, shadowOf(shown.getDrawable(0)).getCreatedFromResId());
	}

	@Test
	public void clickDownloadsOnce() throws Exception {
		// Clicking an ad whose APK URL is null must not throw.
		ad(start("noapk", null).get()).performClick();
		View ad = ad(start("click", "http://apk/ad.apk").get());
		ad.performClick();
		// The second click must not queue another download, as the count of one below requires.
		ad.performClick();
		waitFor(() -> reports.contains("ad_id=ad7&type=" + DownloadUtils.AD_REPORT[3]));
		ShadowDownloadManager downloads = shadowOf(ad.getContext().getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest apk = shadowOf(downloads.getRequest(0));
		assertEquals("http://apk/ad.apk", apk.getUri().toString());
		assertEquals("ad.apk", apk.getDestination().getLastPathSegment());
	}

	@Test
	public void skipCloses() {
		Activity a = start("skip", null).get();
		a.findViewById(R.id.skip_view).performClick();
		assertClosed(a);
		// A skip tapped while paused must not finish at once; the close happens on resume.
		ActivityController<KrSplashActivity> paused = start("paused", null).pause();
		paused.get().findViewById(R.id.skip_view).performClick();
		assertFalse(paused.get().isFinishing());
		assertClosed(paused.resume().get());
	}

	@Test
	public void failedImageCloses() throws Exception {
		Activity a = start("missing", null).get();
		waitFor(a::isFinishing);
		assertClosed(a);
		assertEquals(R.drawable.error, shadowOf(ad(a).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void keysSwallowed() {
		Activity a = start("keys", null).get();
		a.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK));
		// Home is consumed, and neither Back event finishes the activity.
		assertTrue(a.onKeyDown(KEYCODE_HOME, null));
		assertFalse(a.isFinishing());
	}
}
