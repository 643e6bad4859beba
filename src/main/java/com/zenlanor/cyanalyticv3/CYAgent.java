/*
 * Static facade that turns app lifecycle calls and game actions into events and hands each one to
 * a single, lazily created EventManager through CollectEvent. onPause caches a stop event carrying
 * the seconds since SESSION_START. onResume either keeps the session, or sends that cached stop,
 * opens a new SESSION_ID and sends a start event. Page, level and profile calls keep state in
 * static fields that later calls read: finish and fail measure against the start-level event
 * cached by onStartLevel, and pay and use events carry currentLevelId. Most event methods use the
 * stored context, so launchApp, onResume, onPause or onEvent must have stored one first.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;

import java.util.Map;

/**
 * 统计分析对外服务类
 */
public class CYAgent {

    private CYAgent() {
    }

    /**
     * android application 上下文
     */
    protected static Context context;

    /**
     * 当前进程sessionid
     */
    protected static String SESSION_ID;

    /**
     * 当前进程session开始时间(秒)
     */
    protected static long SESSION_START;

    /**
     * Page trail: onPageStart shifts currentPageId into previousPageId, and onPageEnd reports
     * both; an onPageEnd for a different page resets all four page fields.
     */
    private static String currentPageId = "";
    private static String previousPageId = "";
    /**
     * Wall-clock milliseconds taken at onPageStart; 0 after a reset.
     */
    private static long pageStartMillis = 0l;
    private static long pageDuration = 0l;

    /**
     * 登录后的用户id
     */
    protected static String PLAYERID = "-1";

    /**
     * 登录的用户来源
     */
    protected static String PROVIDER = "-1";

    /**
     * Set by setCurrentLevel and empty before any level call. Finish and fail keep the finished
     * level here, so later pay and use events still carry it until the next onStartLevel.
     */
    private static String currentLevelId = "";

    /**
     * Seconds from EventManager.currentTimeSeconds. Finish and fail reset it to 0.
     */
    private static long levelStartSeconds = 0l;
    /**
     * 事件分发器
     */
    private static EventManager eventDispatcher;


    /**
     * 收集日志
     *
     * @param context
     *            application上下文
     * @param event
     *            需要收集的事件
     *
     */
    protected static void CollectEvent(Context context, Event event) {
        // Created on the first event and reused afterwards, so all dispatching goes through this
        // one instance.
        if (eventDispatcher == null) {
            eventDispatcher = new EventManager();
        }
        eventDispatcher.dispatch(context, event);
    }

    /**
     * <h3>启动应用程序后,统计分析会初始化,并对未捕获异常进行接管</h3>
     *
     * <pre>
     *      1. 该方法必须在所有postlog方法和Activity之前调用.
     *      2. 如果在未调用该方法之前调用了任何的postlog方法,那么该postlog方法无效。
     *      3. 在每一个应用程序的入口Activity中调用该方法.
     *
     * @param context application上下文
     * </pre>
     *
     */
    public static void launchApp(Context context) {
        // A null context returns before anything is stored, so Config keeps its defaults and no
        // crash handler is built.
        if (context == null) {
            return;
        }
        CYAgent.context = context;
        // Collection type and cycle are read from the context through BaseEvent and kept in Config
        // for other classes.
        Config.collectType = BaseEvent.getCollectType(context);
        Config.collectCycle = BaseEvent.getCollectCycle(context);
        // 异常错误
        if (Config.catchUncaughtExceptions) {
            // The instance is not kept, so whatever it sets up happens in its constructor.
            new CrashHandler();
        }
        Logger.logInfo("执行：launchApp");
    }

