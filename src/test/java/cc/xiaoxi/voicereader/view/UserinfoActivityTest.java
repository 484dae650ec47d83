package cc.xiaoxi.voicereader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cc.xiaoxi.voicereader.AppTestBase;
import cc.xiaoxi.voicereader.MyApplication;
import cc.xiaoxi.voicereader.R;
import cc.xiaoxi.voicereader.bean.UserInfo;
import cc.xiaoxi.voicereader.host.Host;
import cc.xiaoxi.voicereader.host.MediaFiles;
import cc.xiaoxi.voicereader.scanalbum.Constant;
import cc.xiaoxi.voicereader.scanalbum.ScanLocalAlbumActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User info (nickname, logout) and the album picker it uses for the head image. */
public class UserinfoActivityTest extends AppTestBase {

    @Test
    public void nicknameChangeReachesTheServerAndShowsThenLogout() throws Exception {
        final String customerId = logIn("13900000031");
        ActivityController<UserinfoActivity> controller = Robolectric.buildActivity(UserinfoActivity.class).setup();
        final UserinfoActivity userinfo = controller.get();
        Button nickname = (Button) userinfo.findViewById(R.id.userinfo_nickname_modifybtn);
        assertEquals("用户0031", nickname.getText().toString());

        nickname.performClick();
        Intent next = shadowOf(userinfo).getNextStartedActivity();
        assertEquals(ModifyUserinfoActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();
        final ModifyUserinfoActivity modify = Robolectric.buildActivity(ModifyUserinfoActivity.class, next).setup().get();
        EditText box = (EditText) modify.findViewById(R.id.modify_userinfo_nickname_text);
        assertEquals("用户0031", box.getText().toString());
        box.setText("小熊 读书");
        modify.findViewById(R.id.modify_userinfo_save_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return modify.isFinishing();
            }
        });
        assertEquals("小熊 读书", Host.server().user(customerId).get("name"));
        controller.restart().resume();
        assertEquals("小熊 读书", nickname.getText().toString());

        userinfo.findViewById(R.id.userinfo_logout_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        assertFalse(sp.getBoolean("isLogin", true));
        assertEquals("", sp.getString("customerId", null));
        assertNull(MyApplication.getUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(userinfo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(userinfo.isFinishing());
    }

    @Test
    public void withoutAStoredUserTheProfileOpensAndARefusedNicknameIsToldAndKept() throws Exception {
        MyApplication.setUserInfo(null);
        Robolectric.buildActivity(UserinfoActivity.class).setup();
        // a user the server does not know: it answers the change with an error
        MyApplication.setUserInfo(new UserInfo("13900000033", "999999", "用户0033", ""));
        final ModifyUserinfoActivity modify = Robolectric.buildActivity(ModifyUserinfoActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.modify_userinfo_nickname_text)).setText("小熊");
        modify.findViewById(R.id.modify_userinfo_save_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return modify.getString(R.string.updata_info_failure).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(modify.isFinishing());
        assertEquals("用户0033", MyApplication.getUserInfo().getName());
    }

    @Test
    public void headImagePickedInTheAlbumIsUploadedAndBecomesTheLogo() throws Exception {
        final String customerId = logIn("13900000032");
        // two pictures, the oldest on the storage: the album's first two after its camera tile
        File other = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/other_0032.jpg");
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/head_0032.jpg");
        picture.getParentFile().mkdirs();
        Files.write(other.toPath(), MediaFiles.jpeg(120, 120, Color.BLUE, 31));
        other.setLastModified(1000000L);
        byte[] bytes = MediaFiles.jpeg(120, 120, Color.ORANGE, 32);
        Files.write(picture.toPath(), bytes);
        picture.setLastModified(2000000L);

        final UserinfoActivity userinfo = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        userinfo.findViewById(R.id.userinfo_headimage_layout).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(userinfo.getString(R.string.modify_headimage),
                ((Button) tips.findViewById(R.id.tips_dialog_positive_btn)).getText().toString());
        tips.findViewById(R.id.tips_dialog_positive_btn).performClick();
        Intent toAlbum = shadowOf(userinfo).getNextStartedActivity();
        assertEquals(ScanLocalAlbumActivity.class.getName(), toAlbum.getComponent().getClassName());

        // the picker lists the camera tile then every JPEG/PNG of the storage, oldest first;
        // tap the other picture, change one's mind for ours, and confirm
        ScanLocalAlbumActivity album = openAlbum(toAlbum);
        GridView grid = (GridView) album.findViewById(R.id.activity_scan_localalbum_content_grid);
        tapRow(grid, 1);
        tapRow(grid, 2);
        assertEquals(picture.getAbsolutePath(), album.selectedPath);
        assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.local_album_grid_item_add)).isChecked());
        assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.local_album_grid_item_add)).isChecked());
        clickText(album.getWindow().getDecorView(), album.getString(R.string.scanalbum_confirm));
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());

        shadowOf(userinfo).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(MyApplication.getUserInfo().getLogo());
            }
        });
        String logo = Host.server().user(customerId).get("logo");
        assertArrayEquals(bytes, Host.server().stored(logo));
        assertEquals(logo, MyApplication.getUserInfo().getLogo());

        // several at once: both paths come back
        album = openAlbum(new Intent(userinfo, ScanLocalAlbumActivity.class));
        grid = (GridView) album.findViewById(R.id.activity_scan_localalbum_content_grid);
        tapRow(grid, 1);
        tapRow(grid, 2);
        clickText(album.getWindow().getDecorView(), album.getString(R.string.scanalbum_confirm));
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(Arrays.asList(other.getAbsolutePath(), picture.getAbsolutePath()),
                shadowOf(album).getResultIntent().getStringArrayListExtra(Constant.PARAMS_PHOTO_LIST));

        // the camera tile: the camera app writes the photo to EXTRA_OUTPUT, and that photo is the result
        album = openAlbum(toAlbum);
        ((GridView) album.findViewById(R.id.activity_scan_localalbum_content_grid)).getChildAt(0)
                .findViewById(R.id.local_album_grid_item_add_btn).performClick();
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] taken = MediaFiles.jpeg(80, 60, Color.GREEN, 33);
        OutputStream output = album.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        output.write(taken);
        output.close();
        File photo = new File(album.imageFileUri.getPath());
        assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(album.isFinishing());
        assertEquals(photo.getAbsolutePath(),
                shadowOf(album).getResultIntent().getStringExtra(Constant.PARAMS_SELECT_PHOTO_PATH));
        picture.delete();
        other.delete();
        photo.delete();
    }

    private static ScanLocalAlbumActivity openAlbum(Intent toAlbum) throws Exception {
        ScanLocalAlbumActivity album = Robolectric.buildActivity(ScanLocalAlbumActivity.class, toAlbum).setup().get();
        final GridView grid = (GridView) album.findViewById(R.id.activity_scan_localalbum_content_grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() > 2;
            }
        });
        return album;
    }

    /** Taps a row's box in the grid as shown, then lets the grid redraw its rows. */
    private static void tapRow(GridView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.local_album_grid_item_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Logs the user of this phone in as the login screen leaves it: prefs and user info. */
    private static String logIn(String phone) throws Exception {
        String customerId = Host.server().userFor(phone);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("customerId", customerId).commit();
        MyApplication.setUserInfo(null);
        MyApplication.upUserInfo();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getUserInfo() != null;
            }
        });
        return customerId;
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
