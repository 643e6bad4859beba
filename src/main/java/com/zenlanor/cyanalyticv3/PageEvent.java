/*
 * Carries a page stay as strings: the page id, the stay in seconds and the id of the page started
 * before it, under pageid, duration and prepageid. CYAgentTest shows a 20 ms stay on p2, started
 * after p1, arriving as duration "1" with prepageid "p1".
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>页面停留事件属性Bean</h3> 属性包括<br/>
 * 
 */
final class PageEvent extends BaseEvent {

	/**
	 * 页面ID
	 */
	private String pageId = "-1";

	/**
	 * 停留时长(秒)
	 */
	private String pageDuration = "0";

	/**
	 * 上一页面ID
	 */
	private String prePageId = "";

	public PageEvent() {
		super("page");
	}

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(JsonKeys.pageIdKey, pageId);
			json.put(JsonKeys.durationKey, pageDuration);
			json.put(JsonKeys.prePageIdKey, prePageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setPageDuration(String pageDuration) {
		this.pageDuration = pageDuration;
	}

	public void setPrePageId(String prePageId) {
		this.prePageId = prePageId;
	}
}
