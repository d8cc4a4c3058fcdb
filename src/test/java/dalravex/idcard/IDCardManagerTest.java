/*
 * Covers the ID card manager, a singleton driven by "dalravex.idcard.IDCardManager.<method>"
 * commands. recognizeWithSide opens CaptureActivity with a side flag, false for the back, and
 * reports to a named callback; with a view set and the ViewEvent name, control passes to ViewEvent
 * events instead. A second call within a second is ignored, which is why setUp and some tests
 * sleep a second before scanning. Margin, frame colour and scan-line rules are checked directly.
 */
package dalravex.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.melvirex.pht.example.AppHarness;
import com.melvirex.pht.example.AppSandbox;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.EXIDCardResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** IDCardManager's scans through the app's start, then the rules they rest on. */
public class IDCardManagerTest extends AppSandbox {
    private static final String M = "dalravex.idcard.IDCardManager.";
    private static final String PICK = "intent content://media/external/images/media#Intent;action=android.intent.action.PICK;end";
    private final IDCardManager manager = IDCardManager.getInstance();
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        manager.setView(null);
        // The pause keeps the previous test's recognize call from causing this test's first call
        // to be dropped by the one-second rule.
        Thread.sleep(1000); // past the last test's call
        app = start();
    }

    private List<String> run(String... lines) throws Exception {
        out.clear();
        for (String line : lines) {
            app.run(line);
        }
        return new ArrayList<>(out);
    }

    @Test
    public void scanScreenForTheBack() throws Exception {
        // false becomes B.isFont=false in the printed intent. The taps then hit the gallery
        // button, which sends the pick intent, and the back button, which cancels with code 1.
        assertEquals(List.of("intent #Intent;component=com.melvirex.pht/dalravex.idcard.CaptureActivity;B.isFont=false;end"),
                run(M + "recognizeWithSide \"IDCallBack\" false"));
        assertEquals(List.of(PICK), run("tap screen 272 422"));
        assertEquals(List.of("IDCallBack.onRecCanceled [1]"), run("tap screen 48 48"));
    }

    @Test
    public void timeOutFails() throws Exception {
        // With a 3000 ms time-out, nothing arrives by 2900 ms. By 3000 ms comes onRecFailed with
        // code -2 and a null image.
        manager.setTimeOut(3000);
        run(M + "recognizeWithSide \"IDCallBack\" true");
        assertEquals(List.of(), run("wait 2900"));
        assertEquals(List.of("IDCallBack.onRecFailed [-2,null]"), run("wait 100"));
    }

    @Test
    public void noBackCamera() throws Exception {
        ShadowCamera.clearCameraInfo();
        assertEquals(List.of("IDCallBack.onCameraDenied []"), run(M + "recognizeWithSide \"IDCallBack\" true"));
    }

    @Test
    public void customViewTakesTheControls() throws Exception {
        View view = new View(app.top());
        manager.setView(view);
        manager.setTimeOut(3000);
        // In view mode the time-out sends onTimeOut instead of a failure. Pause, continue with
        // side false and openPhoto each send one line, the picked result gives onCardDetected with
        // null, and stopRecognize, setFlash and back together give only onBack.
        run(M + "recognizeWithSide \"ViewEvent\" true");
        CaptureActivity screen = (CaptureActivity) app.top();
        assertSame(screen.getWindow().getDecorView(), view.getRootView());
        assertEquals(List.of("ViewEvent.onTimeOut []"), run("wait 3000"));
        assertEquals(List.of("ViewEvent.onPauseRecognize []"), run(M + "pauseRecognizeWithStopStream true"));
        assertEquals(List.of("ViewEvent.refreshScanViewByRecoContnueWithSide [false]"), run(M + "continueRecognizeWithSide false"));
        assertEquals(List.of(PICK), run(M + "openPhoto"));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[64]));
        out.clear();
        screen.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(List.of("ViewEvent.onCardDetected [null]"), out);
        assertEquals(List.of("ViewEvent.onBack []"), run(M + "stopRecognize", M + "setFlash true", "back"));
    }

    @Test
    public void photoRecognitionFails() throws Exception {
        // Same flow as the card recognition test, except that here the path comes before the
        // callback name.
        String png = M + "recPhoto \"src/main/res/drawable/splash.png\" \"PhotoCallBack\"";
        String failed = "PhotoCallBack.onPhotoRecFailed [\"Bitmap 160x160\"]";
        EngineManager.getInstance().initEngine(null);
        assertEquals(List.of(failed), run(png));
        String async = png.replace("recPhoto ", "recPhotoAsync ");
        assertEquals(List.of(failed), run(async + " \"Activity\""));
        assertEquals(List.of(), run(async));
        assertEquals(List.of(failed), run("dalravex.engine.EngineManager.initEngine", async));
    }

    @Test
    public void marginIsClampedAndFrameOpaque() {
        // Mode 2 with margin 0 becomes 1 and 25 becomes 20, and 10 is set again for later tests.
        // The colour 0x1a6cc7, given without alpha, comes back as 0xff1a6cc7, so the frame is
        // drawn opaque.
        manager.setScanMode(2, 0);
        assertEquals(1, manager.getMargin());
        manager.setScanMode(2, 25);
        assertEquals(20, manager.getMargin());
        manager.setScanMode(2, 10);
        manager.setScanFrameColor(0x1a6cc7);
        assertEquals(0xff1a6cc7, manager.getScanFrameColor());
    }

    @Test
    public void secondCallWithinASecondIsDropped() throws Exception {
        String scan = M + "recognizeWithSide \"IDCallBack\" true";
        List<String> opened = List.of("intent #Intent;component=com.melvirex.pht/dalravex.idcard.CaptureActivity;B.isFont=true;end");
        // Two calls in a row open one screen. After a 1000 ms pause, the same call opens it again.
        assertEquals(opened, run(scan, scan));
        Thread.sleep(1000);
        assertEquals(opened, run(scan));
    }

    @Test
    public void eachOutcomeIsDispatchedOnceThenReset() throws Exception {
        run(M + "recognizeWithSide \"IDCallBack\" true");
        EXIDCardResult result = new EXIDCardResult();
        result.stdCardIm = Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888);
        // A result holding an 8x5 image and no status yields, on the first onCardDectected,
        // onRecFailed with code -1 and the image's description. The second call sends nothing, and
        // back then sends no cancel.
        manager.setResult(result);
        out.clear();
        manager.onCardDectected();
        manager.onCardDectected();
        assertEquals(List.of("IDCallBack.onRecFailed [-1,\"Bitmap 8x5\"]"), out);
        assertEquals(List.of(), run("back"));
    }

    @Test
    public void eachModeRefusesTheOthersCalls() throws Exception {
        manager.setView(new View(app.top()));
        // With a view set, setScanLine leaves isHasScanLine false and a scan to IDCallBack sends
        // nothing. With the view cleared and the one-second rule waited out, a ViewEvent scan,
        // openPhoto and setFlash also send nothing.
        manager.setScanLine(app.top().getResources(), android.R.drawable.ic_menu_camera);
        assertFalse(manager.isHasScanLine());
        assertEquals(List.of(), run(M + "recognizeWithSide \"IDCallBack\" true"));
        manager.setView(null);
        Thread.sleep(1000);
        assertEquals(List.of(), run(M + "recognizeWithSide \"ViewEvent\" true", M + "openPhoto", M + "setFlash true"));
    }
}
