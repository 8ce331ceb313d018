/*
 * Exercises the storage layer over a temporary folder and an in-process fake FTP server. Storage
 * settings come from the static SysParameter map, so setUp rewrites them before each test and
 * clears the size and type limits that other tests set. FileServiceImpl saves, loads, checks and
 * removes files relative to a PathObject, which is either a local base directory or an FTP address
 * with port, directory and login. AttachmentServiceImpl first stages an upload in the temp
 * directory, then moves it under the store address, and UploadFilesServlet parses multipart
 * requests and keeps the resulting file list in the HTTP session.
 */
package com.zaldetor.core.common.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldetor.core.common.systemparameter.SysParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.command.CommandHandler;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Paths, file names, FileServiceImpl over local files and FTP, attachments and uploads. */
public class StorageTest {

    /**
     * A fresh folder for each test, so files from one test never reach another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private String root;

    @Before
    public void setUp() {
        root = dir.getRoot().getAbsolutePath();
        // SysParameter is global state, so every value the services read is reset here, and the
        // local store and temp directories sit inside the temporary folder.
        SysParameter.put("store_mode", "local");
        SysParameter.put("store_address", root + "/store");
        SysParameter.put("store_homeDir", "");
        SysParameter.put("store_tempDir", root + "/tmp");
        // Later tests set a zero size limit and a forbidden type, which would otherwise break
        // uploads in the tests that follow.
        SysParameter.paraMap.remove("store_maxSize");
        SysParameter.paraMap.remove("store_forbitType");
    }

    /**
     * Closes the stream after reading, since the services hand out open streams.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream s = in) {
            return new String(s.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void paths() throws Exception {
        // Backslashes become forward slashes and a trailing slash is added, so "/data\\root" plus
        // "a\\b" gives "/data/root/a/b/".
        PathObject local = new PathObject("/data\\root", "a\\b");
        assertEquals("/data/root/a/b/", local.getFullpath());
        // For a remote path the full path is only the directory with leading and trailing slashes;
        // host and port are left out.
        PathObject remote = new PathObject("ftp://host", "21", "docs", "u", "p");
        assertEquals("/docs/", remote.getFullpath());
        assertEquals("ftp", PathObject.addressType("ftp://host/docs/a.txt"));
        assertEquals("", PathObject.addressType("/local/a.txt"));
        // A Windows drive letter is not taken for a scheme, so the path counts as local.
        assertEquals("", PathObject.addressType("C:\\store\\a.txt"));
        // Generated sequence names keep the extension of the given name.
        assertTrue(local.parseSequFileName("x.doc").endsWith(".doc"));
    }

    @Test
    public void localFileService() throws Exception {
        FileService service = new FileServiceImpl();
        PathObject path = new PathObject(root, "files");
        // The "sub" directory does not exist yet, so saving must create it.
        assertTrue(service.saveFile(path, "sub", "a.txt", "hello".getBytes()));
        assertTrue(service.fileExist(path, "sub", "a.txt"));
        assertEquals("hello", read(service.loadFile(path, "sub", "a.txt")));
        assertArrayEquals("hello".getBytes(), service.loadFileToArrayByte(path, "sub", "a.txt"));
        try (OutputStream out = service.getSaveOutStream(path, "b.txt")) {
            out.write("stream".getBytes());
        }
        assertEquals("stream", new String(service.loadFileToArrayByte(path, "b.txt")));
        // This overload removes by absolute path, with the other two arguments null.
        assertTrue(service.removeFile(root + "/files/b.txt", null, null));
        assertFalse(new File(root, "files/b.txt").exists());
        PathObject[] copies = { new PathObject(root, "c1"), new PathObject(root, "c2") };
        assertEquals(2, service.saveFile(copies, "c.txt", new ByteArrayInputStream("c".getBytes())));
        assertEquals(2, service.saveFile(copies, "s", "d.txt", new ByteArrayInputStream("d".getBytes())));
        assertEquals("c", read(service.loadFile(copies[1], "c.txt")));
        assertEquals("d", read(service.loadFile(copies[1], "s", "d.txt")));
    }

    @Test
    public void ftpFileService() throws Exception {
        // Port 0 lets the server pick a free port, which getServerControlPort reports after start.
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(0);
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/home"));
        ftp.setFileSystem(fs);
        // The account's home is "/home", but the absolute "/docs/" path makes files land under
        // "/docs".
        ftp.addUserAccount(new UserAccount("oa", "pw", "/home"));
        ftp.start();
        try {
            PathObject path = new PathObject("ftp://127.0.0.1", String.valueOf(ftp.getServerControlPort()), "docs", "oa", "pw");
            FileService service = new FileServiceImpl();
            // Neither "docs" nor "2024" exists on the fake file system, so the service creates
            // both directories.
            assertTrue(service.saveFile(path, "2024", "r.txt", "remote".getBytes()));
            assertTrue(fs.exists("/docs/2024/r.txt"));
            assertTrue(service.fileExist(path, "2024", "r.txt"));
            assertEquals("remote", new String(service.loadFileToArrayByte(path, "2024", "r.txt")));
            assertTrue(service.saveFile(path, "s.txt", new ByteArrayInputStream("s".getBytes())));
            assertEquals("s", read(service.loadFile(path, "s.txt")));
            assertTrue(service.removeFile(path, "s.txt"));
            assertFalse(fs.exists("/docs/s.txt"));
            // Removing a file that is already gone returns false instead of throwing.
            assertFalse(service.removeFile(path, "s.txt"));
            PathObject refused = new PathObject("127.0.0.1", String.valueOf(ftp.getServerControlPort()), "docs", "oa", "bad");
            try {
                service.loadFile(refused, "r.txt");
                throw new AssertionError("a refused login must fail");
            } catch (Exception expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("530"));
            }

            // Switches AttachmentServiceImpl to FTP; the home dir "oa" becomes the first path
            // segment, so attachments land under "/oa/att/".
            SysParameter.put("store_mode", "ftp");
            SysParameter.put("store_address", "ftp://127.0.0.1");
            SysParameter.put("store_port", String.valueOf(ftp.getServerControlPort()));
            SysParameter.put("store_homeDir", "oa");
            SysParameter.put("store_user", "oa");
            SysParameter.put("store_passw", "pw");
            AttachmentServiceImpl attachments = new AttachmentServiceImpl("att");
            String saved = attachments.saveAttachment(attachments.uploadToTmpDir(new ByteArrayInputStream("d".getBytes()), "d.doc"));
            assertTrue(fs.exists("/oa/att/" + saved));
            // Deletion takes the path relative to the home dir, that is "att/" plus the saved
            // name.
            assertTrue(attachments.deleteAttachment("att/" + saved));
            assertFalse(fs.exists("/oa/att/" + saved));
            // Replies 150, reads all the data, then answers 552, so the upload only fails on the
            // final reply.
            ftp.setCommandHandler("STOR", new CommandHandler() { // the transfer is refused when it ends
                public void handleCommand(Command command, Session session) {
                    session.sendReply(150, "open");
                    session.openDataConnection();
                    session.readData();
                    session.closeDataConnection();
                    session.sendReply(552, "quota exceeded");
                }
            });
            // Both the byte-array and the stream overloads must read the final reply and report
            // false, even though every byte was sent.
            assertFalse(service.saveFile(path, "q.txt", "q".getBytes()));
            assertFalse(service.saveFile(path, "q.txt", new ByteArrayInputStream("q".getBytes())));
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void attachmentsUploadSaveLoadDelete() throws Exception {
        AttachmentServiceImpl service = new AttachmentServiceImpl("att");
        // The staged file sits under store_tempDir plus "/uploadtmp/" and keeps the ".doc"
        // extension of the original name.
        String tmp = service.uploadToTmpDir(new ByteArrayInputStream("doc".getBytes()), "report.doc");
        assertTrue(tmp.startsWith(root + "/tmp/uploadtmp/") && tmp.endsWith(".doc"));
        // The returned name is relative to the "att" business directory, and the staged file is
        // moved rather than copied.
        String saved = service.saveAttachment(tmp);
        assertFalse(new File(tmp).exists());
        assertTrue(new File(root + "/store/att/" + saved).exists());
        assertEquals("doc", read(service.loadAttachment(saved)));
        assertTrue(service.deleteAttachment("att/" + saved));
        assertFalse(new File(root + "/store/att/" + saved).exists());

        // A plain file named "blocked" means no directory can be created beneath it, so storing
        // must fail.
        new File(root, "blocked").createNewFile();
        SysParameter.put("store_address", root + "/blocked/store");
        try {
            // The failed save must surface as an exception carrying the service's fixed message,
            // not as a returned name.
            service.uploadSaveAttachment(new ByteArrayInputStream("x".getBytes()), "x.doc", "att");
            throw new AssertionError("a file that could not be stored must not be reported as saved");
        } catch (Exception expected) {
            assertEquals("附件保存到业务位置错误.", expected.getMessage());
        }
    }

    /**
     * Builds a multipart body by hand with one file part in the UPLOADFILES field; the content
     * bytes are copied raw between the header and the closing boundary, so binary data reaches the
     * servlet unchanged.
     */
    private MockHttpServletRequest multipart(String fileName, byte[] content) throws Exception {
        String b = "XyZb";
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
        request.setContentType("multipart/form-data; boundary=" + b);
        byte[] head = ("--" + b + "\r\nContent-Disposition: form-data; name=\"UPLOADFILES\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
        byte[] tail = ("\r\n--" + b + "--\r\n").getBytes("UTF-8");
        byte[] body = new byte[head.length + content.length + tail.length];
        System.arraycopy(head, 0, body, 0, head.length);
        System.arraycopy(content, 0, body, head.length, content.length);
        System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
        request.setContent(body);
        return request;
    }

    @Test
    public void uploadServletLimitsTypesAndFlagsDeletes() throws Exception {
        // The temp directory is created up front, so the servlet writes its staged files into an
        // existing directory.
        new File(root, "tmp").mkdirs();
        UploadFilesServlet servlet = new UploadFilesServlet();
        MockHttpServletRequest ok = multipart("a.txt", "text".getBytes());
        MockHttpServletResponse okResponse = new MockHttpServletResponse();
        servlet.service(ok, okResponse);
        assertEquals("{\"success\":true,\"code\":0,\"msg\":\"多附件上传文件完成.\"}", okResponse.getContentAsString());
        // The servlet keeps an UploadBean in the session under "mulUploadBean", with one map per
        // file holding the name and staged path.
        UploadBean bean = (UploadBean) ok.getSession().getAttribute("mulUploadBean");
        Map<String, Object> file = bean.getUploadfileLst().get(0);
        assertEquals("a.txt", file.get("fileName"));
        assertEquals("text", new String(Files.readAllBytes(new File((String) file.get("filePath")).toPath())));

        // Although the name ends in ".txt", the exedllfilter parameter makes the servlet inspect
        // the content, and these leading bytes get code 1.
        MockHttpServletRequest exe = multipart("a.txt", "MZ\u0090\0".getBytes("ISO-8859-1"));
        exe.addParameter("exedllfilter", "true");
        MockHttpServletResponse exeResponse = new MockHttpServletResponse();
        servlet.service(exe, exeResponse);
        assertTrue(exeResponse.getContentAsString(), exeResponse.getContentAsString().startsWith("{\"success\":false,\"code\":1,"));

        SysParameter.put("store_forbitType", ".bat");
        MockHttpServletResponse forbidden = new MockHttpServletResponse();
        servlet.service(multipart("run.bat", "x".getBytes()), forbidden);
        assertTrue(forbidden.getContentAsString().contains("run.bat-此附件为限制的文件类型"));
        // The forbidden-type check ignores case, so ".Bat" matches the configured ".bat".
        MockHttpServletResponse forbiddenUpper = new MockHttpServletResponse();
        servlet.service(multipart("RUN.Bat", "x".getBytes()), forbiddenUpper);
        assertTrue(forbiddenUpper.getContentAsString().contains("RUN.Bat-此附件为限制的文件类型"));

        // With no temp directory configured the upload must still succeed; user.home points into
        // the temporary folder meanwhile so that any files written there stay contained.
        SysParameter.paraMap.remove("store_tempDir");
        String home = System.getProperty("user.home");
        System.setProperty("user.home", root);
        try {
            MockHttpServletResponse noTempDir = new MockHttpServletResponse();
            servlet.service(multipart("a.txt", "text".getBytes()), noTempDir);
            assertTrue(noTempDir.getContentAsString(), noTempDir.getContentAsString().startsWith("{\"success\":true"));
        } finally {
            // user.home is a JVM-wide property, so it is restored even if the assertion fails.
            System.setProperty("user.home", home);
        }

        // A limit of 0 rejects even a one-byte file with code 10.
        SysParameter.put("store_maxSize", "0");
        MockHttpServletResponse tooBig = new MockHttpServletResponse();
        servlet.service(multipart("b.txt", "x".getBytes()), tooBig);
        assertTrue(tooBig.getContentAsString().startsWith("{\"success\":false,\"code\":10,"));

        // The delete request finds the file by this id, so the test sets it on the session map.
        file.put("id", "f1");
        MockHttpServletRequest delete = new MockHttpServletRequest();
        // Sharing the upload's session is what lets the delete find the stored UploadBean.
        delete.setSession(ok.getSession());
        delete.addParameter("deleFileId", "f1");
        MockHttpServletResponse deleted = new MockHttpServletResponse();
        servlet.service(delete, deleted);
        // Deleting only sets deleFlag on the entry; the entry stays in the list.
        assertEquals(Boolean.TRUE, file.get("deleFlag"));
        assertTrue(deleted.getContentAsString().startsWith("{\"success\":true"));
    }
}
