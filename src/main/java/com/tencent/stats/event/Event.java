/*
 * Base class of analytics events. The constructor records the app key, the current time in whole
 * seconds, the session number and the user info from the StatManager singleton. toJsonString
 * writes the common keys ky, et, ui, mc, si and ts, then calls the subclass's fillJson for that
 * subclass's own keys.
 */
package com.tencent.stats.event;

import android.content.Context;

import com.tencent.stats.AppKeyProvider;
import com.tencent.stats.StatManager;
import com.tencent.stats.common.StatUtil;
import com.tencent.stats.common.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类作为所有 event 的基类.
 *
 */
public abstract class Event {
	protected String appKey = null;
	protected int sessionNo = -1;
	protected long timestamp = -1;
	protected UserInfo userInfo = null;
	protected Context context = null;

	/**
	 * 事件构造函数, 填入事件构造的必要参数
	 */
	Event(Context context, int sessionNo) {
		this.context = context;
		this.appKey = AppKeyProvider.getAppKey(context);
		// Integer division truncates toward zero, so 12,999 ms becomes 12.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.sessionNo = sessionNo;

		StatManager statManager = StatManager.getInstance(context);
		userInfo = statManager.getUserInfo(context);
	}

	/**
	 * 将事件的公共字段填入JsonObject, 成功返回true; 失败返回false
	 */
	private boolean fillCommon(JSONObject jsonObject) {
		try {
			StatUtil.jsonPut(jsonObject, "ky", appKey);

			jsonObject.put("et", this.getType().getValue());

			jsonObject.put("ui", userInfo.userId);

			StatUtil.jsonPut(jsonObject, "mc", userInfo.machineCode);

			jsonObject.put("si", sessionNo);

			jsonObject.put("ts", timestamp);

			// fill other parameters
			return fillJson(jsonObject);
		} catch (JSONException e) {
			// A JSONException, whether from here or from fillJson, stops filling early. Only that
			// exception type is caught. toJsonString ignores this result, so it returns whatever
			// keys were already put.
			return false;
		}
	}

	public abstract EventType getType();

	/**
	 * 将事件私有字段填入JsonObject, 成功返回true; 失败返回false
	 */
	public abstract boolean fillJson(JSONObject jsonObject) throws JSONException;

	public final long getTimestamp() {
		return timestamp;
	}

	public final Context getContext() {
		return context;
	}

	public final String toJsonString() {
		JSONObject jsonObject = new JSONObject();
		fillCommon(jsonObject);
		return jsonObject.toString();
	}
}