    /**
     * <h3>Activity控制生命周期调用该onResume()方法</h3>
     *
     * <pre>
     * 使用方法：在{@link Activity}启动最后生命周期方法onResume()方法中调用该方法,在所有的postlog方法之前调用该方法.
     *
     * @param context
     *            application上下文
     * &#064;Override
     * protected void onResume() {
     * 	super.onResume();
     * 	CYAgent.onResume(this);
     * }
     * </pre>
     *
     */
    public static void onResume(Context context) {
        Logger.logInfo("执行：onResume");
        // A null argument keeps the previously stored context; if none was ever stored, ctx is
        // null.
        CYAgent.context = context == null ? CYAgent.context : context;
        // A new session starts when no stop is cached, when the cached stop has another session id
        // (as after a process restart, when SESSION_ID is null again), or when more than
        // Config.sessionTimeoutSeconds have passed since it. Example with the default of 30: a
        // stop cached at 1000 s and a resume at 1020 s in the same session keeps the session,
        // sends nothing and leaves the cache for the next onPause to overwrite. A resume at 1031 s
        // sends the cached stop, clears it and sends a new start.
        Context ctx = CYAgent.context;
        // 从cache中取出上次缓存stop事件
        Event cachedStopEvent = EventStorage.loadEventCache(ctx);
        // 当前时间戳
        long currentSeconds = EventManager.currentTimeSeconds();
        // session过期,创建新的session 重新发送start事件,session失效 , 可能跨天了,保存上一session数据
        if(cachedStopEvent == null || !cachedStopEvent.getSessionId().equals(SESSION_ID) ||(currentSeconds - cachedStopEvent.getEventTime()) > Config.sessionTimeoutSeconds){
            // session过期,之前已经缓存了stop事件
            if (cachedStopEvent != null) {
                // 发送缓存的stop事件
                CollectEvent(ctx, cachedStopEvent);
                // 清空缓存
                EventStorage.clearEventCache(ctx);
            }
            // 设置session字段
            SESSION_ID = BaseEvent.newSessionId(ctx);
            // The start time is read again rather than reusing currentSeconds, and onPause
            // measures stop durations from it in seconds.
            SESSION_START = EventManager.currentTimeSeconds();

            // 创建start事件
            StartEvent start = new StartEvent();
            // checkFirstLaunch yields 1 on the first call for its preference store and 0
            // afterwards, so isFirst is "1" only in the first session recorded there.
            start.setIsFirst(String.valueOf(EventStorage.checkFirstLaunch(ctx)));
            Event startEvt = EventManager.buildEventNow(start,SESSION_ID);
            //发送start事件
            CollectEvent(ctx, startEvt);

        }

    }

    /**
     * <h3>用于统计分析获取stop事件</h3>
     * <h3>Activity控制生命周期调用该onPause()方法</h3>
     *
     * <pre>
     *      1.在{@link Activity} 销毁之前生命周期方法onPause()方法中调用该方法.
     *      2.无论Activity是否被杀,都必须调用该方法.
     *      3.如果该方法多次被调用,那么stop中的时长为最后一次调用后计算的时长.
     *      4.每次调用该方法记录时长 = 上次暂停时间 - 启动时间,并记录暂停时间
     * protected void onPause() {
     * 	super.onPause();
     * 	CYAgent.onPause(this);
     * }
     * </pre>
     *
     */
    public static void onPause(Context context) {
        Logger.logInfo("执行：onPause");
        CYAgent.context = context == null ? CYAgent.context : context;
        Context ctx = CYAgent.context;
        // Before the first onResume SESSION_START is 0, so no stop is cached.
        if (EventManager.isNotEmpty(SESSION_ID) && SESSION_START != 0) {
            // 当前时间戳
            long currentSeconds = EventManager.currentTimeSeconds();
            // Duration runs from session start, not from the last resume. With a start at 1000 s,
            // a pause at 1030 s and another at 1090 s, the durations are "30" then "90"; each save
            // replaces the cache, so the stop finally sent carries 90.
            long duration = currentSeconds - SESSION_START;
            // 创建stop事件
            StopEvent stop = new StopEvent();
            // 设置事件时长
            stop.setDuration(String.valueOf(duration));
            // The stop is only cached here; onResume sends it once the session has expired.
            Event stopEvt = EventManager.buildEventNow(stop,SESSION_ID);
            // 将stop事件缓存起来
            EventStorage.saveEventCache(ctx, stopEvt);
        }
    }

    /**
     * <h3>自定义事件统计</h3>
     *
     *
     * <pre>
     *         <b>用来统计应用内的功能按钮的点击情况，或者某个操作的持续时间；用于匹配后台中的自定义事件，对用户的行为进行分析<b>
     *         <b>使用方法：在需要设置事件的地方调用:</b>
     *         CYAgent.onEvent(context, "event_id", map);
     *         如果不追加参数，请使用此方法：
     *         CYAgent.onEvent(context, "event_id");
     *
     *
     * @param context
     *            application上下文
     * @param eId
     *            String自定义事件名称
     * @param map
     *            HashMap参数
     * </pre>
     *
     */
    public static void onEvent(Context context, String eId, Map map) {
        Logger.logInfo("执行：onEvent;eventId:" + eId);
        // SESSION_ID is passed as it stands, so events sent before the first onResume carry
        // whatever SESSION_ID holds at that moment.
        CYAgent.context = context == null ? CYAgent.context : context;
        // 获取当前时间戳
        long currentSeconds = EventManager.currentTimeSeconds();
        // 设置定义事件属性
        Event defineEvt = EventManager.buildDefineEvent(eId,map,currentSeconds, SESSION_ID);
        // 分发事件
        CollectEvent(CYAgent.context, defineEvt);
    }

