/*
 * Carries an item-use record of type "use": item name, count, price and a source, each a string
 * with its own default. toJson writes the source under the level-id key.
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>道具使用事件属性Bean</h3> 属性包括<br/>
 * 
 */
final class UseEvent extends BaseEvent {

	/**
	 * 道具名称
	 */
	private String item = "-1";

	/**
	 * 道具数量
	 */
	private String number = "0";

	/**
	 * 道具价格
	 */
	private String price = "0";

	/**
	 * 来源关卡
	 */
	private String source = "-1";

	public UseEvent() {
		super("use");
	}

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(JsonKeys.itemKey, item);
			json.put(JsonKeys.numberKey, number);
			json.put(JsonKeys.priceKey, price);
			// source
			json.put(JsonKeys.levelIdKey, source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * CYAgent.onUse fills this with the current level id, which matches the key it is written
	 * under.
	 */
	public void setSource(String source) {
		this.source = source;
	}
}
