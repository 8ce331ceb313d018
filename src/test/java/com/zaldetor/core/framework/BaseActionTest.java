/*
 * Drives BaseAction through Struts' ServletActionContext with Spring mock requests and responses.
 * setUp installs an ActionContext first, because the request and response setters store into the
 * current context, and then places a CommonUserBean in the session. The tests cover JSON rendering
 * and message JSON, grid query conditions built from request parameters, attachment lists kept in
 * the session, and file download.
 */
package com.zaldetor.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.zaldetor.core.common.bean.CommonUserBean;
import com.zaldetor.core.common.bean.QueryConditions;
import com.zaldetor.core.common.storage.IAttachment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.struts2.ServletActionContext;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** BaseAction through Struts' ServletActionContext with mock request and response. */
public class BaseActionTest {

    /**
     * A minimal IAttachment; getInstance lets BaseAction create fresh instances when it rebuilds a
     * list from the session.
     */
    public static class Attachment implements IAttachment {
        String id, fileName, filePath;
        Long fileSize;
        Boolean deleFlag;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getFileName() { return fileName; }
        public void setFileName(String fileName) { this.fileName = fileName; }
        public String getFilePath() { return filePath; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public Long getFileSize() { return fileSize; }
        public void setFileSize(Long fileSize) { this.fileSize = fileSize; }
        public Boolean getDeleFlag() { return deleFlag; }
        public void setDeleFlag(Boolean deleFlag) { this.deleFlag = deleFlag; }
        public String getPrettySize() { return fileSize + " B"; }
        public IAttachment getInstance() { return new Attachment(); }
    }

    public static class Pojo {
        public String getName() { return "n"; }
        public int getAge() { return 3; }
    }

    /**
     * An empty subclass, so BaseAction's methods can be called directly.
     */
    static class TestAction extends BaseAction {
    }

    private final TestAction action = new TestAction();
    private MockHttpServletRequest request;
    private MockHttpServletResponse response;

    @Before
    public void setUp() {
        // Must come before the ServletActionContext setters, which write into the current
        // ActionContext.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        request = new MockHttpServletRequest();
        response = new MockHttpServletResponse();
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(response);
        // getGridConditions takes the user id from this session attribute.
        CommonUserBean user = new CommonUserBean();
        user.setId("u1");
        request.getSession().setAttribute("commonUserBean", user);
    }

    @Test
    public void jsonAndMessages() throws Exception {
        // A null object renders as an empty JSON object.
        assertEquals("{}", action.getJsonString(null));
        // The include list keeps only "name", so "age" is left out.
        String json = action.getJsonString(new Pojo(), null, new String[] { "name" }, null, false);
        assertEquals("{\"name\":\"n\"}", json);
        // With the final flag true, a one-element list is written as that single object; excluding
        // "class" and "name" leaves only "age".
        assertEquals("{\"age\":3}", action.getJsonString(Arrays.asList(new Pojo()), null, null,
                new String[] { "class", "name" }, true));
        // A null message and a null description both become empty strings.
        assertEquals("{\"success\":false,\"code\":2,\"msg\":\"\",\"msgdesc\":\"d\"}",
                action.parseMsgJson(false, 2, null, "d"));
        // Quotes and newlines in the message are escaped in the JSON.
        assertEquals("{\"success\":true,\"code\":0,\"msg\":\"a \\\"b\\\"\\n\",\"msgdesc\":\"\"}",
                action.parseMsgJson(true, 0, "a \"b\"\n", null));
        action.write(response, "{\"a\":1}");
        assertEquals("{\"a\":1}", response.getContentAsString());
        // UTF-8 bytes misread as ISO-8859-1 are decoded back to the original text.
        assertEquals("中文", action.decodeUrlPara(new String("中文".getBytes("UTF-8"), "ISO-8859-1")));
    }

    @Test
    public void gridConditionsFromTheRequest() throws Exception {
        // A parameter named after an alias field becomes a LIKE condition, sidx and sord set the
        // ordering, and page and rows set paging.
        request.addParameter("u.name", "li");
        request.addParameter("sidx", "u.id");
        request.addParameter("sord", "desc");
        request.addParameter("page", "2");
        request.addParameter("rows", "5");
        QueryConditions c = action.getGridConditions();
        assertEquals("u1", c.getUserId());
        assertEquals(2, c.getPageIndex());
        assertEquals(5, c.getPageSize());
        c.setMainQl("from U u");
        // Conditions start from "where 1=1" so that each one can be appended with "and"; the value
        // stays a bound parameter.
        String hql = c.toSqlString().trim();
        assertEquals("from U u where 1=1 and u.name LIKE ? order by u.id desc", hql);
        c.setRowCount(7);
        c.setPageCount(2);
        // totalpages, currpage and totalrecords come from pageCount, pageIndex and rowCount.
        assertEquals("{\"success\":true,\"totalpages\":2,\"currpage\":2,\"totalrecords\":7,\"data\":[]}",
                action.getGridJsonString(new ArrayList<Object>(), c));
    }

    @Test
    public void attachmentsInTheSessionAndDownload() throws Exception {
        Attachment a = new Attachment();
        a.setFileName("a.txt");
        a.setFilePath("/tmp/a.txt");
        a.setFileSize(4L);
        a.setId("1");
        // The list is stored in the session under the caller's key.
        action.putAttachmentList(new ArrayList<IAttachment>(Arrays.asList(a)), "k");
        // Entries are rebuilt as instances of the given class, and a null deleFlag comes back as
        // FALSE.
        List<IAttachment> back = action.getAttachmentList(Attachment.class, "k");
        assertEquals(1, back.size());
        assertEquals("/tmp/a.txt", back.get(0).getFilePath());
        assertEquals(Boolean.FALSE, back.get(0).getDeleFlag());
        // Re-initialising the key empties its list.
        action.initAttachmentEnv("k");
        assertTrue(action.getAttachmentList(Attachment.class, "k").isEmpty());

        // The test sets the User-Agent header before download is called.
        request.addHeader("User-Agent", "Mozilla");
        action.download(new ByteArrayInputStream("data".getBytes()), "r.txt");
        assertEquals("data", response.getContentAsString());
        // The file name is quoted in the attachment disposition.
        assertEquals("attachment; filename=\"r.txt\"", response.getHeader("Content-Disposition"));
        assertTrue(response.getContentType().startsWith("application/octet-stream"));
    }
}