    /**
     * <h3>自定义事件统计</h3>
     *
     * <pre>
     * <b>用来统计应用内的功能按钮的点击情况，或者某个操作的持续时间；用于匹配后台中的自定义事件，对用户的行为进行分析<b>
     * <b>使用方法：在需要设置事件的地方调用:</b>
     * CYAgent.onEvent(context, "event_id");
     *
     *
     * @param context
     * application上下文
     * @param eId
     * String自定义事件名称
     */
    public static void onEvent(Context context, String eId) {
        // A null map is handed on to buildDefineEvent for an event with no extra parameters.
        onEvent(context, eId, null);
    }

    /**
     * 记录页面起始时间，用于记录某页面的停留时长
     * 
     * @param pageId
     */
    public static void onPageStart(String pageId) {
        Logger.logInfo("执行：onPageStart;pageId:" + pageId);
        // Example: onPageStart("A") then onPageStart("B") leaves previousPageId "A" and
        // currentPageId "B". A null pageId would make the next onPageEnd throw, because it calls
        // equals on currentPageId.
        previousPageId = currentPageId;
        currentPageId = pageId;
        pageStartMillis = System.currentTimeMillis();
    }

    /**
     * 记录页面结束时间，用于记录某页面的停留时长
     * 
     * @param pageId
     */
    public static void onPageEnd(String pageId) {
        Logger.logInfo("执行：onPageEnd;pageId:" + pageId);
        // An end for any page other than the current one, including a null pageId, sends nothing
        // and clears the trail, so the next page starts with an empty previousPageId.
        if (currentPageId.equals(pageId) == false) {
            currentPageId = "";
            previousPageId = "";
            pageDuration = 0l;
            pageStartMillis = 0l;
            return;
        }
        // Elapsed milliseconds become whole seconds rounded up: 2300 ms gives 3, 2000 ms gives 2
        // and 0 ms gives 0. The page fields are not reset after sending, so a repeated end for the
        // same page reports time from the same start.
        long pageEndMillis = System.currentTimeMillis();
        // 秒为单位，取天花板值
        pageDuration = (long)Math.ceil((pageEndMillis - pageStartMillis) / 1000.0);

        // A negative value, possible only if the wall clock moved backwards, sends no event.
        if (pageDuration >= 0l) {
            PageEvent pe = new PageEvent();
            pe.setPageId(currentPageId);
            pe.setPageDuration(String.valueOf(pageDuration));
            pe.setPrePageId(previousPageId);

            Event evt = EventManager.buildEventNow(pe, SESSION_ID);

            CollectEvent(context, evt);
        }
    }

    /**
     * 设置手游发布运营的用户账号
     * 
     * @param id
     */
    public static void onProfileSignIn(String id) {
        // Passes "-1" as the provider, the same value onProfileSignOff restores.
        onProfileSignIn("-1", id);
    }

    /**
     * 设置第三方平台接入登录,例如facebook/twitter/google+/Line/微博/微信
     * 
     * @param provider
     * @param id
     */
    public static void onProfileSignIn(String provider, String id) {
        Logger.logInfo("执行：onProfileSignIn;Provider:" + provider + "ID:" + id);
        // Only stores the values; neither sign-in nor sign-off sends an event.
        PLAYERID = id;
        PROVIDER = provider;
    }

    /**
     * 设置账户登出
     */
    public static void onProfileSignOff() {
        Logger.logInfo("执行：onProfileSignOff");
        PLAYERID = "-1";
        PROVIDER = "-1";
    }

    private static void setCurrentLevel(String levelId, long startSeconds) {
        currentLevelId = levelId;
        levelStartSeconds = startSeconds;
    }

    /**
     * 统计进入关卡的进入时间
     * 
     * @param levelIdOrName
     *            关卡id或名称
     */
    public static void onStartLevel(String levelIdOrName) {
        Logger.logInfo("执行：onStartLevel;levelid:" + levelIdOrName);
        // The captured seconds become the event time below, so the cached start event's time
        // equals levelStartSeconds.
        setCurrentLevel(levelIdOrName, EventManager.currentTimeSeconds());

        StartLevelEvent sl = new StartLevelEvent();
        sl.setLevelId(levelIdOrName);

        Event evt = EventManager.buildEvent(sl, levelStartSeconds, SESSION_ID);
        // 将start事件缓存起来
        EventStorage.saveStartLevelCache(context, evt);
        // The start event is cached before dispatch. There is one cache slot, so starting another
        // level before finishing overwrites the earlier start.
        CollectEvent(context, evt);
    }

