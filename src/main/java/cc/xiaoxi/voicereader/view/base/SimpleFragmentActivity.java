package cc.xiaoxi.voicereader.view.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

/**
 * Base of screens that hold fragments: sets the subclass's layout, then calls initActivity, both
 * inside onCreate. The back key goes to onBack(null).
 */
public abstract class SimpleFragmentActivity extends FragmentActivity {

    public FragmentManager fragmentManager;

    public abstract int getContentViewResId();

    public abstract void initActivity();

    public abstract void onBack(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentManager is set before the layout and initActivity, so both can add or look up
        // fragments through it.
        fragmentManager = getSupportFragmentManager();
        setContentView(getContentViewResId());
        initActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and super is not called, so onBack must finish or pop by
        // itself. v is null here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
