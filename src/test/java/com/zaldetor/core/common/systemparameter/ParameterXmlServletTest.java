/*
 * Checks that ParameterXmlServlet fills the static SysParameter map from WEB-INF/SysParameters.xml
 * when it starts. The mock servlet context is rooted in a temporary folder, so the servlet reads
 * the file written by the test. After start the map also holds the context path and is published
 * as a context attribute. Changing the file has effect only once a request asks for a reload.
 */
package com.zaldetor.core.common.systemparameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/** SysParameters.xml loaded at start and reloaded on request. */
public class ParameterXmlServletTest {

    /**
     * Serves as the web application root, holding WEB-INF/SysParameters.xml.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Params nested inside a group element are read by name and value; only store_address varies
     * between the two writes.
     */
    private void write(String value) throws Exception {
        Files.write(new File(dir.getRoot(), "WEB-INF/SysParameters.xml").toPath(), ("<params><group>"
                + "<param name=\"store_address\" value=\"" + value + "\"/><param name=\"p2\" value=\"v2\"/>"
                + "</group></params>").getBytes("UTF-8"));
    }

    @Test
    public void loadsAndReloads() throws Exception {
        dir.newFolder("WEB-INF");
        write("/data/one");
        // The "file:" prefix makes the mock context resolve resource paths against the temporary
        // folder.
        MockServletContext context = new MockServletContext("file:" + dir.getRoot().getAbsolutePath());
        context.setContextPath("/oa");
        ParameterXmlServlet servlet = new ParameterXmlServlet();
        servlet.init(new MockServletConfig(context));
        assertEquals("/data/one", SysParameter.get("store_address"));
        assertEquals("v2", SysParameter.get("p2"));
        // Besides the XML values, init stores the context path under runpara_deployName.
        assertEquals("/oa", SysParameter.get("runpara_deployName"));
        // The context attribute is the same map instance, not a copy, so later reloads show
        // through it.
        assertSame(SysParameter.paraMap, context.getAttribute("sysParaMap"));

        write("/data/two");
        // A request without the reload parameter leaves the loaded values untouched.
        servlet.doGet(new MockHttpServletRequest(), new MockHttpServletResponse());
        assertEquals("/data/one", SysParameter.get("store_address"));
        MockHttpServletRequest reload = new MockHttpServletRequest();
        // An empty value is enough; the parameter only has to be present for the file to be read
        // again.
        reload.addParameter("reload", "");
        servlet.doPost(reload, new MockHttpServletResponse());
        assertEquals("/data/two", SysParameter.get("store_address"));
    }
}