    /**
     * 统计过关
     * 
     * @param levelIdOrName
     *            关卡id或名称
     */
    public static void onFinishLevel(String levelIdOrName) {
        Logger.logInfo("执行：onFinishLevel;levelid:" + levelIdOrName);
        // levelStartSeconds drops to 0, while the level id stays.
        setCurrentLevel(levelIdOrName,0L);
        
        long currentSeconds = EventManager.currentTimeSeconds();
        // saveStartLevelCache is called only from onStartLevel, so the parsed params are cast to
        // StartLevelEvent.
        Event startLevelEvent = EventStorage.loadStartLevelCache(context);
        long duration = 0;
        if (startLevelEvent != null) {
            // 序列化
            StartLevelEvent sl = (StartLevelEvent)EventManager.parseMessage(startLevelEvent.getEventType(), startLevelEvent.getParams());
            if (sl != null) {
                String levelId = sl.getLevelId();

                // Duration is counted only when the cached start names the same level; otherwise
                // it stays 0. A start of "L3" at 5000 s and a finish of "L3" at 5075 s give 75,
                // while finishing "L4" gives 0.
                if (startLevelEvent != null && levelId.equals(levelIdOrName)) {
                    duration = currentSeconds - startLevelEvent.getEventTime();
                }
            }
        }

        FinishLevelEvent fl = new FinishLevelEvent();
        fl.setLevelId(levelIdOrName);
        fl.setDuration(String.valueOf(duration));

        Event evt = EventManager.buildEvent(fl, currentSeconds, SESSION_ID);
        // 清空关卡缓存
        EventStorage.clearStartLevelCache(context);
        // The level cache is cleared before dispatch whether or not the ids matched, so a second
        // finish for the same level reports 0.
        CollectEvent(context, evt);
    }

    /**
     * 统计过关失败
     * 
     * @param levelIdOrName
     *            关卡id或名称
     */
    public static void onFailLevel(String levelIdOrName) {
        Logger.logInfo("执行：onFailLevel;levelid:" + levelIdOrName);
        // Mirrors onFinishLevel, differing only in the FailLevelEvent it builds.
        setCurrentLevel(levelIdOrName,0L);

        long currentSeconds = EventManager.currentTimeSeconds();
        Event startLevelEvent = EventStorage.loadStartLevelCache(context);
        long duration = 0;
        if (startLevelEvent != null) {
            // 序列化
            StartLevelEvent sl = (StartLevelEvent)EventManager.parseMessage(startLevelEvent.getEventType(), startLevelEvent.getParams());
            if (sl != null) {
                String levelId = sl.getLevelId();

                if (startLevelEvent != null && levelId.equals(levelIdOrName)) {
                    // Same matching rule as finishing: a different or missing start leaves the
                    // duration at 0.
                    duration = currentSeconds - startLevelEvent.getEventTime();
                }
            }
        }

        FailLevelEvent fl = new FailLevelEvent();
        fl.setLevelId(levelIdOrName);
        fl.setDuration(String.valueOf(duration));

        // The event time is the moment of failure, not the level start.
        Event evt = EventManager.buildEvent(fl, currentSeconds, SESSION_ID);
        // 清空关卡缓存
        EventStorage.clearStartLevelCache(context);
        CollectEvent(context, evt);
    }

    /**
     * 消费记录
     * 
     * @param money
     *            消费所对应的人民币价格(必须)
     * @param item
     *            购买的道具名称
     * @param number
     *            道具数量
     * @param price
     *            道具单价
     * @param payType
     *            来源
     */
    public static void onPay(double money, String item, int number, double price,int payType) {
        Logger.logInfo("执行：onPay;money:" + money + ",item:" + item + ",number:" + number + ",price:" + price+",source:"+payType);

        PayEvent pay = new PayEvent();
        pay.setMoney(Double.toString(money));
        pay.setItem(item);
        pay.setNumber(Integer.toString(number));
        pay.setPrice(Double.toString(price));
        pay.setSource(Integer.toString(payType));
        // currentLevelId is "" before any onStartLevel, and afterwards holds the last started,
        // finished or failed level.
        pay.setLevelId(currentLevelId);

        Event evt = EventManager.buildEventNow(pay,SESSION_ID);

        CollectEvent(context, evt);
    }

