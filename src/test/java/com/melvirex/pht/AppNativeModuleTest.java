/*
 * Drives the app's native bridge from end to end. Each test starts the app with start(), sends
 * text commands through run, and then checks either the lines collected in out or Android state
 * such as window flags, dialogs, orientation and notifications. The lines in out include
 * callbacks, promise results, printed intents and JS events. A command names a module and a
 * method, followed by JSON or quoted arguments. The expected strings therefore fix both how
 * arguments are parsed and the exact shape of what is sent back.
 */
package com.melvirex.pht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.melvirex.pht.example.AppHarness;
import com.melvirex.pht.example.AppSandbox;
import com.melvirex.pht.push.PushModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class AppNativeModuleTest extends AppSandbox {

    @Test
    public void startsWithEveryModuleAndASplashThatFinishNativeSplashHides() throws Exception {
        AppHarness app = start();
        assertTrue(app.app instanceof MainApplication);
        assertTrue(app.modules.get("MPush") instanceof PushModule);
        assertTrue(app.modules.keySet().containsAll(java.util.Arrays.asList("AppNativeModule", "ImageCompressModule",
                "KeyboardNativeModule", "PassGuardEditInput", "RNCmbcKeyboard", "RNMapGaode")));
        assertTrue(app.managers.keySet().containsAll(java.util.Arrays.asList("RCTPEPwdInput", "RCTPETextInput",
                "RCTPassGuardEditInput", "RCTPassGuardInput", "MapView")));
        // The splash must be showing right after start. finishNativeSplash with argument 0 then
        // hides that same dialog, so checking it first makes the hide meaningful.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        app.run("AppNativeModule.finishNativeSplash 0");
        assertFalse(splash.isShowing());
    }

    @Test
    public void forbidsAndAllowsScreenshots() throws Exception {
        AppHarness app = start();
        app.run("AppNativeModule.forbidScreenshot");
        // FLAG_SECURE is checked as one bit of the window flags, so other flags may be set beside
        // it. allowScreenshot must bring only that bit back to zero.
        assertTrue((app.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        app.run("AppNativeModule.allowScreenshot");
        assertEquals(0, app.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void setsTheViewMode() throws Exception {
        AppHarness app = start();
        // The mode arrives as a quoted string and must become the landscape orientation constant
        // on the top activity.
        app.run("AppNativeModule.setViewMode \"Landscape\"");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.top().getRequestedOrientation());
    }

    @Test
    public void idCardScanOpensTheScreenForTheSideAndCallsBackOnce() throws Exception {
        AppHarness app = start();
        // The "back" side gives an intent to the ID card capture screen whose boolean extra prints
        // as B.isFont=false. Leaving that screen with back then yields a callback with code 1,
        // checked as the last output line.
        app.run("AppNativeModule.launchIDCardScan {\"type\":\"back\"}");
        assertTrue(out.get(0), out.get(0).contains("component=com.melvirex.pht/dalravex.idcard.CaptureActivity;B.isFont=false"));
        app.run("back");
        assertEquals("callback AppNativeModule.launchIDCardScan [{\"code\":1}]", out.get(out.size() - 1));
    }

    @Test
    public void bankCardScanCallsBackOnceWithItsCode() throws Exception {
        start().run("AppNativeModule.launchBankIDCardScan");
        // Comparing the whole of out shows that this call sends no intent, only a single callback
        // with code -1.
        assertEquals("[callback AppNativeModule.launchBankIDCardScan [{\"code\":-1}]]", out.toString());
    }

    @Test
    public void opensBrowserAndFileAndTellsWhenNoVideoPlayer() throws Exception {
        AppHarness app = start();
        app.run("AppNativeModule.launchBrowser {\"url\":\"https://example.com/a\"}");
        File file = new File(app.app.getFilesDir(), "a.pdf");
        app.run("AppNativeModule.openFile \"application/pdf\" \"" + file + "\"");
        // checkActivities is turned on only after the browser and file calls. With it on and no
        // player activity, launchVideo reports through a device event instead of a callback.
        // Expected order in out: the browser intent with launch flag 0x10000000, the openFile
        // callback with code 1, a content URI intent through the app's provider, then the event.
        app.run("device app checkActivities true");
        app.run("AppNativeModule.launchVideo {\"url\":\"https://example.com/v.mp4\"}");
        assertTrue(out.get(0), out.get(0).startsWith("intent https://example.com/a#Intent;launchFlags=0x10000000"));
        assertEquals("callback AppNativeModule.openFile [{\"code\":1}]", out.get(1));
        assertTrue(out.get(2), out.get(2).startsWith("intent content://com.melvirex.pht.provider/root"));
        assertEquals("js RCTDeviceEventEmitter.emit [\"launchVideo\",{\"message\":\"没有默认播放器\"}]", out.get(3));
    }

    @Test
    public void readsMetaDataByName() throws Exception {
        AppHarness app = start();
        // A known key returns its value, an unknown key returns a JSON null value, and a missing
        // name is reported under "message" instead of "value". All three answers come through the
        // same callback.
        app.run("AppNativeModule.getAppMetaValue {\"name\":\"MTA_CHANNEL\"}");
        app.run("AppNativeModule.getAppMetaValue {\"name\":\"OTHER\"}");
        app.run("AppNativeModule.getAppMetaValue {}");
        assertEquals("callback AppNativeModule.getAppMetaValue [{\"value\":\"official\"}]", out.get(0));
        assertEquals("callback AppNativeModule.getAppMetaValue [{\"value\":null}]", out.get(1));
        assertEquals("callback AppNativeModule.getAppMetaValue [{\"message\":\"no name passed\"}]", out.get(2));
    }

    @Test
    public void reportsNewScreenshotsOnlyUntilListeningIsRemoved() throws Exception {
        AppHarness app = start();
        // After listening starts and the wait passes, a new MediaStore image row dated now, in
        // seconds, followed by the screenshot command, must give an onShot event carrying a base64
        // image at out[1]. After removeSnoptListen, a second screenshot and a longer wait leave
        // out at three lines, which the test takes as no further report.
        app.run("AppNativeModule.setSnoptListen 100 100");
        app.run("wait 1000");
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.ImageColumns.DATA, "/sdcard/DCIM/Camera/IMG_1.jpg");
        photo.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        app.run("screenshot");
        app.run("wait 1000");
        assertTrue(out.get(1), out.get(1).startsWith("js RCTDeviceEventEmitter.emit [\"onShot\",{\"imageString\":\"\\/9j\\/"));
        app.run("AppNativeModule.removeSnoptListen");
        app.run("screenshot");
        app.run("wait 2000");
        assertEquals(3, out.size());
    }

    @Test
    public void opensNoMiniProgramWithoutWeChat() throws Exception {
        start().run("AppNativeModule.openMiniPro \"wx123\" \"gh_1\"");
        // Without WeChat, the last callback gets null as its first argument and false as its
        // second.
        assertEquals("callback AppNativeModule.openMiniPro [null,false]", out.get(out.size() - 1));
    }

    @Test
    public void checkBeforeFindsOnlyASavedKey() throws Exception {
        AppHarness app = start();
        // The preference file and key are the ones checkBefore reads. A stored key resolves the
        // promise with 1, and an absent key resolves it with null rather than 0.
        app.top().getSharedPreferences("preferencesNameCheckBefore", Context.MODE_PRIVATE).edit()
                .putString("k1", "k1").apply();
        app.run("AppNativeModule.checkBefore \"k1\"");
        app.run("AppNativeModule.checkBefore \"k2\"");
        assertEquals("promise AppNativeModule.checkBefore.resolve [1]", out.get(0));
        assertEquals("promise AppNativeModule.checkBefore.resolve [null]", out.get(1));
    }

    @Test
    public void getsTheMobileNumberTokenOnlyWhenTheDeviceHasANumber() throws Exception {
        AppHarness app = start();
        // The first call, made before the device has a line number, answers code 0. After
        // setLine1Number the same call answers code 1 and includes a YDToken field, which is
        // checked on the raw line rather than parsed.
        app.run("AppNativeModule.getMobileNumber {\"BUSINESS_ID\":\"b1\",\"option\":\"{}\"}");
        app.run("device phone setLine1Number \"13800138000\"");
        app.run("AppNativeModule.getMobileNumber {\"BUSINESS_ID\":\"b1\",\"option\":\"{}\"}");
        assertEquals("callback AppNativeModule.getMobileNumber [{\"code\":0}]", out.get(0));
        assertTrue(out.get(1), out.get(1).matches(".*\"code\":1.*") && out.get(1).contains("YDToken"));
    }

    @Test
    public void showsANotificationWithTheGivenTitleAndText() throws Exception {
        AppHarness app = start();
        app.run("AppNativeModule.showNotification \"Hello\" \"World\"");
        // The first posted notification must carry the two string arguments as its title and text.
        Notification notification = shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Hello", shadowOf(notification).getContentTitle());
        assertEquals("World", shadowOf(notification).getContentText());
    }
}
