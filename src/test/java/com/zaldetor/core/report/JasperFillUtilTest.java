/*
 * Exercises JasperFillUtil on a small two-column report built in memory from JRXML. One test
 * compiles the report to a .jasper file in a temp folder and fills it twice into a mock request's
 * session. It checks that the prints build up in the session list, that clearJasperPrint removes
 * the list, and that a missing report file raises JRRuntimeException. The other test hides one
 * column in the design and checks that the remaining element takes over its width in each band,
 * including when the report has no summary band.
 */
package com.zaldetor.core.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRTextField;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/** A report filled into the session's print list, cleared, and columns hidden. */
public class JasperFillUtilTest {

    /**
     * Holds the compiled .jasper file and serves as the servlet context's root, against which the
     * /t.jasper path is resolved.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Rows for the bean data source: the report fields a and b are read through these getters,
     * which each return a fixed string.
     */
    public static class Row {
        public String getA() { return "a"; }
        public String getB() { return "b"; }
    }

    /**
     * Builds one band holding two 100-wide elements keyed a and b, at x 0 and x 100. Detail bands
     * get text fields bound to $F{a} and $F{b}, and other bands get static texts. The format
     * pattern leaves out its first < and last >, which the concatenation adds around each element.
     */
    private static String band(String tag, boolean fields) {
        String el = fields ? "textField><reportElement key=\"%s\" x=\"%d\" y=\"0\" width=\"100\" height=\"20\"/>"
                + "<textFieldExpression><![CDATA[$F{%s}]]></textFieldExpression></textField"
                : "staticText><reportElement key=\"%s\" x=\"%d\" y=\"0\" width=\"100\" height=\"20\"/><text><![CDATA[%s]]></text></staticText";
        return "<" + tag + "><band height=\"20\"><" + String.format(el, "a", 0, "a") + "><" + String.format(el, "b", 100, "b")
                + "></band></" + tag + ">";
    }

    /**
     * columnWidth 200 equals the two 100-wide columns together, which is the width the surviving
     * column is expected to reach. The page is A4 in points, with zero margins.
     */
    private static final String JRXML = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
            + " name=\"t\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"200\" leftMargin=\"0\" rightMargin=\"0\""
            + " topMargin=\"0\" bottomMargin=\"0\"><field name=\"a\" class=\"java.lang.String\"/>"
            + "<field name=\"b\" class=\"java.lang.String\"/>" + band("columnHeader", false) + band("detail", true)
            + band("columnFooter", false) + band("summary", false) + "</jasperReport>";

    /**
     * Each call parses a fresh design, so changes made to it in one test never reach another.
     */
    private static JasperDesign design() throws Exception {
        return JRXmlLoader.load(new ByteArrayInputStream(JRXML.getBytes("UTF-8")));
    }

    @Test
    public void fillsIntoTheSessionAndClears() throws Exception {
        // The compiled file name matches the /t.jasper path passed below, which is resolved
        // against the context root.
        JasperCompileManager.compileReportToFile(design(), new File(dir.getRoot(), "t.jasper").getPath());
        MockHttpServletRequest request = new MockHttpServletRequest();
        MockServletContext context = new MockServletContext("file:" + dir.getRoot().getAbsolutePath());
        JasperFillUtil.setJasperPrintList(request, context, "/t.jasper", Arrays.asList(new Row(), new Row()),
                new HashMap<String, Object>());
        // A second fill, with one row, adds to the session list instead of replacing it, hence the
        // size of 2 below.
        JasperFillUtil.setJasperPrintList(request, context, "/t.jasper", Arrays.asList(new Row()),
                new HashMap<String, Object>());
        // Read straight from the session by key, so the test depends on the exact attribute name
        // JasperFillUtil stores under.
        List<?> prints = (List<?>) request.getSession().getAttribute("net.sf.jasperreports.j2ee.jasper_print_list");
        assertEquals(2, prints.size());
        assertTrue(((JasperPrint) prints.get(0)).getPages().size() > 0);
        JasperFillUtil.clearJasperPrint(request);
        assertNull(request.getSession().getAttribute("net.sf.jasperreports.j2ee.jasper_print_list"));
        try {
            // No /none.jasper exists under the context root. The fill must raise
            // JRRuntimeException, and reaching the next line fails the test.
            JasperFillUtil.setJasperPrintList(request, context, "/none.jasper", Arrays.asList(), new HashMap<String, Object>());
            throw new AssertionError("a missing report must fail");
        } catch (net.sf.jasperreports.engine.JRRuntimeException expected) {
        }
    }

    @Test
    public void hiddenColumnsGiveTheirWidthToTheOthers() throws Exception {
        JasperDesign design = design();
        // The key list ends with a comma, so an empty entry after the last key must do no harm.
        JasperFillUtil.hideReportColumn(design, "b,");
        JRElement[] header = design.getColumnHeader().getElements();
        assertEquals(1, header.length);
        assertEquals("a", header[0].getKey());
        // Column a started 100 wide. With b hidden it also takes b's 100, which gives the full 200
        // column width.
        assertEquals(200, header[0].getWidth());
        JRElement[] detail = design.getDetailSection().getBands()[0].getElements();
        assertEquals(1, detail.length);
        // The remaining detail text field still points at field a, so hiding removed b's element
        // rather than shifting the expressions.
        assertEquals("$F{a}", ((JRTextField) detail[0]).getExpression().getText());
        assertEquals(1, design.getSummary().getElements().length);

        // The same report with its summary band cut out of the XML, to check that hiding copes
        // with a report that has no summary.
        JasperDesign noSummary = JRXmlLoader.load(new ByteArrayInputStream(
                JRXML.replace(band("summary", false), "").getBytes("UTF-8")));
        JasperFillUtil.hideReportColumn(noSummary, "b");
        assertNull(noSummary.getSummary());
        // The column footer is still trimmed to one element when the summary is absent.
        assertEquals(1, noSummary.getColumnFooter().getElements().length);
    }
}
