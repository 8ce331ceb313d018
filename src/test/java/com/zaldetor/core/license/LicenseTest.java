/*
 * Checks that LicenseServlet stops the program when its licence file is missing or holds text that
 * is not a licence. The class also serves as the child program. runWith starts a new JVM on main
 * with the file path, and main initialises the servlet against a mock context rooted at the file's
 * folder. The parent then reads the child's combined output and exit code. A refused licence must
 * print the startup error and end the child before it prints its marker line.
 */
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
 * The licence check stays in force. Each check runs in a child JVM, since a refused licence
 * ends the JVM with System.exit.
 */
public class LicenseTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Child JVM: loads the licence file given through LicenseServlet, then says it still runs. */
    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        // The context's resource base is the file's parent folder and the config parameter names
        // the file relative to it, so the servlet reaches the file through the context.
        MockServletConfig config = new MockServletConfig(new MockServletContext("file:" + file.getParent()));
        config.addInitParameter("config", "/" + file.getName());
        new LicenseServlet().init(config);
        System.out.println("STILL RUNNING");
    }

    private String runWith(File file) throws Exception {
        // The child uses the same java binary and classpath as the running test, so it sees the
        // same classes. Stderr is merged into stdout so the error message is captured as well.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), LicenseTest.class.getName(), file.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // Exit status 0 is expected even when the licence is refused; if the status differs, the
        // child's output becomes the failure message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void missingOrWrongLicenceEndsTheProgram() throws Exception {
        // No file named license is ever created in the temp folder, which gives the missing-file
        // case.
        String missing = runWith(new File(dir.getRoot(), "license"));
        assertTrue(missing, missing.contains("启动时读取license信息出错"));
        assertFalse(missing.contains("STILL RUNNING"));

        File wrong = dir.newFile();
        // Writes text that is not a licence, which gives the malformed-file case.
        Files.write(wrong.toPath(), "IvERson3LeONArd7not a licence".getBytes("UTF-8"));
        String out = runWith(wrong);
        assertTrue(out, out.contains("启动时读取license信息出错"));
        assertFalse(out.contains("STILL RUNNING"));
    }
}
