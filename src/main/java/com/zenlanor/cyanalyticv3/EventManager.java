/*
 * Chooses which EventSender receives dispatched events, based on Config.collectType, and supplies
 * the static helpers that the senders and the store rely on. Its helpers build Event objects from
 * a BaseEvent or a param map and turn stored JSON back into Events. They wrap a batch of Events
 * with a ClientInfo snapshot of the device into an AnalysisData, and post that payload
 * base64-encoded and gzipped over HTTP. Builders and parsers return null on bad input instead of
 * throwing, and callers treat null as no event. postPayload returns the HTTP status or -1, which
 * EventSender uses to choose between deleting, retrying and rerouting events.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the event sender for the configured send strategy, and builds, parses and posts events and the request payload
 * that carries them to the server.
 *
 */
class EventManager {
    /**
     * The sender chosen in the constructor; it stays null if Config.collectType is not 0, 1 or 2.
     */
    private EventSender sender;
    private PeriodicSender periodicSender;
    private ImmediateSender immediateSender;
    private StartSender startSender;

    public EventManager() {
        // 0：立即发送，1定期发送，2每启动发送一次
        switch (Config.collectType) {
            // The fields start null in a new instance, so each EventManager builds its own sender,
            // and with it its own EventStore.
            case 0:
                if (immediateSender == null) {
                    immediateSender = new ImmediateSender();
                }
                sender = immediateSender;
                break;
            case 1:
                if (periodicSender == null) {
                    periodicSender = new PeriodicSender();
                }
                sender = periodicSender;
                break;
            case 2:
                if (startSender == null) {
                    startSender = new StartSender();
                }
                sender = startSender;
                break;
            default:
                break;
        }
        Logger.logInfo("发送策略：" + Config.collectType);
    }

    public final void dispatch(Context context, Event event) {
        // 把事件传递给发送器，发送器进行发送
        sender.dispatch(context, event);
    }

