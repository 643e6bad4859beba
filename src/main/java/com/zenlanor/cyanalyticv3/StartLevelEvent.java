/*
 * Carries the level id of a level start, created with type "startlevel"; toJson writes only that
 * id, which is "0" if never set.
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>开始关卡事件属性Bean</h3> 属性包括<br/>
 * 
 */
final class StartLevelEvent extends BaseEvent {

	/**
	 * 关卡ID
	 */
	private String levelId = "0";

	public StartLevelEvent() {
		super("startlevel");
	}

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// levelid
			json.put(JsonKeys.levelIdKey, levelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * CYAgent reads this from a reparsed cached start to match it against the level being finished
	 * or failed.
	 */
	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

}
