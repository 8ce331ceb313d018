package com.zaldetor.android.common.receiver;

import static com.zaldetor.shenrioa.AppTestSupport.app;
import static com.zaldetor.shenrioa.AppTestSupport.savePreference;
import static com.zaldetor.shenrioa.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaldetor.TestHttpServer;
import com.zaldetor.shenrioa.MainActivity;
import com.zaldetor.shenrioa.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A10: a document saved in WPS is kept for DocFileUploader, which uploads it; closing only logs. */
@RunWith(RobolectricTestRunner.class)
public class WpsReceiversTest {

    @Test
    public void savedDocumentIsUploadedByDocFileUploader() throws Exception {
        try (TestHttpServer server = new TestHttpServer()) {
            savePreference("SERVERURL", server.url());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            CordovaWebView page = (CordovaWebView) main.findViewById(R.id.tutorialView);
            CordovaWebView bridge = (CordovaWebView) shadowOf(page).getJavascriptInterface("_cordovaNative");

            File doc = new File(main.getCacheDir(), "公文.doc");
            Files.write(doc.toPath(), "正文内容".getBytes("UTF-8"));
            app().sendBroadcast(new Intent("cn.wps.moffice.file.save").setPackage(app().getPackageName())
                    .putExtra("ThirdPackage", "doc_J9_42").putExtra("SavePath", doc.getPath()));
            app().sendBroadcast(new Intent("cn.wps.moffice.file.close").setPackage(app().getPackageName())
                    .putExtra("CloseFile", doc.getPath()));
            shadowOf(Looper.getMainLooper()).idle();
            Map<String, String> saved = app().getUnsaveDocMap().get("42");
            assertEquals("J9", saved.get("jsessionid"));
            assertEquals(doc.getPath(), saved.get("savePath"));

            bridge.exec("DocFileUploader", "uploadFile", "up1", "[\"42\"]");
            String done = waitFor(() -> {
                String url = shadowOf(page).getLastLoadedUrl();
                return url.contains("up1") && url.contains("\"status\":100") ? url : null;
            });
            assertTrue(done, done.endsWith(",true);"));
            assertEquals("POST /document/mobile/documentDowokAction.shtml;jsessionid=J9?method=saveDocContent&docId=42",
                    server.await("saveDocContent"));
            String body = new String(server.bodies.get(server.bodies.size() - 1), "UTF-8");
            assertTrue(body, body.contains("name=\"docContent\"") && body.contains("正文内容"));
            assertFalse(app().getUnsaveDocMap().containsKey("42"));

            bridge.exec("DocFileUploader", "uploadFile", "up2", "[\"42\"]");
            waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("up2") && shadowOf(page).getLastLoadedUrl().contains("\"status\":101"));
        }
    }
}
