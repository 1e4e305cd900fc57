/*
 * Runs under Robolectric with the real application Context and checks how events serialize: each
 * test builds an event, parses its toJsonString() output back into a JSONObject and asserts which
 * keys it has and what they hold. The last test checks EventParams equality and hashing.
 */
package com.tencent.stats.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Passes null straight to the setters, so a test can compare a field that is left out with one
	 * that is empty.
	 */
	private JSONObject custom(long duration, String[] args, Properties properties) throws Exception {
		CustomEvent event = new CustomEvent(context, 1, "id");
		event.duration = duration;
		event.setArgs(args);
		event.setProperties(properties);
		return new JSONObject(event.toJsonString());
	}

	@Test
	public void durationIsSentOnlyWhenPositiveForCustomAndWhenPresentForPageView() throws Exception {
		// Both -1 and 0 leave du out, so only a duration above zero is written.
		assertFalse(custom(-1, null, null).has("du"));
		assertFalse(custom(0, null, null).has("du"));
		assertEquals(5, custom(5, null, null).getLong("du"));
		// For PageViewEvent the rule is presence instead: a null duration leaves du out, while 0L
		// is still written as 0.
		assertFalse(new JSONObject(new PageViewEvent(context, null, 1, null).toJsonString()).has("du"));
		assertEquals(0, new JSONObject(new PageViewEvent(context, null, 1, 0L).toJsonString()).getLong("du"));
	}

	@Test
	public void nullArgsAreLeftOutEmptyArgsSentAndPropertiesWrittenAsKv() throws Exception {
		assertFalse(custom(-1, null, null).has("ar"));
		assertEquals(0, custom(-1, new String[0], null).getJSONArray("ar").length());
		Properties properties = new Properties();
		properties.setProperty("index", "opt03");
		JSONObject json = custom(-1, new String[] { "a", "b" }, properties);
		assertEquals("[\"a\",\"b\"]", json.getJSONArray("ar").toString());
		assertEquals("opt03", json.getJSONObject("kv").getString("index"));
	}

	@Test
	public void errorStackIsCutTo100Frames() throws Exception {
		Throwable error = new Throwable("deep");
		StackTraceElement[] frames = new StackTraceElement[250];
		// 250 frames named m0 to m249, so a cut at 100 should keep m0 through m99.
		for (int i = 0; i < frames.length; i++) frames[i] = new StackTraceElement("C", "m" + i, "C.java", i);
		error.setStackTrace(frames);
		JSONObject json = new JSONObject(new ErrorEvent(context, 1, 1, error).toJsonString());
		String trace = json.getString("er");
		// Every kept frame begins with newline, tab, at, so 100 frames split into 101 pieces: the
		// message line plus one piece per frame.
		assertEquals(100, trace.split("\n\tat ").length - 1);
		// m99 present and m100 absent shows that the first 100 frames are kept, not the last.
		assertTrue(trace.contains("C.m99(") && !trace.contains("C.m100("));
		assertEquals(1, json.getInt("ea"));
	}

	private static EventParams params(String id, Properties properties, String... args) {
		EventParams params = new EventParams();
		params.eventId = id;
		params.args = args;
		params.properties = properties;
		return params;
	}

	@Test
	public void eventParamsAreEqualOnIdArgsAndProperties() {
		Properties p = new Properties();
		p.setProperty("k", "v");
		Properties same = new Properties();
		same.setProperty("k", "v");
		// Equality compares content: two separate Properties objects with the same entry give
		// equal params and equal hash codes.
		assertEquals(params("e", p, "a"), params("e", same, "a"));
		assertEquals(params("e", p, "a").hashCode(), params("e", same, "a").hashCode());
		assertNotEquals(params("e", p, "a"), params("e", p, "b"));
		// A null set of properties and a non-null one differ in both directions, so equals has to
		// handle null on either side.
		assertNotEquals(params("e", p, "a"), params("e", null, "a"));
		assertNotEquals(params("e", null, "a"), params("e", p, "a"));
		// With no varargs given, args is an empty array on both sides, not null.
		assertEquals(params("e", null), params("e", null));
	}
}
