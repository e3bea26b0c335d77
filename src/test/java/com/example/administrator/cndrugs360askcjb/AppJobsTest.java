/*
 * Robolectric tests of the app's two screens: the splash hand-off, MainActivity's WebView loading
 * and offline panel, and its back-key handling. Each test builds a fresh activity; HOME is the URL
 * the main screen is expected to load.
 */
package com.example.administrator.cndrugs360askcjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private static final String HOME = "http://ask.clinic.example/";

    /**
     * Shadow of the activity's WebView, which records the last loaded URL, the client and goBack
     * calls.
     */
    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void splashOpensMainAfterTwoSeconds() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeLoadsOnlineAndShowsWhenFinished() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(HOME, web(activity).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.network).getVisibility());
        // The latest dialog is the loading one opened for the page; onPageFinished must reveal the
        // WebView and dismiss it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        web(activity).getWebViewClient().onPageFinished(activity.webView, HOME);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertFalse(loading.isShowing());

        // true means the app handles the link itself, and it loads it in the same WebView.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.webView, HOME + "q/1"));
        assertEquals(HOME + "q/1", web(activity).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsPanelAndRefreshRetries() {
        // Kept so the network can be restored for the refresh step.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network).getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        // Offline, nothing is loaded at all; the panel with the refresh button shows instead.
        assertNull(web(activity).getLastLoadedUrl());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(HOME, web(activity).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.network).getVisibility());
    }

    @Test
    public void backGoesBackInWebHistoryWhenItCan() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The key listener set on the WebView is read from View's private listener info, since
        // View offers no getter for it.
        View.OnKeyListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity.webView, "mListenerInfo"), "mOnKeyListener");
        // Without history the listener returns false, so the back key goes on to the activity;
        // with history it consumes the key and calls goBack once.
        assertFalse(listener.onKey(activity.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, web(activity).getGoBackInvocations());

        web(activity).setCanGoBack(true);
        assertTrue(listener.onKey(activity.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web(activity).getGoBackInvocations());
    }

    @Test
    public void firstBackWarnsAndRearmsAfterTwoSeconds() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first back only shows the press-again-to-exit toast and sets the static exitPending,
        // which every MainActivity instance shares.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.exitPending);
        assertFalse(activity.isFinishing());

        // Waits three seconds of real time, past the two-second window, for the flag to be
        // cleared.
        Thread.sleep(3000);
        assertFalse(MainActivity.exitPending);
    }
}
