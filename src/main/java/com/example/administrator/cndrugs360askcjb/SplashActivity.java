/*
 * Splash screen that hands off to MainActivity two seconds after onCreate by posting NavigateTask
 * on a Handler created on the main thread.
 */
package com.example.administrator.cndrugs360askcjb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.teltanex.bisdk.LbManager;

import com.lidroid.xutils.util.LogUtils;

public class SplashActivity extends BasicActivity{

    private RelativeLayout parentLayout;

    private void scheduleMain() {
        Handler handler = new Handler();
        handler.postDelayed(new NavigateTask(this), 2000);
    }

   final void openMainActivity() {
       Intent intent=new Intent(SplashActivity.this,MainActivity.class);
       LogUtils.w("intent========xgUrl");
       startActivity(intent);
       // Finishing removes the splash from the back stack, so Back from the main screen does not
       // return here.
       this.finish();
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
       LbManager.init(this);
        scheduleMain();
       parentLayout=findViewById(R.id.parent);
    }

}
