package com.example.administrator.cndrugs360askcjb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import example.stats.StatsServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Not a test: the README's start command. Does the host's part (the stats server stand-in,
 * mounted storage, the launcher, the web engine's page-finished call) and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StatsServer server = new StatsServer(new JSONObject().put("strategy", 3).put("uploadWifi", false));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("screen: " + launch.getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String url = shadowOf(main.webView).getLastLoadedUrl();
        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, url);
        System.out.println("screen: " + next.getComponent().getClassName() + ", splash finished: " + splash.isFinishing());
        System.out.println("WebView loaded: " + url);
        System.out.println("loading dialog gone: " + !ShadowDialog.getLatestDialog().isShowing());

        // the SDK sends from its own thread: give it time to reach the stand-in (both screens init it)
        for (int i = 0; i < 50 && server.records().size() < 2; i++) {
            Thread.sleep(100);
        }
        System.out.println("stats.example received " + server.records().size() + " records");
        server.stop();
    }
}
