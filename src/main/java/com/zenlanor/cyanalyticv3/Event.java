/*
 * Is the stored and uploaded form of one event: its type, event id, time in seconds, session id
 * and parameter object, plus a row id and a send count. toJson writes only the five uploaded
 * fields, so the row id and the send count never appear in an upload. toJsonString gives the same
 * object as text.
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>事件</h3> 存入数据库、缓存并发送到服务器的事件<br/>
 * 
 */
final class Event implements JsonSerializable {

	/**
	 * 数据库行id
	 */
	private int id;

	/**
	 * 发送次数
	 */
	private int sendCount;

	/**
	 * 自定义事件id, only "define" events have one
	 */
	private String eventId = "";

	/**
	 * 事件类型
	 */
	private String eventType;

	/**
	 * 事件时间(秒)
	 */
	private long eventTime;

	/**
	 * sessionid
	 */
	private String sessionId;

	/**
	 * 事件参数
	 */
	private JSONObject params = new JSONObject();

	/*
	 * 将该bean转为json对象. EventManager.parseEventJson reads all five keys back, so the event id
	 * and the params are written even when never set.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(JsonKeys.eventIdKey, eventId);
			json.put(JsonKeys.eventTypeKey, eventType);
			// Written as a number of seconds; the levels test subtracts two of these to get a
			// level's duration.
			json.put(JsonKeys.eventTimeKey, eventTime);
			json.put(JsonKeys.sessionIdKey, sessionId);
			json.put(JsonKeys.paramsKey, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 将实体类bean序列化为json字符串
	 * 
	 * @return
	 */
	public String toJsonString() {
		return toJson().toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		// Seconds, not milliseconds, as the durations derived in CYAgentTest rely on.
		this.eventTime = eventTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public JSONObject getParams() {
		return params;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}
}
