package com.zaldetor.core.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * C10: the licence check stays in force. Each check runs in a child JVM, since a refused licence
 * ends the JVM with System.exit.
 */
public class LicenseTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Child JVM: loads the licence file given through LicenseServlet, then says it still runs. */
    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        MockServletConfig config = new MockServletConfig(new MockServletContext("file:" + file.getParent()));
        config.addInitParameter("config", "/" + file.getName());
        new LicenseServlet().init(config);
        System.out.println("STILL RUNNING");
    }

    private String runWith(String licence) throws Exception {
        File file = dir.newFile();
        Files.write(file.toPath(), licence.getBytes("UTF-8"));
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), LicenseTest.class.getName(), file.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void expiredLicenceEndsTheProgram() throws Exception {
        String expired = LicenseManager.encodeLicense("<license><appName>OA</appName><copyright>ccc</copyright>"
                + "<version>2.3.0</version><expireDate>2014-06-30</expireDate><macAddress>m</macAddress></license>");
        String out = runWith(expired);
        assertTrue(out, out.contains("系统已到有效期"));
        assertFalse(out.contains("STILL RUNNING"));
    }

    @Test
    public void malformedLicenceEndsTheProgram() throws Exception {
        String out = runWith("IvERson3LeONArd7not a licence");
        assertFalse(out, out.contains("STILL RUNNING"));
        String noDate = runWith(LicenseManager.encodeLicense("<license><appName>OA</appName></license>"));
        assertTrue(noDate, noDate.contains("license错误"));
        assertFalse(noDate.contains("STILL RUNNING"));
    }
}
