/*
 * Builds the upload body from a client object and a list of events, serializing each through its
 * own toJson into one JSONObject or its string form; setClient and setEvents must run first.
 */
package com.zenlanor.cyanalyticv3;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>日志上传报文body内容</h3>
 * 
 *
 */
final class AnalysisData implements JsonSerializable {

	/**
	 * 客户端
	 */
	private ClientInfo client;

	/**
	 * 事件
	 */
	private ArrayList events;

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// A null client throws NullPointerException from client.toJson(), and the JSONException
		// handler does not catch it.
		try {
			// client
			json.put(JsonKeys.clientKey, client.toJson());
			// events
			JSONArray eArr = new JSONArray();
			// If EventManager.hasItems rejects the list, an empty array is still written under the
			// events key.
			if (EventManager.hasItems(events)) {
				Iterator it = events.iterator();
				while (it.hasNext()) {
					Event e = (Event)it.next();
					eArr.put(e.toJson());
				}
			}
			json.put(JsonKeys.eventsKey, eArr);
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
		String jsonStr = "";
		JSONObject jsonObj = toJson();
		if (jsonObj != null) {
			jsonStr = jsonObj.toString();
		}
		return jsonStr;
	}

	public void setClient(ClientInfo client) {
		this.client = client;
	}

	public void setEvents(ArrayList events) {
		this.events = events;
	}

	@Override
	public String toString() {
		return "AnalysisData [client=" + client + ", events=" + events + "]";
	}

}
