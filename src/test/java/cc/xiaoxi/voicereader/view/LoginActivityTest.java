/*
 * Checks login by phone number and SMS code against the stub server. requestCode types a phone
 * number and waits until the server records a code for it. refused() checks that a bad input shows
 * exactly one toast with the expected text. The tests use different phone numbers so that each
 * reads only its own code from the server.
 */
package cc.xiaoxi.voicereader.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.AppTestBase;
import cc.xiaoxi.voicereader.MainActivity;
import cc.xiaoxi.voicereader.MyApplication;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone number and the SMS code the server sends. */
public class LoginActivityTest extends AppTestBase {

    @Test
    public void smsCodeLogsInStoresTheUserAndOpensHome() throws Exception {
        final String phone = "13900000021";
        MyApplication.setUserInfo(null);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(login, phone);
        // The code is read from the stub server, as the user would read it from the SMS.
        enter(login, R.id.et_pas, Host.server().lastCode(phone));
        login.findViewById(R.id.bt_user_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Success means the screen is finishing and the user info has been set.
                return login.isFinishing() && MyApplication.getUserInfo() != null;
            }
        });
        String customerId = Host.server().userFor(phone);
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        assertEquals(customerId, sp.getString("customerId", null));
        // The login is saved in the config preferences that the welcome screen reads.
        assertTrue(sp.getBoolean("isLogin", false));
        assertEquals(customerId, MyApplication.getUserInfo().getCustomerId());
        // The server's default name ends with the last four digits of the phone number.
        assertEquals("用户0021", MyApplication.getUserInfo().getName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badInputIsRefusedLocallyAndAWrongCodeGetsTheServerMessage() throws Exception {
        final String phone = "13900000022";
        // A false isGotoMainActivity is what a login opened from the side menu receives.
        Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("isGotoMainActivity", false);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromMenu).setup().get();
        // each check shows its toast and sends nothing (a request would bring a second toast)
        refused(login, R.id.bt_get_pas, "", "", R.string.insert_phone_num);
        refused(login, R.id.bt_get_pas, "1390000002", "", R.string.insert_right_phone_num);
        refused(login, R.id.bt_user_login, "23900000022", "123456", R.string.insert_right_phone_num);
        refused(login, R.id.bt_user_login, phone, "", R.string.insert_phone_code);
        refused(login, R.id.bt_user_login, phone, "12345", R.string.insert_six_code);
        // No code was requested, so none of the refused inputs reached the server.
        assertNull(Host.server().lastCode(phone));

        requestCode(login, phone);
        String code = Host.server().lastCode(phone);
        // Picks whichever of the two codes differs from the real one, so the login must fail.
        enter(login, R.id.et_pas, code.equals("000000") ? "000001" : "000000");
        final int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.bt_user_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        // The toast text is the server's message for a wrong code.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // opened from the side menu: a good code logs in and goes back without opening home
        enter(login, R.id.et_pas, code);
        login.findViewById(R.id.bt_user_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Opened from the menu, a good login finishes without starting the home screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private void requestCode(LoginActivity login, final String phone) throws Exception {
        enter(login, R.id.et_phone, phone);
        login.findViewById(R.id.bt_get_pas).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The code exists on the server only once the request has arrived there.
                return Host.server().lastCode(phone) != null;
            }
        });
    }

    private void refused(LoginActivity login, int button, String phone, String code, int toast) throws Exception {
        enter(login, R.id.et_phone, phone);
        enter(login, R.id.et_pas, code);
        int before = ShadowToast.shownToastCount();
        login.findViewById(button).performClick();
        // Waiting 300 ms and idling gives any request time to show a second toast, which the count
        // below would catch.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one toast, the local one, is shown for each refused input.
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(login.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static void enter(LoginActivity login, int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }
}
