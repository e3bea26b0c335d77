/*
 * Main screen showing one web page in a WebView, or a no-network panel with a refresh control when
 * DeviceInfo reports no connection. onCreate binds the views and calls loadHome, which
 * RefreshListener calls again to retry. Back first steps through WebView history via
 * BackKeyListener; otherwise onKeyDown applies a press-twice-to-exit rule using the static
 * exitPending flag, which ExitResetTask clears after two seconds.
 */
package com.example.administrator.cndrugs360askcjb;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltanex.bisdk.LbManager;
import cn.teltanex.bisdk.util.DeviceInfo;

import java.util.Timer;

public class MainActivity extends BasicActivity {
    /**
     * Package-private so BackKeyListener and PageClient can reach it through the activity.
     */
    WebView webView ;
    private Context context;
    private LinearLayout networkLayout;
    private TextView refreshView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LbManager.init(this);
        context=this;
        webView = findViewById(R.id.webView);
        networkLayout=findViewById(R.id.network);
        refreshView=findViewById(R.id.refresh);
        refreshView.setOnClickListener(new RefreshListener(this));
        loadHome();
    }

    public void loadHome() {
        boolean isConnected = DeviceInfo.isNetworkAvailable(context);
        if (! isConnected) {
            webView.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
        } else {
            networkLayout.setVisibility(View.GONE);
            showLoading();
            webView.loadUrl("http://ask.clinic.example/");
            // PageClient makes the WebView visible again when a page finishes, undoing the GONE
            // set while offline, and hides the loading view shown above.
            webView.setWebViewClient(new PageClient(this));

            WebSettings webSettings = webView.getSettings();
            // 设置支持JavaScript脚本
            webSettings.setJavaScriptEnabled(true);

            webView.requestFocusFromTouch();

            webSettings.setDatabaseEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setSaveFormData(true);
            webSettings.setSupportMultipleWindows(true);
            webView.getSettings().setDomStorageEnabled(true);
            // 8 MiB: 1024*1024*8 = 8,388,608 bytes.
            webView.getSettings().setAppCacheMaxSize(1024*1024*8);
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            webView.getSettings().setAppCachePath(appCachePath);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.setOnKeyListener(new BackKeyListener(this));
        }
    }

     /**
      * Shared with ExitResetTask, which resets it from the Timer's own thread.
      */
     static Boolean exitPending = false;

    private void exitOnBack() {
        // First press arms the flag and schedules the reset in 2000 ms; a press inside that window
        // finishes the activity and ends the process.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            timer.schedule(new ExitResetTask(this), 2000);
        } else {
            this.finish();System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnBack();
            return false;
        }
        return false;
    }

}
