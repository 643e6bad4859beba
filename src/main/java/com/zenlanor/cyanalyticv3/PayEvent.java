/*
 * Carries a payment's parameters as strings: money, item, number, unit price, source and the level
 * being played, written in that order under their keys of a params JSON object. CYAgentTest shows
 * onPay(6.0, "gems", 60, 0.1, 2) after onStartLevel("L7") arriving with levelid "L7". It also
 * shows the short onPay(3.0, 0.5, 4) arriving with item "1" and number "1".
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>付费事件属性Bean</h3> 属性包括<br/>
 * 
 */
final class PayEvent extends BaseEvent {

	/**
	 * 人民币价格
	 */
	private String money = "0";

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
	 * 来源
	 */
	private String source = "-1";

	/**
	 * 所在关卡
	 */
	private String levelId = "";

	public PayEvent() {
		super("pay");
	}

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(JsonKeys.moneyKey, money);
			json.put(JsonKeys.itemKey, item);
			json.put(JsonKeys.numberKey, number);
			json.put(JsonKeys.priceKey, price);
			json.put(JsonKeys.sourceKey, source);
			json.put(JsonKeys.levelIdKey, levelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setMoney(String money) {
		this.money = money;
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

	public void setSource(String source) {
		this.source = source;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}
}
