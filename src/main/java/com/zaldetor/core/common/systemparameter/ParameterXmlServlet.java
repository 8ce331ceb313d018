/*
 * Loads name/value pairs from an XML file into the shared SysParameter map when the servlet is
 * initialised, then publishes that map as the servlet-context attribute "sysParaMap" and adds
 * runtime entries for the disk path and context path. initParaConfig chooses the file, init parses
 * it, and a GET or POST with a "reload" parameter runs both again.
 */
package com.zaldetor.core.common.systemparameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 自动加载XML格式的系统参数
 * 使用说明：
 * 1.在web.xml中增加以下定义
 * <servlet>
 * 		<servlet-name>ParameterXmlServlet</servlet-name>
 * 		<servlet-class>com.zaldetor.core.common.systemparameter.ParameterXmlServlet</servlet-class>
 * 		<load-on-startup>1</load-on-startup>
 *  </servlet>
 * 2.以上措施会自动将配置文件应用中的WEB-INF下的SysParameters.xml转载入配置参数进程序(config参数也可以用加载参数指定配置文件)
 * 3.在.jsp中用 ${sysParaMap.参数名} 方式读取具体的参数信息
 * 3.1 以上参数中，还包含了"运行参数"
 * 		3.1.1 runpara_diskPath: 应用服务的文件目录，如"C:/Tomcat/apache-tomcat-5.5.8/webapps/CommonWeb/"
 * 		3.1.2 runpara_deployName:应用服务的名称，如"/CommonWeb"
 *
 */
public class ParameterXmlServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = -6226085473286441432L;
	protected static Log log=LogFactory.getLog(ParameterXmlServlet.class);

	protected String config="";
	/**
	 * Resets config to the default before reading the "config" init parameter, so on every call a
	 * present init parameter wins and an absent one falls back to the default.
	 */
	protected void initParaConfig() throws ServletException{
		config="/WEB-INF/SysParameters.xml";
		String _tpara=this.getServletConfig().getInitParameter("config");
		if(_tpara!=null)
		{
			this.config=_tpara;
			if(log.isDebugEnabled()) log.debug("传入参数config="+this.config);
		}
		else {
			if(log.isDebugEnabled()) log.debug("应用默认参数config="+this.config);
		}
	}

	@Override
	public void init() throws ServletException {
		super.init();

		if(log.isDebugEnabled()) log.debug("启动时自动载入系统参数(XML格式的)!");
		// 初始化配置参数config
		this.initParaConfig();

		try {
			String xmlFilePath=getServletContext().getRealPath(this.config);
			log.info("得到系统参数XML文件路径:"+xmlFilePath);
			File f=new File(xmlFilePath);	// 系统参数的XML文件

			// Opening and at once closing the file makes a missing or unreadable file fail here
			// with an IOException before parsing starts.
			BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			reader.close();

			SAXReader _reader = new SAXReader();
			// 不解析外部实体
			_reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			_reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			_reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = _reader.read(f);
			Element root = doc.getRootElement();
			// Expects two levels below the root: each child of the root is a group, and each child
			// of a group is one parameter whose "name" and "value" attributes become a map entry.
			// Deeper nesting and element text are ignored, a later duplicate name overwrites an
			// earlier one, and a missing attribute is stored as null.
			Iterator it = root.elementIterator();
			while(it.hasNext()) {
				Element groupElm = (Element)it.next();
				Iterator itIn = groupElm.elementIterator();
				while(itIn.hasNext()) {
					Element element = (Element)itIn.next();
					SysParameter.put(element.attributeValue("name"), element.attributeValue("value"));
				}
			}

			// 系统参数：系统全局map
			getServletContext().setAttribute("sysParaMap", SysParameter.paraMap);

			// 系统参数: 应用的磁盘路径和应用服务名
			String diskPath=getServletContext().getRealPath("/");
			log.info("设置web根目录对应的磁盘路径runpara_diskPath:"+diskPath);
			// The context attribute holds this same map object, so entries put after setAttribute
			// are still visible through sysParaMap.
			SysParameter.put("runpara_diskPath", diskPath);
			String basePath=getServletContext().getContextPath();
			log.info("设置web根目录名称runpara_baseUrl:"+basePath);
			SysParameter.put("runpara_deployName", basePath);

		} catch (Exception e) {
			// A failure is only logged, so the servlet still starts and the map keeps whatever
			// entries were put before it.
			log.error("初始化系统参数失败!", e);
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// 初始化配置参数config
		this.initParaConfig();

		// Any request carrying reload, whatever its value, re-runs init. The map is never cleared,
		// so a name removed from the file keeps its old value, and no response body is written.
		String reload=request.getParameter("reload");
		if(reload!=null)
		{
			this.init();
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.doGet(request, response);
	}


}
