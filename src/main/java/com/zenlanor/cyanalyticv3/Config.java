package com.zenlanor.cyanalyticv3;

/**
 * 公用参数配置类
 */
abstract class Config {

    /**
     * session失效时间（秒）
     */
    protected static int sessionTimeoutSeconds = 30;


    /**
     * 设备id类型
     */
    protected static int collectType = 0;
    /**
     * 设备属性周期
     */
    protected static int collectCycle = 1;

    /**
     * 是否捕获未捕获异常
     */
    protected static boolean catchUncaughtExceptions = true;

}
