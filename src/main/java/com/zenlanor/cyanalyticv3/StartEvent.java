/*
 * Carries, as the string isfirst, whether a session start is the first one; CYAgentTest sees "1"
 * on the first start and "0" on the start after a timed-out session.
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>启动事件属性Bean</h3> 属性包括<br/>
 * 
 */
final class StartEvent extends BaseEvent {

	/**
	 * 是否首次启动
	 */
	private String isFirst = "0";

	public StartEvent() {
		super("start");
	}

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(JsonKeys.isFirstKey, isFirst);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}
}
