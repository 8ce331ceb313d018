/*
 * A WPS save broadcast is recorded in the app's unsaved-document map, and DocFileUploader, called
 * through the Cordova bridge, posts that document to the server and drops the entry. The close
 * broadcast sent right after the save must leave the entry in place.
 */
package com.zaldetor.android.common.receiver;

import static com.zaldetor.shenrioa.AppTestSupport.app;
import static com.zaldetor.shenrioa.AppTestSupport.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaldetor.shenrioa.AppTestSupport.MainPage;
import com.zaldetor.shenrioa.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A document saved in WPS is kept for DocFileUploader, which uploads it; closing only logs. */
@RunWith(RobolectricTestRunner.class)
public class WpsReceiversTest {

    @Rule
    public final MainPage mainPage = new MainPage();

    @Test
    public void savedDocumentIsUploadedByDocFileUploader() throws Exception {
        MainActivity main = mainPage.open();
        CordovaWebView page = mainPage.page;

        File doc = new File(main.getCacheDir(), "公文.doc");
        Files.write(doc.toPath(), "正文内容".getBytes("UTF-8"));
        // ThirdPackage doc_J9_42 splits into jsessionid J9 and document id 42, the map key read
        // below.
        app().sendBroadcast(new Intent("cn.wps.moffice.file.save").setPackage(app().getPackageName())
                .putExtra("ThirdPackage", "doc_J9_42").putExtra("SavePath", doc.getPath()));
        app().sendBroadcast(new Intent("cn.wps.moffice.file.close").setPackage(app().getPackageName())
                .putExtra("CloseFile", doc.getPath()));
        // Both broadcasts stay queued until the main looper idles, which runs the save receiver
        // and then the close receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> saved = app().getUnsaveDocMap().get("42");
        assertEquals("J9", saved.get("jsessionid"));
        assertEquals(doc.getPath(), saved.get("savePath"));

        // The arguments are a callback id and a JSON array holding the document id used as the map
        // key.
        mainPage.bridge.exec("DocFileUploader", "uploadFile", "up1", "[\"42\"]");
        String done = callback(page, "up1", "\"status\":100");
        assertTrue(done, done.endsWith(",true);"));
        // The jsessionid from the save broadcast travels as a path parameter and the document id
        // as docId.
        assertEquals("POST /document/mobile/documentDowokAction.shtml;jsessionid=J9?method=saveDocContent&docId=42",
                mainPage.server.await("saveDocContent"));
        // The last recorded body belongs to the upload; it must carry a docContent part with the
        // file's text.
        String body = new String(mainPage.server.bodies.get(mainPage.server.bodies.size() - 1), "UTF-8");
        assertTrue(body, body.contains("name=\"docContent\"") && body.contains("正文内容"));
        assertFalse(app().getUnsaveDocMap().containsKey("42"));

        // With the entry removed, a second upload of the same id reports status 101.
        mainPage.bridge.exec("DocFileUploader", "uploadFile", "up2", "[\"42\"]");
        callback(page, "up2", "\"status\":101");
    }
}
