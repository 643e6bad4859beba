/*
 * Holds device, network, app and player attributes for the upload body and writes all of them into
 * one flat JSONObject. Every field starts as "-1", so anything never set is sent as "-1".
 * AnalysisData embeds the result under its client key.
 */
package com.zenlanor.cyanalyticv3;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>客户端信息类</h3> 属性包括<br/>
 * 
 * 
 */
final class ClientInfo implements JsonSerializable, Serializable {

    /**
     * 用户id
     */
    private String userId = "-1";
    /**
     * 唯一标识符
     */
    private String guid = "-1";
    /**
     * 国际移动设备身份码
     */
    private String imei = "-1";
    /**
     * 设备型号
     */
    private String module = "-1";
    /**
     * 屏幕分辨率(宽*高)
     */
    private String sr = "-1";
    /**
     * 屏幕像素密度dpi
     */
    private String density = "-1";
    /**
     * mac地址
     */
    private String mac = "-1";
    /**
     * 是否移动设备
     */
    private String isMobile = "-1";
    /**
     * 设备的全局唯一标识符
     */
    private String udid = "-1";
    /**
     * 广告id
     */
    private String advertId = "-1";
    /**
     * 厂商id
     */
    private String vendorId = "-1";
    /**
     * 运营商
     */
    private String isp = "-1";
    /**
     * IP
     */
    private String ip = "-1";
    /**
     * 网络类型
     */
    private String netType = "-1";
    /**
     * 网络状态
     */
    private String netStatus = "-1";
    /**
     * SIM情况
     */
    private String sim = "-1";
    /**
     * 电话号码
     */
    private String tel = "-1";
    /**
     * 经度
     */
    private String longitude = "-1";
    /**
     * 纬度
     */
    private String latitude = "-1";
    /**
     * 平台
     */
    private String platform = "-1";
    /**
     * os版本
     */
    private String os = "-1";
    /**
     * 是否越狱
     */
    private String isCrack = "-1";
    /**
     * 当前操作系统语言环境以及国家的相关信息
     */
    private String language = "-1";
    /**
     * 时区
     */
    private String timezone = "-1";
    /**
     * 渠道
     */
    private String channel = "-1";
    /**
     * 应用id
     */
    private String appId = "-1";
    /**
     * 应用版本号
     */
    private String appVersion = "-1";
    /**
     * sdk版本
     */
    private String sdkVersion = "-1";
    /**
     * 登录用户id
     */
    private String playerId = "-1";
    /**
     * 登录用户平台
     */
    private String provider = "-1";

    @Override
    public JSONObject toJson() {
        // Keys come from JsonKeys. With org.json a null value removes the key, so a field set to
        // null is left out of the output instead of carrying "-1".
        JSONObject json = new JSONObject();
        try {
            json.put(JsonKeys.userIdKey, userId);
            json.put(JsonKeys.guidKey, guid);
            json.put(JsonKeys.imeiKey, imei);
            // module
            json.put(JsonKeys.moduleKey, module);
            // sr(0-9,*,0-9)
            json.put(JsonKeys.screenResKey, sr);
            // density
            json.put(JsonKeys.densityKey, density);
            // mac
            json.put(JsonKeys.macKey, mac);
            // ismobile
            json.put(JsonKeys.isMobileKey, isMobile);
            // udid
            json.put(JsonKeys.udidKey, udid);
            // advertid
            json.put(JsonKeys.advertIdKey, advertId);
            // vendorid
            json.put(JsonKeys.vendorIdKey, vendorId);
            // isp
            json.put(JsonKeys.ispKey, isp);
            // ip
            json.put(JsonKeys.ipKey, ip);
            // nettype
            json.put(JsonKeys.netTypeKey, netType);
            // netstatus
            json.put(JsonKeys.netStatusKey, netStatus);
            // sim
            json.put(JsonKeys.simKey, sim);
            // tel
            json.put(JsonKeys.telKey, tel);
            // longitude
            json.put(JsonKeys.longitudeKey, longitude);
            // latitude
            json.put(JsonKeys.latitudeKey, latitude);
            // platform
            json.put(JsonKeys.platformKey, platform);
            // os
            json.put(JsonKeys.osKey, os);
            // iscrack
            json.put(JsonKeys.isCrackKey, isCrack);
            // ln
            json.put(JsonKeys.languageKey, language);
            // timezone
            json.put(JsonKeys.timezoneKey, timezone);
            // channel
            json.put(JsonKeys.channelKey, channel);
            // appid
            json.put(JsonKeys.appIdKey, appId);
            // appver
            json.put(JsonKeys.appVerKey, appVersion);
            // sdkver
            json.put(JsonKeys.sdkVerKey, sdkVersion);
            // playerid
            json.put(JsonKeys.playerIdKey, playerId);
            // provider
            json.put(JsonKeys.providerKey, provider);

        } catch (JSONException e) {
            // A JSONException only prints its trace. The object is returned with the keys put so
            // far, so a failure partway through drops the remaining attributes.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * No setter checks or trims its input; an empty string replaces the "-1" default just like any
     * other value.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    /**
     * Hardware identifiers such as imei, mac and udid are plain strings, so their format is
     * whatever the caller supplies.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * isMobile, like the isCrack flag, is a string, so its spelling is up to the caller.
     */
    public void setIsMobile(String isMobile) {
        this.isMobile = isMobile;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Coordinates are stored as strings, so their precision and format are whatever the caller
     * supplies.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setIsCrack(String isCrack) {
        this.isCrack = isCrack;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * netType and netStatus are separate keys; setting one leaves the other at "-1".
     */
    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    /**
     * playerId and provider default to "-1", the same value CYAgent holds for a signed-out player;
     * nothing in this class links the two.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        // Prints every field as text under short labels, separately from the JSON form built by
        // toJson.
        return "Client [userid=" + userId + ", guid=" + guid + ", imei=" + imei + ", module=" + module + ", sr=" + sr + ", density=" + density + ", mac=" + mac + ", ismobile=" + isMobile + ", udid=" + udid + ", advertid=" + advertId + ", vendorid=" + vendorId + ", isp=" + isp + ", ip=" + ip + ", nettype=" + netType + ", netstatus=" + netStatus + ", sim=" + sim + ", tel=" + tel + ", longitude=" + longitude + ", latitude=" + latitude + ", platform=" + platform + ", os=" + os + ", iscrack=" + isCrack + ", ln=" + language + ", timezone=" + timezone + ", channel=" + channel + ", appid=" + appId + ", appver=" + appVersion + ", sdkver=" + sdkVersion + ", playerid=" + playerId + ", provider=" + provider + "]";
    }

}
