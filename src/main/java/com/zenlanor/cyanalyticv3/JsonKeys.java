/*
 * Names every JSON key of an upload in one place, so that every writer and the tests use the same
 * spellings.
 */
package com.zenlanor.cyanalyticv3;

/**
 * <h3>上传报文中的json key</h3>
 * 
 */
abstract class JsonKeys {

	/****************** body ********************************/
	static final String clientKey = "client";
	/**
	 * Together with clientKey this gives an upload body its shape: one object holding a client
	 * object and an events array, which is how the tests take uploads apart.
	 */
	static final String eventsKey = "events";

	/****************** client ********************************/
	static final String userIdKey = "userid";
	/**
	 * These keys and userid describe the device, app and player once per upload. For example,
	 * appid and channel come from the manifest meta-data and guid equals the device UUID, as
	 * CYAgentTest checks.
	 */
	static final String guidKey = "guid";
	static final String imeiKey = "imei";
	static final String moduleKey = "module";
	static final String screenResKey = "sr";
	static final String densityKey = "density";
	static final String macKey = "mac";
	static final String isMobileKey = "ismobile";
	static final String udidKey = "udid";
	static final String advertIdKey = "advertid";
	static final String vendorIdKey = "vendorid";
	static final String ispKey = "isp";
	static final String ipKey = "ip";
	static final String netTypeKey = "nettype";
	static final String netStatusKey = "netstatus";
	static final String simKey = "sim";
	static final String telKey = "tel";
	static final String longitudeKey = "longitude";
	static final String latitudeKey = "latitude";
	static final String platformKey = "platform";
	static final String osKey = "os";
	static final String isCrackKey = "iscrack";
	static final String languageKey = "ln";
	static final String timezoneKey = "timezone";
	static final String channelKey = "channel";
	static final String appIdKey = "appid";
	static final String appVerKey = "appver";
	static final String sdkVerKey = "sdkver";
	static final String playerIdKey = "playerid";
	static final String providerKey = "provider";

	/****************** event ********************************/
	static final String eventIdKey = "eventid";
	/**
	 * With eventIdKey, these are the five fields Event.toJson writes for each entry of the events
	 * array.
	 */
	static final String eventTypeKey = "eventtype";
	static final String eventTimeKey = "eventtime";
	static final String sessionIdKey = "sessionid";
	static final String paramsKey = "params";

	/****************** params ********************************/
	static final String durationKey = "duration";
	/**
	 * These keys and durationKey live inside an event's params. Several are shared, so duration
	 * serves both pages and levels, and levelid appears in level, pay and use events.
	 */
	static final String levelIdKey = "levelid";
	static final String itemKey = "item";
	static final String numberKey = "number";
	static final String priceKey = "price";
	static final String isFirstKey = "isfirst";
	static final String pageIdKey = "pageid";
	static final String prePageIdKey = "prepageid";
	static final String moneyKey = "money";
	static final String sourceKey = "source";
	static final String triggerKey = "trigger";
	static final String gradeKey = "grade";
}