    /**
     * 付费
     * 
     * @param money
     *            支付或消费所对应的人民币价格(必须)
     * @param price
     *            道具单价
     * @param index
     *            索引
     */
    public static void onPay(double money,double price ,int index) {
        // Short form: item "1", number 1, with index passed on as the pay source.
        onPay(money, "1", 1, price,index );
    }


    /**
     * 用户使用虚拟货币购买游戏物品或服务时触发的事件
     * 
     * @param item
     *            购买的游戏道具名
     * @param number
     *           购买道具数量
     * @param price
     *           道具单价
     */
    public static void onBuy(String item, int number, double price) {
        Logger.logInfo("执行：onBuy;item:" + item + ",number:" + number + ",price:" + price);
        BuyEvent buy = new BuyEvent();
        buy.setItem(item);
        buy.setNumber(Integer.toString(number));
        buy.setPrice(Double.toString(price));

        Event evt = EventManager.buildEventNow(buy,SESSION_ID);

        CollectEvent(context, evt);
    }

    /**
     * 用户消耗道具时触发的事件
     *
     * @param item
     *            消耗道具名
     * @param number
     *            消耗道具数量
     * @param price
     *            道具单价
     */
    public static void onUse(String item, int number, double price) {
        Logger.logInfo("执行：onUse;item:" + item + ",number:" + number + ",price:" + price);
        UseEvent use = new UseEvent();
        use.setItem(item);
        use.setNumber(Integer.toString(number));
        use.setPrice(Double.toString(price));
        // The current level goes into the source field, which UseEvent writes under the level-id
        // key.
        use.setSource(currentLevelId);

        Event evt = EventManager.buildEventNow(use,SESSION_ID);

        CollectEvent(context, evt);
    }

    /**
     * 赠送
     * 
     * @param price
     *            虚拟币价格
     * @param index
     *            索引
     */
    public static void onBonus(double price, int index) {
        // Short form: item "1" and number 1.
        onBonus("1", 1, price, index);
    }
    /**
     * <h3>赠送统计</h3>
     * 
     * @param item
     *            赠送的游戏道具名
     * @param number
     *            @预留字段
     * @param price
     *            游戏币单价度量衡记录
     * @param index
     *            @预留字段
     */
    public static void onBonus(String item, int number, double price, int index) {
        Logger.logInfo("执行：onBonus;item:" + item + ",number:" + number + ",price:" + price + ",trigger:"
            + index);
        BonusEvent bonus = new BonusEvent();
        bonus.setItem(item);
        bonus.setNumber(Integer.toString(number));
        bonus.setPrice(Double.toString(price));
        // index is sent as the trigger field.
        bonus.setTrigger(String.valueOf(index));

        Event evt = EventManager.buildEventNow(bonus,SESSION_ID);
        CollectEvent(context, evt);
    }

    /**
     * <h3>等级提升</h3> 用户提升等级时触发事件
     * 
     * @param level
     *            玩家等级
     */
    public static void setPlayerLevel(int level) {
        Logger.logInfo("执行：setPlayerLevel;level:" + level);
        GradeEvent grade = new GradeEvent();
        grade.setGrade(String.valueOf(level));

        Event evt = EventManager.buildEventNow(grade,SESSION_ID);
        CollectEvent(context, evt);
    }

    /**
     * 关闭任务线程池 | <b>该方法在程序意外异常的时候调用</b>
     * 
     * @param context
     */
    public static void onKillProcess(Context context) {
        Logger.logInfo("执行：onKillProcess");
        // Cancels and stops TaskScheduler's pools; later submissions there create new executors.
        TaskScheduler.shutdown();
    }

    /**
     * 调试日志
     *
     * @param flag true表示需要输出日志
     */
    public static void setDebug(boolean flag) {
        Logger.logInfo("执行：setDebug;flag:" + flag);
        Logger.enabled = flag;
    }

    /**
     * 获取设备唯一标识符
     * 
     * @param context
     * @return
     */
    public static String getDeviceUUID(Context context) {
        // The identifier comes from BaseEvent.getDeviceId and is logged before being returned.
        String deviceUuid = BaseEvent.getDeviceId(context);
        Logger.logInfo("执行：getDeviceUUID;deviceUuid:"+deviceUuid);
        return deviceUuid;
    }

    /**
     * <h3>是否捕获未捕获异常</h3> "true"-表示捕获,默认为捕获 | "false"-表示不捕获
     * 
     * @param flag
     */
    public static void setCatchUncaughtExceptions(boolean flag) {
        Logger.logInfo("执行：setCatchUncaughtExceptions;folg:" + flag);
        // Read only in launchApp, so this must be called before launchApp to take effect.
        Config.catchUncaughtExceptions = flag;
    }

}
