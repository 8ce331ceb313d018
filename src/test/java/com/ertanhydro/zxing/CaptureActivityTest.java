/*
 * Robolectric test of the scan flow. The page calls the BarcodeScanner plugin, which starts
 * CaptureActivity for a result. The test then feeds preview frames directly to onPreviewFrame and
 * returns the activity's result to the main activity. The page's callback is checked for status 1
 * with the decoded contents, and status 9 with an error message after the back key.
 */
package com.ertanhydro.zxing;

import static com.zaldetor.shenrioa.AppTestSupport.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldetor.shenrioa.AppTestSupport.MainPage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A camera frame holding a QR code is decoded, and BarcodeScanner hands it to the page. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CaptureActivityTest {

    /** An NV21 preview frame of the text as a QR code: luminance 0 for dark modules, 255 for light. */
    private static byte[] frame(String text, int size) throws Exception {
        // The writer returns a size×size matrix with the code scaled to fit.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // An NV21 frame is the size×size luminance plane followed by half as many chroma bytes.
        // The chroma bytes are left at 0 because the decoder reads only luminance.
        byte[] yuv = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // matrix.get takes column then row, while the array is stored row by row, hence
                // y*size + x.
                yuv[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return yuv;
    }

    private static Camera camera(int size) {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Setting the preview size makes getPreviewSize() in onPreviewFrame match the frame's
        // 240×240 layout.
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        return camera;
    }

    @Rule
    public final MainPage mainPage = new MainPage();

    @Before
    public void openMainPage() throws Exception {
        mainPage.open();
    }

    /** The page asks BarcodeScanner to scan; returns the capture screen it starts for a result. */
    private ShadowActivity.IntentForResult scan(String callbackId) {
        mainPage.bridge.exec("BarcodeScanner", "scan", callbackId, "[]");
        ShadowActivity.IntentForResult scan = shadowOf(mainPage.main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    @Test
    public void scannedCodeReachesThePage() throws Exception {
        ShadowActivity.IntentForResult scan = scan("scan1");
        // setup() runs create, start and resume.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = camera(240);
        // A frame of uniform luminance holds no code, so the activity catches the ReaderException
        // and stays open.
        capture.onPreviewFrame(new byte[240 * 240 * 3 / 2], camera);
        assertTrue("a blank frame is not a result", !capture.isFinishing());
        // The same camera is passed so its preview size still matches this frame.
        capture.onPreviewFrame(frame("DOC-2024-0042", 240), camera);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("DOC-2024-0042", result.getStringExtra("SCAN_RESULT"));

        // The capture result is handed back to the main activity as if the capture screen had
        // returned.
        shadowOf(mainPage.main).receiveResult(scan.intent, Activity.RESULT_OK, result);
        // Status 1 comes back with the decoded text under "contents".
        assertEquals("javascript:cordova.callbackFromNative(\"scan1\",1,{\"contents\":\"DOC-2024-0042\"},false);",
                callback(mainPage.page, "scan1", ""));
        // Releases the test camera.
        camera.release();
    }

    @Test
    public void backCancelsAndTheScanFails() throws Exception {
        ShadowActivity.IntentForResult scan = scan("scan2");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // Simulates the back key; the result code is checked next.
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        // A cancel comes back with no intent, and the page gets status 9 with an error message.
        shadowOf(mainPage.main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:cordova.callbackFromNative(\"scan2\",9,\"扫描出错\",false);", callback(mainPage.page, "scan2", ""));
    }
}
