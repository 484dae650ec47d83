/*
 * Checks where the welcome screen goes after its delay: to login when there is no saved login, or
 * to the home screen once the user info has been fetched again from the stub server for the saved
 * customerId.
 */
package cc.xiaoxi.voicereader;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.view.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen opens login, or the home screen with the user info refreshed. */
public class WelComeActivityTest extends AppTestBase {

    @Test
    public void notLoggedInGoesToLoginAfterTwoSeconds() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // No start by 1.9 s and a start by 2.1 s pin the delay to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInGoesHomeWithUserInfoRefreshed() throws Exception {
        // The stub server gives the customerId tied to this phone number.
        final String customerId = Host.server().userFor("13800000001");
        // The config preferences mark a saved login, which the welcome screen reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("customerId", customerId).commit();
        // Clearing the user info lets the wait below detect the refresh.
        MyApplication.setUserInfo(null);
        final WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getUserInfo() != null;
            }
        });
        assertEquals(customerId, MyApplication.getUserInfo().getCustomerId());
        // The stub server's record for the id still has the phone, so the id that was refreshed
        // belongs to that user.
        assertEquals("13800000001", Host.server().user(customerId).get("phone"));
        // The user info may arrive before the delay ends, so two more seconds are idled before the
        // home start is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
