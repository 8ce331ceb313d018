/*
 * Loads module security definitions from an XML file into the shared static
 * SystemStateBean.securityMap. It does this once when the servlet starts, and again on any GET or
 * POST that carries a reload parameter. initParaConfig must run before each load, because it
 * resets config to the default path and then applies the servlet's config init parameter when one
 * is given.
 */
package com.zaldetor.core.common.security.listener;

import com.zaldetor.core.common.bean.SystemStateBean;
import com.zaldetor.core.common.security.SecurityModule;
import com.zaldetor.core.common.security.SecurityModuleUtil;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentException;

public class SecurityModuleServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = 6955731770133531007L;
	protected final LoggerUtil log = LoggerUtil.getLogger(getClass());

    protected String config = "";
	
    /**
     * 初始化读取webApp里的参数config
     * @throws ServletException
     */
	protected void initParaConfig() throws ServletException{
		// 设置默认参数config
		this.config = "/WEB-INF/SecurityRight.xml";
		// 检查是否传置参数config
        String value = this.getServletConfig().getInitParameter("config");
        if (value != null) {
        	this.config = value;
        	if (log.isDebugEnabled())
        		log.debug("传入参数config="+this.config);
        } else {
        	if (log.isDebugEnabled())
        		log.debug("应用默认参数config="+this.config);
        }
	}
	
    /**
     * 启动时，将模块定义资源载入context.
     */
    @Override
    public void init() throws ServletException {
    	super.init();
    	
    	if (log.isDebugEnabled())
    		log.debug("启动时,将模块定义资源载入context!");
    	
        // 初始化读取webApp里的参数config
    	initParaConfig();
    	
    	try{
            // getRealPath maps the web-app relative path, such as the default one under WEB-INF,
            // to a filesystem path the XML parser can open.
            String xmlFilePath = this.getServletContext().getRealPath(this.config);

    		Map<String, SecurityModule> securityMap = new SecurityModuleUtil().fetchSecurityMap(xmlFilePath);

            // The map is replaced only after parsing succeeds; on a DocumentException the
            // previously loaded map stays in place.
            SystemStateBean.securityMap = securityMap;
    	}catch (DocumentException e) {
    		log.error("启动时,将模块定义资源载入context出错异常", e);
		}

    }
	
	@Override
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException 
	{
        // 初始化读取webApp里的参数config
    	initParaConfig();
    	
    	// 带有reload参数时重新载入模块数据
		String reload = request.getParameter("reload");
		// Any value, even an empty one, triggers a reload, and the request gets no response body
		// either way.
		if (reload != null) {
			init();
		}
	}

	@Override
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException 
	{  
		doGet(request,response);
	}

}
