/*
 * Checks the main screen's side menu. It opens by the home button or by a swipe to the right, and
 * closes by its own home button. Its create-book, about and user-info entries start their screens.
 * An entry view is not found before the menu is first opened, and assertStarted reads the next
 * start recorded by the main activity's shadow.
 */
package cc.xiaoxi.voicereader;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cc.xiaoxi.voicereader.constant.Constant;
import cc.xiaoxi.voicereader.slidingmenu.SlidingMenu;
import cc.xiaoxi.voicereader.view.AboutActivity;
import cc.xiaoxi.voicereader.view.CustomBookDetailActivity2;
import cc.xiaoxi.voicereader.view.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home button and a swipe open the side menu, whose entries start their screens. */
public class SideMenuTest extends AppTestBase {

    @Test
    public void homeButtonAndSwipeOpenTheMenuWhoseEntriesStartTheirScreens() {
        // The width is a static value, so it is set before the activity is built rather than left
        // from an earlier test.
        Constant.DISPLAY_WIDTH = 480;
        // With no user info the menu shows the not-logged-in name, and the user-info entry leads
        // to login.
        MyApplication.setUserInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the first-start guide
        SlidingMenu menu = main.getSlidingMenu();
        assertNull(main.findViewById(R.id.custombook_creatbook_layout));

        main.findViewById(R.id.ib_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isMenuShowing());
        TextView name = (TextView) main.findViewById(R.id.custombook_userinfo_name_text);
        // The assertion below compares the name view with the app's own not_logged_in string.
        assertEquals(main.getString(R.string.not_logged_in), name.getText().toString());
        assertTrue(name.isShown());

        main.findViewById(R.id.custombook_creatbook_layout).performClick();
        assertStarted(main, CustomBookDetailActivity2.class);
        main.findViewById(R.id.custombook_about_layout).performClick();
        assertStarted(main, AboutActivity.class);
        main.findViewById(R.id.custombook_userinfo_layout).performClick();
        Intent login = assertStarted(main, LoginActivity.class);
        // The default of true makes this fail if the extra is missing. A login opened from the
        // menu must carry false.
        assertFalse(login.getBooleanExtra(Constant.KEY_ISGOTO_MAINACTIVITY, true));

        // The menu's own home button closes it; a swipe to the right opens it again.
        main.findViewById(R.id.custombook_home_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isMenuShowing());
        // Drags from x 20 to x 400, far enough to open the menu at the fixed display width.
        swipe(menu, 20, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isMenuShowing());
        assertEntriesWork(main);
        // and the home button a third time
        main.findViewById(R.id.custombook_home_btn).performClick();
        // Closing and reopening with the main screen's home button checks that the entries still
        // respond after a third opening.
        main.findViewById(R.id.ib_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isMenuShowing());
        assertEntriesWork(main);
    }

    private static void assertEntriesWork(MainActivity main) {
        View create = main.findViewById(R.id.custombook_creatbook_layout);
        assertTrue(create.isShown());
        create.performClick();
        assertStarted(main, CustomBookDetailActivity2.class);
    }

    private static Intent assertStarted(MainActivity main, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // that its own click made.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        // For a swipe from 20 to 400 the points are 20, 60, 210 and 400.
        float[] xs = {fromX, fromX + 40, (fromX + toX) / 2, toX};
        for (int i = 0; i < xs.length; i++) {
            // The first point is a down event, the last an up event, and the rest are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart and share one down time and a fixed y of 300.
            MotionEvent e = MotionEvent.obtain(down, down + i * 20, action, xs[i], 300, 0);
            view.dispatchTouchEvent(e);
            // Recycling returns the event to the pool after it is dispatched.
            e.recycle();
        }
    }
}
