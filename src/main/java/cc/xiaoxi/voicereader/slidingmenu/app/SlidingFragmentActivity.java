package cc.xiaoxi.voicereader.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.slidingmenu.SlidingMenu;

/**
 * A FragmentActivity whose content lies above a sliding menu: setContentView fills the content,
 * setBehindContentView the menu, and the window shows the SlidingMenu holding both.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and put into the window by the first setContentView.
        // super.onCreate must run before any content or menu view is set.
        mSlidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.slidingmenumain, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated against mSlidingMenu only to get fitting layout params; it is not attached
        // there.
        setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        mSlidingMenu.setContent(view, params);
        // Only the first call puts the SlidingMenu into the window. Later calls just swap the
        // content.
        if (mSlidingMenu.getParent() == null) {
            super.setContentView(mSlidingMenu);
        }
    }

    @Override
    public void setBehindContentView(int layoutResID) {
        // As with content, the parent only supplies layout params.
        setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        mSlidingMenu.setMenu(view, params);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void toggle() {
        mSlidingMenu.toggle();
    }

    @Override
    public void showContent() {
        mSlidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    /** There is one menu only: shows it. */
    @Override
    public void showSecondaryMenu() {
        mSlidingMenu.showMenu();
    }

    /**
     * Only the content view slides here; the window's title or action bar stays in place
     * whichever way this is set.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }
}
