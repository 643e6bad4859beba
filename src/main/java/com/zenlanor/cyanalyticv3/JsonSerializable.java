package com.zenlanor.cyanalyticv3;

import org.json.JSONObject;

/**
 * json序列化接口
 * 
 *
 */
interface JsonSerializable {

	/**
	 * 转为json对象
	 * 
	 * @return
	 */
	public JSONObject toJson();
}
