/*
 * Servlet that reads the license file at startup and hands its contents to LicenseManager, ending
 * the JVM on any failure. initParaConfig picks the file path from the "config" init parameter or
 * defaults to /WEB-INF/license, init loads the file and calls setLicenseBean, and a GET or POST
 * with a reload parameter runs init again.
 */
package com.zaldetor.core.license;

import com.zaldetor.core.common.storage.FileUtil;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 启动时载入并校验license的servlet
 * 可以通过config来设置license文件路径,默认为/WEB-INF/license
 *
 */
public class LicenseServlet extends HttpServlet implements Servlet{
	private static final long serialVersionUID = 6955731770133531007L;
	
	protected final LoggerUtil log = LoggerUtil.getLogger(getClass());
	
	/**
	 * Path relative to the web application root; initParaConfig resets it before each use.
	 */
	protected String config = "";
	
	protected void initParaConfig() throws ServletException{
		//缺省
		config = "/WEB-INF/license";
		String value = getServletConfig().getInitParameter("config");
		if(value!=null){
			config = value;
			if(log.isDebugEnabled())
			    log.debug("传入参数config="+config);
		}else{
			//使用缺省参数配置
			if(log.isDebugEnabled())
			   log.debug("应用默认参数config="+config);
		}
	}

	public void init() throws ServletException {
		super.init();
		if(log.isDebugEnabled())
		  log.debug("启动时自动载入系统参数(XML格式的),存DB的参数另外载入!");
		initParaConfig();
		try {
			String licensePath = this.getServletContext().getRealPath(config);
			File f = new File(licensePath);
			String license = FileUtil.loadFileToString(f);
			LicenseManager.setLicenseBean(license);
		} catch (Exception e) {
			log.error("启动时读取license信息出错!",e);
			// System.exit ends the whole JVM, not only this web application, for any read, decode
			// or parse error.
			System.exit(0); //出错后退出系统
		}
	}
	//带reload参数时重新载入license
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
    	initParaConfig();
		String reload = request.getParameter("reload");
			if (reload!=null){
				// Reloading repeats all of init, so an invalid or expired license on reload also
				// exits; the response is left empty.
				this.init(); 
			}			
    }
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	this.doGet(request,response);
    }
   
}
