/*
 * Has the same shape as the fail event but is typed "finishlevel": the level id and its duration
 * in seconds go out as strings. An unset duration stays "0", which is what a finish for a level
 * other than the one started reports.
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>过关事件属性Bean</h3> 属性包括<br/>
 * 
 */
final class FinishLevelEvent extends BaseEvent {

	/**
	 * 关卡ID
	 */
	private String levelId = "0";

	/**
	 * 关卡时长(秒)
	 */
	private String duration = "0";

	public FinishLevelEvent() {
		super("finishlevel");
	}

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(JsonKeys.levelIdKey, levelId);
			json.put(JsonKeys.durationKey, duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
