/*
 * Carries the item, number and price of a "buy" event as strings and writes them under the
 * matching keys of a params JSON object. CYAgentTest shows onBuy("sword", 2, 9.5) arriving as item
 * "sword", number "2" and price "9.5".
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>购买道具事件属性Bean</h3> 属性包括<br/>
 * 
 */
final class BuyEvent extends BaseEvent {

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

	public BuyEvent() {
		super("buy");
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
}
