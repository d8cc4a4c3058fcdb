/*
 * Exercises the card recognition manager, a singleton shared by every test. Tests drive it through
 * "dalravex.cardrec.RecCardManager.<method>" commands and, for rules no command reaches, through
 * direct calls. A scan reporting to DataCallBack opens CaptureActivity with its own buttons and
 * callbacks. With a view set and the ViewEvent name, the view sits in the capture screen and
 * pause, continue, flash and photo are driven by manager calls. Because the manager keeps its
 * state between tests, setUp clears its view before each start.
 */
package dalravex.cardrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvirex.pht.example.AppHarness;
import com.melvirex.pht.example.AppSandbox;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.CardInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** RecCardManager's scans through the app's start, then the rules they rest on. */
public class RecCardManagerTest extends AppSandbox {
    /**
     * Prefix for manager commands. SCAN starts an ID card scan that reports to DataCallBack.
     */
    private static final String M = "dalravex.cardrec.RecCardManager.";
    private static final String SCAN = M + "recognize \"DataCallBack\" \"DALRAVEXCardTypeIDCARD\"";
    /**
     * The printed gallery pick intent that both the screen's button and openPhoto must send.
     */
    private static final String PICK = "intent content://media/external/images/media#Intent;action=android.intent.action.PICK;end";
    private final RecCardManager manager = RecCardManager.getInstance();
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        // Resets the singleton's view so no view set by an earlier test carries over into this
        // one.
        manager.setView(null);
        app = start();
    }

    /**
     * Clears out, runs each line in order and returns a copy of just the lines they produced, so
     * later clearing of out leaves it unchanged.
     */
    private List<String> run(String... lines) throws Exception {
        out.clear();
        for (String line : lines) {
            app.run(line);
        }
        return new ArrayList<>(out);
    }

    @Test
    public void scanScreenWithItsButtons() throws Exception {
        run(SCAN);
        assertTrue(app.top() instanceof CaptureActivity);
        // The tap points hit the capture screen's buttons. The first sets the class-level
        // ViewfinderView.bLight flag, and the second sends the gallery pick intent. Back then
        // cancels with SCAN_CANCEL.
        run("tap screen 120 60");
        assertTrue(ViewfinderView.bLight);
        assertEquals(List.of(PICK), run("tap screen 120 235"));
        assertEquals(List.of("DataCallBack.onRecCanceled [\"SCAN_CANCEL\"]"), run("back"));
    }

    @Test
    public void timeOutReportsTheLastFrame() throws Exception {
        // With a 3000 ms time-out, nothing arrives by 2900 ms and onRecFailed comes by 3000 ms,
        // describing a bitmap built from the last preview frame. The frame buffer is 640 × 480 × 3
        // / 2 = 460800 bytes, one 640×480 frame in a 4:2:0 YUV layout.
        manager.setTimeOut(3000);
        run(SCAN);
        ((CaptureActivity) app.top()).onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        assertEquals(List.of(), run("wait 2900"));
        assertTrue(run("wait 100").toString().startsWith("[DataCallBack.onRecFailed [\"SCAN_FAILED\",\"Bitmap "));
    }

    @Test
    public void noBackCamera() throws Exception {
        // With no camera info registered, the scan answers only onCameraDenied.
        ShadowCamera.clearCameraInfo();
        assertEquals(List.of("DataCallBack.onCameraDenied []"), run(SCAN));
    }

    @Test
    public void customViewTakesTheControls() throws Exception {
        View view = new View(app.top());
        manager.setView(view);
        // With a view set, this DRCARD scan places the view in the capture screen's window. Pause
        // and continue each send one refresh event. After setFlash true, a frame gives
        // onLightChange 0 and then IMAGE_NO_ERROR with orientation 3.
        run(M + "recognize \"ViewEvent\" \"DALRAVEXCardTypeDRCARD\"");
        CaptureActivity screen = (CaptureActivity) app.top();
        assertSame(screen.getWindow().getDecorView(), view.getRootView());
        assertEquals(List.of("ViewEvent.refreshScanViewByRecoPause []"), run(M + "pauseRecognizeWithStopStream true"));
        assertEquals(List.of("ViewEvent.refreshScanViewByRecoContinue []"), run(M + "continueRecognizeWithSide"));
        run(M + "setFlash true");
        assertTrue(ViewfinderView.bLight);
        out.clear();
        screen.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        assertEquals(List.of("ViewEvent.onLightChange [0]", "ViewEvent.imageOnErrorWithOrientation [\"IMAGE_NO_ERROR\",3]"), out);
        assertEquals(List.of(PICK), run(M + "openPhoto"));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[64]));
        out.clear();
        // onActivityResult is called with request code 1006 and the picked URI. The 64 zero bytes
        // give two completion events, both carrying null. After stopRecognize, back sends onBack
        // rather than a cancel.
        screen.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(List.of("ViewEvent.onRecoCompleted [null]", "ViewEvent.onRecoCompletedCommon [null]"), out);
        run(M + "stopRecognize");
        assertEquals(List.of("ViewEvent.onBack []"), run("back"));
    }

    @Test
    public void photoRecognitionFails() throws Exception {
        String png = "src/main/res/drawable/splash.png";
        // The engine is first set up with a null argument. recPhoto, and recPhotoAsync with an
        // "Activity" argument, both fail with a description of the 160x160 bitmap. recPhotoAsync
        // without that argument sends nothing until initEngine runs as a command, after which it
        // fails the same way.
        EngineManager.getInstance().initEngine(null);
        assertEquals(List.of("PhotoCallBack.onPhotoRecFailed [\"Bitmap 160x160\"]"),
                run(M + "recPhoto \"PhotoCallBack\" \"" + png + "\" \"DALRAVEXCardTypeIDCARD\""));
        assertEquals(List.of("PhotoCallBack.onPhotoRecFailed [\"Bitmap 160x160\"]"),
                run(M + "recPhotoAsync \"PhotoCallBack\" \"" + png + "\" \"DALRAVEXCardTypeIDCARD\" \"Activity\""));
        assertEquals(List.of(), run(M + "recPhotoAsync \"PhotoCallBack\" \"" + png + "\" \"DALRAVEXCardTypeIDCARD\""));
        assertEquals(List.of("PhotoCallBack.onPhotoRecFailed [\"Bitmap 160x160\"]"),
                run("dalravex.engine.EngineManager.initEngine", M + "recPhotoAsync \"PhotoCallBack\" \"" + png + "\" \"DALRAVEXCardTypeIDCARD\""));
    }

    @Test
    public void marginIsClamped() {
        // Margins are held to 1 to 20: 0 becomes 1 and 35 becomes 20. The last call sets 10 again,
        // since the singleton keeps the margin for later tests.
        manager.setScanMode(RecCardManager.scanMode.IMAGEMODE_LOW, 0);
        assertEquals(1, manager.getMargin());
        manager.setScanMode(RecCardManager.scanMode.IMAGEMODE_LOW, 35);
        assertEquals(20, manager.getMargin());
        manager.setScanMode(RecCardManager.scanMode.IMAGEMODE_LOW, 10);
    }

    @Test
    public void eachOutcomeIsDispatchedOnceThenReset() throws Exception {
        run(M + "recognize \"DataCallBack\" \"DALRAVEXCardTypeVECARD\"");
        out.clear();
        // After a result and SCAN_SUCCESS are set, the first nativeOnDetected sends both the
        // VECARD-specific result and the general CardInfo. The second call sends nothing, and back
        // afterwards sends no cancel.
        manager.setResult(new CardInfo());
        manager.setStatus(Status.SCAN_SUCCESS);
        manager.nativeOnDetected();
        manager.nativeOnDetected();
        assertEquals(2, out.size());
        assertTrue(out.get(0).startsWith("DataCallBack.onRecParticularSuccess [\"SCAN_SUCCESS\",\"dalravex.exocrengine.EXVECardResult@"));
        assertTrue(out.get(1).startsWith("DataCallBack.onRecSuccess [\"SCAN_SUCCESS\",\"dalravex.exocrengine.CardInfo@"));
        assertEquals(List.of(), run("back"));
    }

    @Test
    public void oneErrorPerFrameByPriority() throws Exception {
        manager.setView(new View(app.top()));
        run(M + "recognize \"ViewEvent\" \"DALRAVEXCardTypeIDCARD\"");
        out.clear();
        // Each call sends a single error event with its last argument as the orientation. The
        // three flag sets, in order, choose IMAGE_POINT_ERROR, IMAGE_REFLECTIVE_ERROR and
        // IMAGE_AREA_ERROR.
        manager.imageOnError(true, true, false, true, true, 1);
        manager.imageOnError(true, true, false, false, false, 2);
        manager.imageOnError(true, false, true, true, false, 3);
        assertEquals(List.of("ViewEvent.imageOnErrorWithOrientation [\"IMAGE_POINT_ERROR\",1]",
                "ViewEvent.imageOnErrorWithOrientation [\"IMAGE_REFLECTIVE_ERROR\",2]",
                "ViewEvent.imageOnErrorWithOrientation [\"IMAGE_AREA_ERROR\",3]"), out);
        run("back");
    }

    @Test
    public void callbackScanLeavesCustomModeOff() throws Exception {
        View view = new View(app.top());
        manager.setView(view);
        // A view is set, but this scan reports to DataCallBack. The view stays unattached,
        // getActivity returns null, and openPhoto and setFlash produce nothing.
        run(SCAN);
        assertNull(view.getParent());
        assertNull(manager.getActivity());
        assertEquals(List.of(), run(M + "openPhoto", M + "setFlash true"));
        assertEquals(List.of("DataCallBack.onRecCanceled [\"SCAN_CANCEL\"]"), run("back"));
    }
}