    /**
     * To build a "define" event from the given id, params, timestamp and session. Note: this does not save that event to db store.
     */
    static synchronized Event buildDefineEvent(String eventId, Map params, Long time, String session) {
        // Returns null for a null or negative time and for a null or empty session; eventId is not
        // checked.
        if (time == null || time < 0 || isEmpty(session)) {
            return null;
        }
        Event ev = new Event();
        ev.setEventId(eventId);
        ev.setEventType("define");
        ev.setEventTime(time);
        ev.setSessionId(session);
        // 设置参数
        boolean hasParams = params != null && !params.isEmpty();
        // With no params, the event is returned without setParams being called.
        if (hasParams) {
            String paramKey = null, paramValue = null;
            JSONObject jsonObject = new JSONObject();
            // Keys and values are cast to String, so the map must hold only strings; a put that
            // throws JSONException is logged and only that entry is skipped.
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                paramKey = (String) iterator.next();
                paramValue = (String) params.get(paramKey);
                try {
                    jsonObject.put(paramKey, paramValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ev.setParams(jsonObject);
        }
        return ev;
    }

    /**
     * To build an event from the given BaseEvent object with the timestamp being the current time in seconds. Note: this does not save that event to db store.
     */
    static synchronized Event buildEventNow(BaseEvent event, String session) {
        // The timestamp is whole seconds since the epoch from currentTimeSeconds; for example,
        // 12345678 ms becomes 12345.
        return buildEvent(event, currentTimeSeconds(), session);
    }

    /**
     * To build an event from a given BaseEvent object and timestamp
     */
    static synchronized Event buildEvent(BaseEvent event, Long timestamp, String session) {
        // Unlike buildDefineEvent, no event id is set here; the type and params both come from the
        // BaseEvent.
        if (event == null || timestamp == null || timestamp < 0 || isEmpty(session)) {
            return null;
        }
        Event ev = new Event();
        ev.setEventType(event.getType());
        ev.setEventTime(timestamp);
        ev.setSessionId(session);
        ev.setParams(event.toJson());
        return ev;
    }

    /**
     * To parse json string to create an Event object
     */
    static synchronized Event parseEvent(String eventJson) {
        if (isEmpty(eventJson)) {
            return null;
        }
        Event event = null;
        try {
            // A string that is not valid JSON is logged and yields null, the same as empty input.
            event = parseEventJson(new JSONObject(eventJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * To parse json object to create an Event object
     */
    static Event parseEventJson(JSONObject eventJson) {
        Event event = null;
        if (eventJson != null) {
            event = new Event();
            try {
                // Every key is required: if id, type, time, session or params is missing, the
                // lookup throws and the whole event becomes null; params are read as text and
                // parsed into a fresh JSONObject.
                String eventId = eventJson.getString(JsonKeys.eventIdKey);
                String eventType = eventJson.getString(JsonKeys.eventTypeKey);
                long eventTime = eventJson.getLong(JsonKeys.eventTimeKey);
                String sessionId = eventJson.getString(JsonKeys.sessionIdKey);
                String paramsStr = eventJson.getString(JsonKeys.paramsKey);
                JSONObject paramsObj = new JSONObject(paramsStr);
                event.setEventId(eventId);
                event.setEventType(eventType);
                event.setEventTime(eventTime);
                event.setSessionId(sessionId);
                event.setParams(paramsObj);
            } catch (JSONException e) {
                e.printStackTrace();
                // Callers take null as no event, not a blank one.
                event = null;
            }
        }
        return event;
    }

    /**
     * Parses the message params of the given type to create an instance of a subclass of BaseEvent.
     */
    static BaseEvent parseMessage(String type, JSONObject params) {
        BaseEvent baseEvent = null;
        if (isNotEmpty(type) && params != null) {
            try {
                // Only "startlevel" is recognized; other types give null, while a missing level id
                // is logged and still returns a StartLevelEvent with no level id set.
                if ("startlevel".equals(type)) {
                    baseEvent = new StartLevelEvent();
                    String levelId = params.getString(JsonKeys.levelIdKey);
                    ((StartLevelEvent) baseEvent).setLevelId(levelId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return baseEvent;
    }

    /**
     * Wraps one event in a one-element list, so a single send uses the same payload shape as a
     * batch.
     */
    static synchronized AnalysisData buildSingleRequest(Context ctx, Event event) {
        ArrayList<Event> events = new ArrayList<Event>();
        events.add(event);
        return buildRequest(ctx, events);
    }

    /**
     * Reads device and app details afresh on every call, so each request reflects the state at
     * send time rather than at event time.
     */
    static synchronized AnalysisData buildRequest(Context context, ArrayList<Event> events) {
        AnalysisData analysisData = new AnalysisData();
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setAppId(BaseEvent.getAppId(context)); // 应用ID
        clientInfo.setAppVersion(BaseEvent.getAppVersion(context)); // 应用版本号
        clientInfo.setChannel(BaseEvent.getChannelId(context)); // 细分渠道
        // 密度
        WindowManager densityWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        String density;
        // Density is the DisplayMetrics scale factor, sent as text; for example, a 320 dpi screen
        // gives "2.0".
        if (densityWindowManager != null) {
            DisplayMetrics densityMetrics = new DisplayMetrics();
            densityWindowManager.getDefaultDisplay().getMetrics(densityMetrics);
            density = String.valueOf(densityMetrics.density);
        } else {
            density = "";
        }
        clientInfo.setDensity(density);
        clientInfo.setGuid(BaseEvent.getDeviceId(context)); // 设备ID
        // 手机IMEI
        TelephonyManager imeiTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = imeiTelephony.getDeviceId();
        // A null IMEI is sent as an empty string.
        clientInfo.setImei(imei == null ? "" : imei);
        clientInfo.setIp(BaseEvent.getLocalIpv4()); // 手机IP
        clientInfo.setIsCrack(String.valueOf(BaseEvent.isRooted())); // 是否越狱
        // 是否是手机：屏幕对角线不小于6英寸时为0，否则为1
        WindowManager sizeWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = sizeWindowManager.getDefaultDisplay();
        DisplayMetrics sizeMetrics = new DisplayMetrics();
        display.getMetrics(sizeMetrics);
        // Diagonal in inches from pixels over physical dpi on each axis; for example, 1080x1920 at
        // 401 dpi gives about 2.69 and 4.79 inches, a diagonal of about 5.5, so isMobile is "1".
        double screenInches = Math.sqrt(Math.pow(sizeMetrics.widthPixels / sizeMetrics.xdpi, 2.0)
                + Math.pow(sizeMetrics.heightPixels / sizeMetrics.ydpi, 2.0));
        clientInfo.setIsMobile(String.valueOf(screenInches >= 6.0 ? 0 : 1));
        // 运营商信息，仅在SIM卡就绪时读取
        String isp = "";
        TelephonyManager ispTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ispTelephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
            isp = ispTelephony.getSimOperator();
        }
        clientInfo.setIsp(isp);
        Location lastLocation = BaseEvent.getLastLocation(context);
        if (lastLocation != null) {
            clientInfo.setLatitude(String.valueOf(lastLocation.getLatitude())); // 位置
            clientInfo.setLongitude(String.valueOf(lastLocation.getLongitude())); // 位置
        } else {
            clientInfo.setLatitude("");
            clientInfo.setLongitude("");
        }
        clientInfo.setLanguage(Locale.getDefault().getLanguage()); // 语言
        clientInfo.setMac(BaseEvent.getWifiMac(context)); // wifi 物理源地址
        clientInfo.setModule(Build.MODEL); // 型号
        // "1" when any network is connected according to isNetworkAvailable, otherwise "0".
        clientInfo.setNetStatus(String.valueOf(isNetworkAvailable(context) ? 1 : 0));
        clientInfo.setNetType(BaseEvent.getNetworkType(context)); // 网络类型
        clientInfo.setOs(Build.VERSION.RELEASE); // Os
        clientInfo.setPlatform("android"); // 平台类型
        clientInfo.setSdkVersion("3.0.0"); // sdk版本
        // Sim的序列号
        TelephonyManager simTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = simTelephony.getSimSerialNumber();
        // A null SIM serial is sent as an empty string.
        clientInfo.setSim(simSerialNumber == null ? "" : simSerialNumber);
        // 屏幕解析率
        WindowManager resolutionWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        String resolution;
        if (resolutionWindowManager != null) {
            DisplayMetrics resolutionMetrics = new DisplayMetrics();
            resolutionWindowManager.getDefaultDisplay().getMetrics(resolutionMetrics);
            // Width and height in pixels joined by an asterisk, for example "1080*1920".
            resolution = resolutionMetrics.widthPixels + "*" + resolutionMetrics.heightPixels;
        } else {
            resolution = "";
        }
        clientInfo.setSr(resolution);
        clientInfo.setTel(""); // 当前电话号码
        clientInfo.setTimezone(TimeZone.getDefault().getID()); // 时区
        clientInfo.setUdid(""); // UUID
        clientInfo.setUserId(""); // userId
        clientInfo.setVendorId(""); // vendorId
        clientInfo.setAdvertId(""); // 广告id
        clientInfo.setPlayerId(CYAgent.PLAYERID); // playerId
        clientInfo.setProvider(CYAgent.PROVIDER); // provider
        // 设置Client
        analysisData.setClient(clientInfo);
        // 设置events
        analysisData.setEvents(events);
        return analysisData;
    }

    /**
     * To submit http post request
     */
    protected static int postPayload(String url, String params) {
        // The body is the UTF-8 bytes, then base64 text, then gzip; the header names only the gzip
        // layer, so after unzipping the receiver still sees base64 text rather than the JSON
        // itself.
        HttpPost httpPost = new HttpPost(url);
        // Stays -1 when an encoding or network exception is caught, so callers can tell "no
        // response" apart from a real status such as 500.
        int status = -1;
        GZIPOutputStream gzip = null;
        // 请求超时
        int timeoutConnection = 10000;
        // 读取超时
        int timeoutSocket = 20000;
        BasicHttpParams httpParameters = new BasicHttpParams();
        // 设置连接超时和读取超时
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpResponse httpResponse;
        try {
            byte[] data = params.getBytes("UTF-8");
            byte[] base64_bytes = Base64.encode(data, Base64.DEFAULT);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            gzip.write(base64_bytes);
            // finish writes the gzip trailer into bos before toByteArray is called; without it the
            // compressed body would be incomplete.
            gzip.finish();
            byte[] gzipdata = bos.toByteArray();
            ByteArrayEntity bbe = new ByteArrayEntity(gzipdata);
            httpPost.addHeader("Accept", "text/plain");
            httpPost.addHeader("Content-Encoding", "gzip");
            httpPost.setEntity(bbe);
            //使用DefaultHttpClient类的execute方法发送POST请求，并返回HttpResponse对象
            httpResponse = httpClient.execute(httpPost);
            status = httpResponse.getStatusLine().getStatusCode();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection and the client's connection manager.
            httpClient.getConnectionManager().shutdown();
            try {
                if (gzip != null) {
                    gzip.close();
                }
            } catch (IOException e) {
                // A failure while closing the stream turns even a successful status into -1.
                return -1;
            }
        }
        return status;
    }

    /**
     * To hash the given string with MD5 and return it as lowercase hex, or an empty string on failure
     */
    public static String md5(String input) {
        String result = "";
        try {
            // Algorithm lookup ignores case, so "md5" finds MD5; getBytes uses the platform
            // default charset, and a null input throws inside the try and yields the empty string.
            MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(input.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns the signed byte into the range 0 to 255, so -1 prints as "ff"
                // rather than a sign-extended value.
                buffer.append(String.format("%02x", b & 0xff));
            }
            result = buffer.toString();
        } catch (Exception exception) {
        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Returns true at the first network of any type in the CONNECTED state; a network that
            // is connecting or suspended does not count.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static Long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static boolean hasItems(List list) {
        return list != null && list.size() > 0;
    }

    public static boolean isNotEmpty(String paramString) {
        // True only for a non-null string with at least one character; whitespace counts as
        // content.
        return paramString != null && paramString.length() > 0 && !"".equals(paramString);
    }

    public static boolean isEmpty(String paramString) {
        return paramString == null || paramString.length() == 0;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
