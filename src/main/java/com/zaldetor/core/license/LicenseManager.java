/*
 * Loads a license from an encoded string, parses its XML into a LicenseBean kept in a static
 * field, and ends the JVM when the license has no expiry date or has expired. setLicenseBean calls
 * decodeLicense, reads the XML with external entities resolved to empty input, copies the known
 * child elements into the bean and then calls check. encodeLicense produces the form that
 * decodeLicense reverses, and main prints one such string. check needs setLicenseBean to have run
 * first.
 */
package com.zaldetor.core.license;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.util.Base64;

/**
 * license管理类
 */
public class LicenseManager {
	/**
	 * Shared by every caller and replaced by a fresh bean on each setLicenseBean call, so a reload
	 * drops all earlier values.
	 */
	private static LicenseBean licenseBean ;
	public static void check(){
		Date expireDate = licenseBean.getExpireDate();
		Date currentDate = new Date(); //当前时间
		if(expireDate==null){
			System.out.println("license错误!系统退出...");
			System.exit(0);
		}else if(expireDate.compareTo(currentDate)<=0){
			System.out.println("系统已到有效期.自动退出...");
			System.exit(0);
		}
	}
	/**
	 * 读入和验证license 
	 * @param license 编码后的license内容
	 * @throws DocumentException 
	 * @throws ParseException 
	 */
	public static void setLicenseBean(String license) throws DocumentException, ParseException{
		try {
			licenseBean = new LicenseBean();
			String s = decodeLicense(license);
			SAXReader saxReader = new SAXReader();
			//不解析外部实体
			saxReader.setEntityResolver(new EntityResolver() {
				// Every external DTD or entity reference resolves to empty input, so parsing never
				// reads outside files or URLs.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc =saxReader.read(new ByteArrayInputStream(s.getBytes()));
			Element root = doc.getRootElement();
			// Only direct children of the root are read; unknown element names are ignored and a
			// repeated name overwrites the earlier value.
			for(Iterator it=root.elementIterator();it.hasNext();){
				Element elm = (Element)it.next();
				String name=elm.getName();
				String value = elm.getText();
				if (name.equals("appName"))
					licenseBean.setAppName(value);
				else if(name.equals("macAddress"))
					licenseBean.setMacAddress(value);
				else if(name.equals("version"))
					licenseBean.setVersion(value);
				else if(name.equals("copyright"))
					licenseBean.setCopyright(value);
				else if(name.equals("expireDate")){
				    // An unparseable date throws ParseException out of the method, because only
				    // IOException is caught below.
				    SimpleDateFormat fm= new SimpleDateFormat("yyyy-MM-dd");
					Date expireDate = fm.parse(value);
					licenseBean.setExpireDate(expireDate);
				}
			}
			System.out.println("license:\n\tappName:"+licenseBean.getAppName()
					+"\n\tmacAddress:"+licenseBean.getMacAddress()
					+"\n\tversion:"+licenseBean.getVersion()
					+"\n\tcopyright:"+licenseBean.getCopyright()
					+"\n\texpireDate:"+licenseBean.getExpireDate());
			check();
		} catch (IOException e) {
			// After an IOException only a message is printed; check is not called and the field
			// holds the empty bean created above.
			System.out.println("license错误!系统退出...");
		}
	}
	
	public static String encodeLicense(String licenseXml) throws UnsupportedEncodingException{
		// The XML header is added here, so the argument must be just the root element.
		String xmlHead = "<?xml version=\"1.0\" encoding=\"GBK\"?>"; 
		String s = xmlHead;
		s+=licenseXml;
		// The MIME encoder splits output into CRLF-terminated lines; after reversal they read LF
		// CR, which the MIME decoder skips.
		String license = Base64.getMimeEncoder().encodeToString(s.getBytes("UTF-8"));
		StringBuffer stringBuffer = new  StringBuffer(license); 
		license = stringBuffer.reverse().toString();
		// The last two Base64 characters, now first after reversal, are dropped and the fixed
		// 16-character prefix is put in front.
		return "IvERson3LeONArd7"+license.substring(2);
	}
	public static String decodeLicense(String licenseBase64) throws IOException{
		// Drops the 16-character prefix added by encodeLicense, then reverses the rest back into
		// Base64 order.
		String s = licenseBase64.substring(16);
		StringBuffer stringBuffer = new  StringBuffer(s); 
		String s1 = stringBuffer.reverse().toString();
		// Stands in for the two trailing characters that encodeLicense removed before decoding.
		s1+="==";
		byte[] bytearr = Base64.getMimeDecoder().decode(s1);
		return new String(bytearr,"utf-8");
	}
	
	/**
	 * Prints the encoded form of a sample license XML, for writing a license file.
	 */
	public static void main(String[] args) throws IOException{
		String licenseBase64 = encodeLicense("<license><appName>Acme系统</appName><copyright>Acme copyright reserve</copyright><version>2.3.0</version><expireDate>2014-06-30</expireDate><macAddress>8E-00-00-00-8E-8E</macAddress></license>");
		System.out.println(licenseBase64);
	}
}
