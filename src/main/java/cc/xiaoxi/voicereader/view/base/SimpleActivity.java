/*
 * Base activity that fixes the start-up order and back handling for plain screens and owns one
 * loading dialog. Subclasses supply the layout id and set up their views in initActivity, which
 * runs after setContentView so findViewById already finds them.
 */
package cc.xiaoxi.voicereader.view.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import cc.xiaoxi.voicereader.R;

/**
 * Base of the plain screens: sets the subclass's layout, then calls initActivity, both inside
 * onCreate. The back key goes to onBack(null).
 */
public abstract class SimpleActivity extends Activity {

    public LayoutInflater mInflater;
    private ProgressDialog progressDialog;

    public abstract int getContentViewResId();

    public abstract void initActivity();

    public abstract void onBack(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(getContentViewResId());
        initActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; the subclass's onBack decides whether to finish and gets
        // null, as no view was clicked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a modal loading dialog; may be called from any thread.
     */
    public void showLoadDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The dialog is built lazily with this activity as its context; the isShowing
                // check keeps repeated calls from stacking a second show.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SimpleActivity.this);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void closeLoadDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Dropping the reference makes the next showLoadDialog build a fresh dialog.
                progressDialog = null;
            }
        });
    }
}
