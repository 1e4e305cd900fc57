/*
 * Checks that the stats code logs each event as one JSON object under the "Stats" log tag.
 * Creating SplashActivity logs a session-environment event carrying the app version in its config.
 * A click in AboutActivity logs a custom event, and pausing it logs a page view with its duration.
 * loggedEvents parses every "Stats" line in order, so indexes 0, 1 and 2 are the session, click
 * and page events. All three must share the app key, user id, session id and a timestamp in
 * seconds near now.
 */
package com.tencent.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.isux.psplay.AboutActivity;
import com.tencent.isux.psplay.R;
import com.tencent.isux.psplay.SplashActivity;
import com.tencent.stats.event.EventType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private static List<JSONObject> loggedEvents() throws Exception {
		List<JSONObject> events = new ArrayList<JSONObject>();
		// Each log message must parse as a JSON object, or the constructor throws and fails the
		// test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stats")) events.add(new JSONObject(item.msg));
		return events;
	}

	@Test
	public void startResumeClickAndPauseAreLoggedAsEvents() throws Exception {
		// Creating the activity alone is enough to log the session event.
		Robolectric.buildActivity(SplashActivity.class).create();
		JSONObject session = loggedEvents().get(0);
		assertEquals(EventType.SESSION_ENV.getValue(), session.getInt("et"));
		assertEquals("1.0.1", session.getJSONObject("cfg").getString("av"));

		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).create().start().resume();
		// Advances Robolectric's clock, not the wall clock, so the page duration "du" comes out at
		// exactly 1500 ms.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		// The click logs event id btn_feedback_click with the argument array ["Feedback"].
		about.get().findViewById(R.id.button_feedback).performClick();
		// Pausing ends the page view, so its event comes after the click.
		about.pause();

		List<JSONObject> events = loggedEvents();
		// Exactly three: creating, starting and resuming AboutActivity log nothing of their own.
		assertEquals(3, events.size());
		JSONObject click = events.get(1);
		JSONObject page = events.get(2);
		assertEquals(EventType.CUSTOM.getValue(), click.getInt("et"));
		assertEquals("btn_feedback_click", click.getString("ei"));
		assertEquals("[\"Feedback\"]", click.getJSONArray("ar").toString());
		assertEquals(EventType.PAGE_VIEW.getValue(), page.getInt("et"));
		assertEquals(AboutActivity.class.getName(), page.getString("pi"));
		assertEquals(1500, page.getLong("du"));
		for (JSONObject event : events) {
			assertEquals("STATS_APPKEY_PLACEHOLDER", event.getString("ky"));
			assertEquals(session.getString("ui"), event.getString("ui"));
			assertEquals(session.getInt("si"), event.getInt("si"));
			// "ts" is in seconds and must fall within a minute of the current wall-clock time.
			assertTrue(Math.abs(System.currentTimeMillis() / 1000 - event.getLong("ts")) < 60);
		}
	}
}
