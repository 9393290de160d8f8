/*
 * Robolectric tests that drive the static SelmetiaPopupAd API (init, prepare, open, close, destroy
 * and the listener setters) against the TestSupport ad server. Each test then checks the
 * PopupAdView placed as the first child of the popup activity's content view, and the events the
 * server recorded. setUp notes how many server events already exist, so events() and waitEvent()
 * see only this test's reports. tearDown drains the main looper before destroy. Calls must come in
 * order: init, then prepare, then open; an open without a successful prepare reports 2001.
 */
package com.selmetia.sdk.other;

import static com.selmetia.sdk.TestSupport.offline;
import static com.selmetia.sdk.TestSupport.server;
import static com.selmetia.sdk.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selmetia.sdk.SelmetiaPopupActivity;
import com.selmetia.sdk.SelmetiaPopupAd;
import com.selmetia.sdk.SelmetiaPopupAdListener;
import com.selmetia.sdk.ui.ScrollLayout;
import com.selmetia.stub.AdServerStub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** Server events before this test. */
	private int seen;

	/** Records what a SelmetiaPopupAdListener was told: 1 = onSucceed, else the error code. */
	static class Result implements SelmetiaPopupAdListener {
		/**
		 * Null until a callback arrives; prepare() polls for non-null, and a test may reset it to
		 * null so that a reused Result shows only the next callback.
		 */
		Integer code;

		public void onSucceed() {
			code = 1;
		}

		public void onError(int errorCode, String message) {
			code = errorCode;
		}
	}

	@Before
	public void setUp() {
		// Taken before init so that any report caused by this test's own init is counted as this
		// test's event.
		seen = server().events().size();
		SelmetiaPopupAd.setPlatformId("demo-platform");
		SelmetiaPopupAd.init(app);
	}

	@After
	public void tearDown() throws InterruptedException {
		// Lets event reports still on their way finish, so the next test starts with none in flight.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives background threads real time between main-looper idles, about 300 ms
			// over the 15 rounds.
			Thread.sleep(20);
		}
		SelmetiaPopupAd.destroy(app);
	}

	/**
	 * Starts a prepare and waits until its listener fires, then unboxes the code: 1 means
	 * onSucceed, any other value is the error code passed to onError.
	 */
	private int prepare() {
		Result r = new Result();
		SelmetiaPopupAd.prepare(app, r);
		waitFor("prepare", () -> r.code != null);
		return r.code;
	}

	/**
	 * Only the Intent the SDK started is recorded, so the activity is built from it by hand;
	 * setup() creates, starts and resumes it, and the helper then waits until page 0 holds an ad.
	 * This needs a successful prepare first.
	 */
	private ActivityController<SelmetiaPopupActivity> open(Result r) {
		SelmetiaPopupAd.open(app, r);
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<SelmetiaPopupActivity> c = Robolectric.buildActivity(SelmetiaPopupActivity.class, intent).setup();
		waitFor("ad on page 0", () -> popup(c.get()).ads.get(0) != null);
		return c;
	}

	private static PopupAdView popup(Activity a) {
		// The cast assumes the PopupAdView is the content view's first child; any other view fails
		// with ClassCastException.
		return (PopupAdView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void later(int seconds) {
		// Advances the main looper's fake clock and runs posts that fall due within that many
		// seconds; background threads are not sped up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private List<Map<String, Object>> events() {
		List<Map<String, Object>> all = server().events();
		// Slices from the count taken in setUp, so earlier tests' events are left out.
		return all.subList(seen, all.size());
	}

	private void waitEvent(int type, String token) {
		// event_type is compared through Number, so any numeric boxing from the server matches; a
		// null token accepts an event with any ad_token.
		waitFor("event " + type + " " + token, () -> events().stream().anyMatch(e ->
				((Number) e.get("event_type")).intValue() == type && (token == null || token.equals(e.get("ad_token")))));
	}

	/**
	 * Depth-first, pre-order search that returns the first view of the type, v itself included, or
	 * null. The instanceof test comes before each cast, so leaf views end the loop at once.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void prepareReportsReadyAdOrError() {
		// Expected codes: 1 for the known platform, 1005 for an id the server does not list, and
		// -1 offline. The platform id is restored before going offline, so only the network causes
		// the -1.
		assertEquals(1, prepare());
		SelmetiaPopupAd.setPlatformId("unknown-platform");
		assertEquals(1005, prepare());
		SelmetiaPopupAd.setPlatformId("demo-platform");
		offline(app);
		assertEquals(-1, prepare());
	}

	@Test
	public void openShowsPreparedAdAndCloseButtonAfter3s() {
		Result r = new Result();
		SelmetiaPopupAd.open(app, r);
		// Asserted straight after open with no wait, so the 2001 error for an unprepared ad is
		// reported synchronously.
		assertEquals(Integer.valueOf(2001), r.code);
		prepare();
		// Reset so that the 1 checked below comes from open, not from the earlier failure.
		r.code = null;
		PopupAdView p = popup(open(r).get());
		assertEquals(Integer.valueOf(1), r.code);
		assertEquals("tok-weather", p.ads.get(0).adToken);
		assertEquals(3, find(p, ScrollLayout.class).getChildCount());
		int[] view = new int[2], pager = new int[2];
		p.getLocationOnScreen(view);
		p.pagerLayout.getLocationOnScreen(pager);
		// The pager's centre must be within 1 px of the popup's centre on each axis; integer
		// halving of the widths and heights explains the tolerance.
		assertEquals(view[0] + p.getWidth() / 2, pager[0] + p.pagerLayout.getWidth() / 2, 1);
		assertEquals(view[1] + p.getHeight() / 2, pager[1] + p.pagerLayout.getHeight() / 2, 1);
		// The close button does not exist until 3 seconds of main-looper time have passed.
		assertNull(p.closeButton);
		later(3);
		assertNotNull(p.closeButton);
	}

	@Test
	public void closeButtonBroadcastAndBackKeyEndThePopup() {
		Result closed = new Result();
		SelmetiaPopupAd.setOnCloseListener(closed);
		prepare();
		ActivityController<SelmetiaPopupActivity> c = open(new Result());
		later(3);
		popup(c.get()).closeButton.performClick();
		assertTrue(c.get().isFinishing());
		// The close listener is checked only after the full pause, stop and destroy sequence.
		c.pause().stop().destroy();
		assertEquals(Integer.valueOf(1), closed.code);
		// Closing reports event 5 for the shown ad and event 6 with any token, and every event of
		// type 5 or 6 must carry a duration in its extras.
		waitEvent(5, "tok-weather");
		waitEvent(6, null);
		assertTrue(events().stream().filter(e -> ((Number) e.get("event_type")).intValue() >= 5
				&& ((Number) e.get("event_type")).intValue() <= 6)
				.allMatch(e -> ((Map<?, ?>) e.get("extras")).get("duration") != null));

		// Each round prepares again before opening.
		prepare();
		c = open(new Result());
		SelmetiaPopupAd.close(app);
		// close(app) takes effect only after the main looper runs, which this idle forces.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());

		prepare();
		c = open(new Result());
		// With back-press closing turned off the activity stays open; turning it back on lets the
		// next back press finish it.
		SelmetiaPopupAd.setCloseableOnBackPressd(false);
		c.get().onBackPressed();
		assertFalse(c.get().isFinishing());
		SelmetiaPopupAd.setCloseableOnBackPressd(true);
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void clickCallsListenerReportsAndDownloads() {
		int[] clicks = { 0 };
		SelmetiaPopupAd.setOnAdClickListener(() -> clicks[0]++);
		prepare();
		PopupAdView p = popup(open(new Result()).get());
		// The view with id 107 is the clickable element; one click must reach the click listener
		// exactly once and lead to events 7 and 8 for the shown ad.
		p.findViewById(107).performClick();
		assertEquals(1, clicks[0]);
		waitEvent(7, "tok-weather");
		waitEvent(8, "tok-weather");
		later(1);
		// One more second of looper time makes page 0 reload with the next ad, tok-notes.
		waitFor("reload", () -> "tok-notes".equals(p.ads.get(0).adToken));
	}

	@Test
	public void rotationSwipeTimerAndDisplayedTasks() {
		prepare();
		ActivityController<SelmetiaPopupActivity> c = open(new Result());
		PopupAdView p = popup(c.get());
		// Five seconds of looper time rotate page 0 from tok-weather to tok-notes, with event 4
		// for the new ad and event 5 for the old one.
		later(5);
		waitFor("next cached ad", () -> "tok-notes".equals(p.ads.get(0).adToken));
		waitEvent(4, "tok-notes");
		waitEvent(5, "tok-weather");

		ScrollLayout pager = find(p, ScrollLayout.class);
		float w = pager.getWidth();
		long t = SystemClock.uptimeMillis();
		// The swipe runs right to left, from 90% to 10% of the pager width, as four events 100 ms
		// apart; this must move both the pager and the view's currentIndex to page 1.
		float[] xs = { 0.9f, 0.8f, 0.1f, 0.1f };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], xs[i] * w, 10, 0));
		}
		assertEquals(1, pager.getCurrentScreen());
		assertEquals(1, p.currentIndex);
		waitFor("ad on page 1", () -> p.ads.get(1) != null);

		// Turning the screen off must leave TASK_POPUP unscheduled, and USER_PRESENT must schedule
		// it again; each broadcast is delivered on the main looper, hence the idle after it.
		app.sendBroadcast(new Intent("android.intent.action.SCREEN_OFF"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(p.taskHandler.isPending(PopupTaskHandler.TASK_POPUP));
		app.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.taskHandler.isPending(PopupTaskHandler.TASK_POPUP));
		c.get().finish();

		// tok-weather's task was displayed, so the same reply's cache no longer serves it.
		prepare();
		assertEquals("tok-notes", popup(open(new Result()).get()).ads.get(0).adToken);
	}

	@Test
	public void popupViewFollowsServerFlagAndFallsBackOffline() throws IOException {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With the server flag forced to 0, getPopupView gives no view.
		SdkSettings.getInstance().getPopupSettings().popupViewFlag = 0;
		assertNull(SelmetiaPopupAd.getPopupView(host));
		// A server on which the reply's first ad (tok-weather) has no square picture.
		File data = File.createTempFile("ad-server-data", ".json");
		data.deleteOnExit();
		// Drops the "weather_sq", entry from a copy of the stub data. The replace needs the
		// trailing comma and space, so it only matches an entry that is not last in its list. The
		// data path is resolved against the working directory.
		Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/ad-server-data.json")), "UTF-8")
				.replace("\"weather_sq\", ", "").getBytes("UTF-8"));
		// A second stub server on the edited data becomes the SDK's base URL, and prepare must
		// still succeed against it.
		HttpRequester.getInstance().setBaseUrl(AdServerStub.start(data).getBaseUrl());
		assertEquals(1, prepare());
		SelmetiaPopupAd.destroy(app);
		// After destroy and going offline, getPopupView must still build a view, and its first
		// page shows tok-notes rather than tok-weather.
		offline(app);
		PopupAdView p = (PopupAdView) SelmetiaPopupAd.getPopupView(host);
		assertNotNull(p);
		waitFor("offline ad", () -> p.ads.get(0) != null);
		assertEquals("tok-notes", p.ads.get(0).adToken);
	}

	@Test
	public void logSwitchAndDestroy() {
		// Offline prepare fails but logs under AdRequester; clearing ShadowLog between the two
		// runs ensures the second run, with logging off, is judged only on its own output.
		SelmetiaPopupAd.setLogAllowed(true);
		offline(app);
		prepare();
		assertFalse(ShadowLog.getLogsForTag("AdRequester").isEmpty());
		ShadowLog.clear();
		SelmetiaPopupAd.setLogAllowed(false);
		prepare();
		assertTrue(ShadowLog.getLogsForTag("AdRequester").isEmpty());

		SelmetiaPopupAd.setOnCloseListener(new Result());
		SelmetiaPopupAd.setOnAdClickListener(() -> { });
		// destroy must clear both listeners, and a later open must fail with 2001 as if nothing
		// had been prepared.
		SelmetiaPopupAd.destroy(app);
		Result r = new Result();
		SelmetiaPopupAd.open(app, r);
		assertEquals(Integer.valueOf(2001), r.code);
		assertNull(PopupListenerRegistry.getInstance().getCloseListener());
		assertNull(AdManager.getInstance().getAdClickListener());
	}
}
