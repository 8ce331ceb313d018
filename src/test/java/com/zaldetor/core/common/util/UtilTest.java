/*
 * Checks the static helpers of the util package by feeding them small inputs and comparing exact
 * outputs or round trips. CommonUtil and BeanUtil copy bean properties to and from maps and share
 * one Base64 encoding for byte arrays. XmlUtil converts maps and map lists to GBK-declared XML and
 * back, and it can merge two documents and split them again. ChineseFormatUtil renders money,
 * numbers and dates in Chinese, and StreamToSoapTran compresses and Base64-encodes text and
 * streams, also chunk by chunk.
 */
package com.zaldetor.core.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** CommonUtil, BeanUtil, XmlUtil, ChineseFormatUtil, StreamToSoapTran. */
public class UtilTest {

    /**
     * A sample bean with a preset name and byte array, while age and id start null.
     */
    public static class Bean {
        private String name = "li";
        private Integer age;
        private byte[] data = { 1, 2, 3 };
        private Long id;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
        public byte[] getData() { return data; }
        public void setData(byte[] data) { this.data = data; }
        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
    }

    @Test
    public void commonAndBeanUtil() throws Exception {
        // A blank string, zero and an empty collection all count as empty, but an empty int array
        // does not.
        assertTrue(CommonUtil.empty(" ") && CommonUtil.empty(0) && CommonUtil.empty(new ArrayList<Object>()));
        assertFalse(CommonUtil.empty("a") || CommonUtil.empty(new int[0]));
        // Blank tokens are dropped, so " a , ,b " by "," gives exactly "a " and "b".
        assertArrayEquals(new String[] { "a ", "b" }, CommonUtil.split(" a , ,b ", ","));
        // A null input yields an empty array, not null.
        assertEquals(0, CommonUtil.split(null, ",").length);
        assertEquals("a,b", CommonUtil.removeLastToken("a,b,"));

        Map<String, Object> map = new HashMap<String, Object>();
        // Properties that are null are left out of the map entirely, and the byte array is stored
        // as an encoded string.
        CommonUtil.copyProperties(map, new Bean());
        assertEquals("li", map.get("name"));
        assertFalse(map.containsKey("age"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, CommonUtil.decryptToByteArr((String) map.get("data")));
        Bean bean = new Bean();
        map.put("name", "wang");
        map.remove("data");
        BeanUtil.copyProperties(bean, map);
        assertEquals("wang", bean.getName());

        // 100 bytes encode to 136 Base64 characters, so the first MIME line break follows
        // character 76.
        byte[] big = new byte[100];
        String encoded = BeanUtil.encryptFromByteArr(big);
        assertTrue("MIME lines of 76", encoded.contains("\r\n") && encoded.indexOf('\r') == 76);
        assertArrayEquals(big, CommonUtil.decryptToByteArr(encoded));
        // CommonUtil and BeanUtil produce the same encoding, so either can decode the other's
        // output.
        assertEquals(CommonUtil.encryptFromByteArr(big), encoded);
        assertArrayEquals(big, BeanUtil.decryptToByteArr(encoded));
    }

    @Test
    public void xmlRoundTripsMergeAndSplit() throws Exception {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("ID", "1");
        row.put("NAME", "张三");
        // The document declares GBK encoding, and the Chinese value must survive the round trip.
        String xml = XmlUtil.mapListToXML(new ArrayList<Map>(Arrays.asList((Map) row)));
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?>"));
        List<Map> back = XmlUtil.xmlToMapList(xml);
        assertEquals(row, back.get(0));
        assertEquals(row, XmlUtil.xmlToMap(XmlUtil.mapToXml(row)));

        String sub = XmlUtil.mapListToXML(new ArrayList<Map>(Arrays.asList((Map) row)));
        // Merging two documents and splitting the result gives them back in order.
        String[] split = XmlUtil.xmlSplit(XmlUtil.xmlMerge(xml, sub));
        assertEquals(row, XmlUtil.xmlToMap(split[0]));
        assertEquals(row, XmlUtil.xmlToMap(split[1]));
        // Splitting a document that was never merged leaves the second element null.
        assertNull(XmlUtil.xmlSplit(xml)[1]);
        // With an empty list only the field metadata is written; the Long id property becomes
        // field "Id" with type "i8".
        String meta = XmlUtil.pojoListToMetaXml(new ArrayList<Object>(), new Bean());
        assertTrue(meta, meta.contains("<FIELD attrname=\"Id\" fieldtype=\"i8\"/>"));
    }

    @Test
    public void chineseFormats() throws Exception {
        // Commas are ignored: 1001000.93 reads as one million, then a zero for the empty
        // ten-thousands, one thousand, nine jiao and three fen.
        assertEquals("壹佰万零壹仟元玖角叁分", ChineseFormatUtil.moneyToChinese("1,001,000.93"));
        // With false every digit is rendered on its own, without place units.
        assertEquals("二三〇〇〇〇〇〇一", ChineseFormatUtil.inteterToChinese(230000001, false));
        assertEquals("二〇一四年六月三十日",
                ChineseFormatUtil.dateToChinese(new SimpleDateFormat("yyyy-MM-dd").parse("2014-06-30")));
        // A zero hour becomes "〇点", and the five minutes are written without a leading zero.
        assertEquals("二〇一四年六月三十日 〇点五分〇秒",
                ChineseFormatUtil.dateTimeToChinese(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2014-06-30 00:05:00")));
        // Zero still yields a yuan unit rather than an empty string.
        assertEquals("零元", ChineseFormatUtil.moneyToChinese("0"));
        // The marker before each braced number picks its style: "㈠" gives Chinese digits for 2006,
        // and "⑴" gives full-width digits for 10.
        assertEquals("二〇〇六年１０月", ChineseFormatUtil.numberToChinese("㈠{2006}年⑴{10}月"));
    }

    /**
     * MIME-decodes the Base64 and then inflates zlib data, so what it accepts must be
     * zlib-deflated bytes in MIME Base64.
     */
    private static String inflate(String base64) throws Exception {
        return new String(new java.util.zip.InflaterInputStream(new ByteArrayInputStream(
                java.util.Base64.getMimeDecoder().decode(base64))).readAllBytes());
    }

    @Test
    public void soapStreams() throws Exception {
        StreamToSoapTran tran = new StreamToSoapTran();
        String text = "报文内容 repeated repeated repeated repeated";
        // Passing null for the length reference is allowed.
        assertEquals(text, new String(tran.strUnBASE64ToByte(tran.strZipToBase64(text), null)));
        String zipped = tran.StreamZipToBase64(new ByteArrayInputStream(text.getBytes()), 9);
        assertEquals(text, inflate(zipped));
        assertEquals(text, tran.strUnZip(zipped));
        // The reference is filled with the decoded byte count.
        RefParaValue len = new RefParaValue();
        assertEquals(text, new String(tran.strUnBASE64ToByte(tran.StreamToBase64(new ByteArrayInputStream(text.getBytes())), len)));
        assertEquals(text.getBytes().length, len.getIntValue());
        assertTrue(StreamToSoapTran.isBase64Str(tran.strZipToBase64("abc")));
        // Chinese characters are outside the Base64 alphabet, so the check fails.
        assertFalse(StreamToSoapTran.isBase64Str("不是"));

        // The reference carries the next read position between calls: four bytes per chunk give
        // chunks at 0, 4 and 8, the last holding only two bytes, and the following call returns
        // null.
        RefParaValue offset = new RefParaValue();
        byte[] data = "0123456789".getBytes();
        StringBuilder read = new StringBuilder();
        // Each call gets a fresh stream and reads from the offset, and every chunk is deflated on
        // its own.
        for (String chunk; (chunk = tran.StreamFixZipToBase64(new ByteArrayInputStream(data), 9,
                (int) offset.getLongValue(), 4, offset)) != null;) {
            read.append(inflate(chunk));
        }
        assertEquals("0123456789", read.toString());
    }
}
