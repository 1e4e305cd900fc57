/*
 * A page view event. It adds the page id from StatUtil, taken when the event is built, the
 * referrer under rf and, if given, the duration under du.
 */
package com.tencent.stats.event;

import android.content.Context;

import com.tencent.stats.common.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageViewEvent extends Event {
	String referrer = null;

	public String pageId = null;
	Long duration = null;

	public PageViewEvent(Context context, String referrer, int sessionId, Long duration) {
		super(context, sessionId);
		this.referrer = referrer;
		this.pageId = StatUtil.getPageId(context);
		this.duration = duration;
	}

	@Override
	public final boolean fillJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("pi", pageId);
		StatUtil.jsonPut(jsonObject, "rf", referrer);

		// A null duration leaves du out, while 0 is still written.
		if (duration != null) jsonObject.put("du", duration);

		return true;
	}

	@Override
	public final EventType getType() {
		return EventType.PAGE_VIEW;
	}
}
