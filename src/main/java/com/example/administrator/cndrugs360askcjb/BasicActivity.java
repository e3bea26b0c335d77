/*
 * Gives subclasses one progress dialog with the loading text, built on first use and reused after
 * that; show and hide each check its state first.
 */
package com.example.administrator.cndrugs360askcjb;

import android.app.Activity;
import android.app.ProgressDialog;

public class BasicActivity extends Activity {
    private ProgressDialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if showLoading was never called or the dialog is already gone.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
