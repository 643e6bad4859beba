/*
 * Carries the player's level as a string under the grade key of a "grade" event; CYAgentTest shows
 * setPlayerLevel(12) arriving as grade "12".
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>等级提升事件属性Bean</h3> 属性包括<br/>
 * 
 */
final class GradeEvent extends BaseEvent {

	/**
	 * 玩家等级
	 */
	private String grade = "0";

	public GradeEvent() {
		super("grade");
	}

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(JsonKeys.gradeKey, grade);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
}
