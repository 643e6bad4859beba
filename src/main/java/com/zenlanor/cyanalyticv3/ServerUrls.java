/*
 * Builds the two upload URLs once, at class load, from the cyanalytic.baseUrl system property or a
 * fixed default, so changing the property later has no effect.
 */
package com.zenlanor.cyanalyticv3;

/**
 * Contain API urls needed by the SDK.
 *
 */
abstract class ServerUrls {
    private static String baseUrl = System.getProperty("cyanalytic.baseUrl", "http://sdk.stats.example:8080/SDKServer/");

    /**
     * URL for messages batch upload and send
     */
    static final String messagesUrl = baseUrl + "Messages";
    /**
     * URL for errorMessages batch upload and send
     */
    static final String errorMessagesUrl = baseUrl + "ErrorMessages";
}
