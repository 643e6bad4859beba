/*
 * Plays one short game session through the analytics SDK under Robolectric, in the order an app's
 * lifecycle calls it. It sets up the manifest's meta-data and the phone-state permission, then
 * launches, resumes, sends a custom click event, times a shop page, reports a payment, pauses and
 * ends the process.
 */
package com.zenlanor.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import com.zenlanor.cyanalyticv3.CYAgent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: a game app's part, played under Robolectric (Android's host here). It sends its
 * events to the server that the system property cyanalytic.baseUrl names; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // What the game's AndroidManifest.xml would give: its meta-data and permissions.
        Bundle metaData = new Bundle();
        metaData.putString("CY_APP_ID", "example-game");
        metaData.putString("CY_CHANNEL", "example-channel");
        metaData.putInt("CY_COLLECT_TYPE", 0);
        // With no real manifest, the Bundle is placed on the package's application info, which is
        // where the SDK's meta-data lookup reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        CYAgent.launchApp(app);
        CYAgent.onResume(app);

        Map<String, String> params = new HashMap<String, String>();
        params.put("button", "play");
        CYAgent.onEvent(app, "click_play", params);

        CYAgent.onPageStart("shop");
        Thread.sleep(1500);
        CYAgent.onPageEnd("shop");
        // Money 6.0 for 60 gems at 0.1 each, from source 1, in the argument order CYAgentTest
        // reads back.
        CYAgent.onPay(6.0, "gems", 60, 0.1, 1);

        CYAgent.onPause(app);
        // Lets the queued sends finish before the app goes.
        CYAgent.onKillProcess(app);
    }
}
