/*
 * Shared base for Struts2 actions that reaches the current request, response and session through
 * ServletActionContext, turns objects and status messages into JSON text, and writes JSON or file
 * downloads to the response. getGridConditions reads grid filters, sorting and paging from the
 * request into QueryConditions, and after the query the same conditions feed getGridJsonString to
 * build the paging envelope. Uploaded-file lists live in the session under "mulUploadBean" plus an
 * optional component key. putAttachmentList and getAttachmentList convert between IAttachment
 * beans and those maps, and initAttachmentEnv drops the entry.
 */
package com.zaldetor.core.framework;

import com.opensymphony.xwork2.ActionSupport;
import com.zaldetor.core.common.bean.CommonUserBean;
import com.zaldetor.core.common.bean.QueryBean;
import com.zaldetor.core.common.bean.QueryConditions;
import com.zaldetor.core.common.exceptionadapter.ServiceException;
import com.zaldetor.core.common.storage.IAttachment;
import com.zaldetor.core.common.storage.UploadBean;
import com.zaldetor.core.common.util.CommonUtil;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import flexjson.JSONSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

/**
 * Action 基类<br/>
 *
 */
public abstract class BaseAction extends ActionSupport {

	private static final long serialVersionUID = 8309498233813697057L;
	/**
	 * Action返回成功操作
	 */
	public static final String DONE = "done";
	// 日志
	protected final LoggerUtil log = LoggerUtil.getLogger(getClass());
	/**
	 * Turns the string's characters back into ISO-8859-1 bytes and decodes those bytes as UTF-8,
	 * so a value whose UTF-8 bytes were read as Latin-1 comes back as the intended text; both
	 * charsets are required on every JVM, so the catch branch only wraps the checked exception.
	 */
	public String decodeUrlPara(String para) throws ServiceException{
		try {
			para = new String(para.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.log.error("为中文URL参数解码失败,传入的参数为:" + para, e);
			throw new ServiceException(e,"为中文URL参数解码失败,传入的参数为:" + para);
		}
		return para;
	}
	/**
	 * 将java对象转换为json字符串
	 * 
	 * @param obj
	 *            java对象
	 * @return
	 * @throws ServiceException
	 */
	public String getJsonString(Object obj) throws ServiceException {
		return getJsonString(obj, null, null, null, false);
	}

	/**
	 * 将java对象转化为json字符串,应用使用flexjson来实现
	 * 
	 * @param obj
	 *            需要转换的java对象
	 * @param rootNames
	 *            需要include的根字段
	 * @param includeFields
	 *            需要include的位置字段,用在一些propertyEditor的时候，否则深层级的字段会不显示
	 * @param excludeFields
	 *            需要过滤掉的字段
	 * @param escape
	 *            是否需要去掉字符串开头和结尾处的[]
	 * @return
	 * @throws ServiceException
	 */
	public String getJsonString(Object obj, String[] rootNames,
			String[] includeFields, String[] excludeFields, boolean escape)
			throws ServiceException {
		String json= null;
		// A null object short-circuits to "{}" and never reaches the serializer, so obj is never
		// null in the catch branch below.
		if(obj==null){
			json="{}";
			return json;
		}
		JSONSerializer serializer = new flexjson.JSONSerializer();
		
		try {
			// rootNames and includeFields both go to include, but only includeFields also triggers
			// the exclude-everything wildcard when no excludeFields are given.
			if (rootNames != null && rootNames.length > 0) {
				serializer.include(rootNames);
			}
			if (includeFields != null && includeFields.length > 0) {
				serializer.include(includeFields);
			}
			if (excludeFields != null && excludeFields.length > 0) {
				serializer.exclude(excludeFields);
			} else if (includeFields != null && includeFields.length > 0) {
				// 只指定了包含字段时，排除其余所有字段
				serializer.exclude(new String[] { "*" });
			}
			json = serializer.serialize(obj);

			// One leading "[" and one trailing "]" are removed independently, so a one-element
			// list [{"a":1}] becomes {"a":1}, while a longer list becomes a comma-separated
			// fragment rather than a JSON document.
			if (escape) {
				if (json.startsWith("[")) {
					json = json.substring(1);
				}
				if (json.endsWith("]")) {
					json = json.substring(0, json.length() - 1);
				}
			}
		} catch (Exception e) {
			// The cause is logged here because the ServiceException thrown next carries only a
			// message.
			this.log.error(e);
			throw new ServiceException("尝试获取" + obj.toString()
					+ "的JSON字符串时失败");
		}
		return json;
	}

	/**
	 * 序列化Service执行返回的错误信息调价
	 * @param result 成功或失败 true or false
	 * @param code 错误码
	 * @param msg 错误内容
	 * @param msgdesc 错误处理建议
	 * @return
	 */
	protected String parseMsgJson(boolean result, int code, String msg, String msgdesc) {
		// Builds the object by hand; for result=false, code=2, msg=null, msgdesc=say "hi" the
		// output is {"success":false,"code":2,"msg":"","msgdesc":"say \"hi\""}.
		String msg2 = msg == null ? "" : msg;
		StringBuffer messageBuff = new StringBuffer();
		messageBuff.append("{\"success\":" + result);
		messageBuff.append(",\"code\":" + code);
		messageBuff.append(",\"msg\":\"" + jsonText(msg2) + "\"");
		messageBuff.append(",\"msgdesc\":\"" + jsonText(msgdesc == null ? "" : msgdesc) + "\"}");
		return messageBuff.toString();
	}

	// JSON字符串内容转义
	private static String jsonText(String s) {
		// Backslashes are doubled first so the backslashes inserted by the later replacements are
		// not doubled again; only these four characters are escaped.
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
	}
	
	/**
	 * 取得当前用户对象
	 * @return 当前用户对象
	 */
	protected CommonUserBean getCommonUserBean() {
		// Returns null when the session holds no "commonUserBean" attribute.
		return (CommonUserBean) getSession().getAttribute("commonUserBean");
	}

	/**
	 * 向前台页面输出内容
	 * 
	 * @param response
	 * @param json
	 */
	public void write(HttpServletResponse response, String json) {
		try {
			// Encoding and content type are set before getWriter() is first called, since the
			// writer's charset is fixed from that point on.
			getResponse().setCharacterEncoding("UTF-8");
			getResponse().setHeader("Content-Type", "application/json");
			if(this.log.isDebugEnabled()){
				this.log.debug("json输出:" + json);
			}
			getResponse().getWriter().print(json);
		} catch (IOException e) {
			this.log.error("向浏览器输出JSON字符串时发生错误",e);
		}
	}

	/**
	 * 在request中记录错误信息,控制输出内容在前台即时显示
	 * 
	 * @param errStr
	 */
	protected void putError(HttpServletRequest request, String errStr) {	
		request.setAttribute("errorMsg", errStr);
	}

	/**
	 * 获取页面上Grid的查询条件及页面大小和当前页码
	 * 
	 * @return QueryConditions grid的查询条件和当前页码,pagesize
	 */
	public QueryConditions getGridConditions() {
		QueryConditions conditions = new QueryConditions();
		// Precondition: the session must hold a commonUserBean, whose id becomes the user id of
		// the conditions.
		conditions.setUserId(getCommonUserBean().getId());
		Map<String, String[]> parameterMap = getRequest().getParameterMap();
		if(this.log.isDebugEnabled()){
			StringBuffer logBf = new StringBuffer("getGridConditions取得参数:");
			for(String para:parameterMap.keySet()){
				// Only the first value of each parameter is logged and used, so a repeated
				// parameter keeps its first value.
				logBf.append(para+" = ["+parameterMap.get(para)[0]+"]"+", ");
			}
			this.log.debug(logBf.toString());
		}
		for (String paraName : parameterMap.keySet()) {
			// Paging and sorting parameters are handled below; every other parameter, e.g.
			// name=abc, becomes a QueryBean pairing name with abc.
			if (java.util.Arrays.asList("page", "rows", "sidx", "sord").contains(paraName)) {
				continue;
			}
			QueryBean queryBean = new QueryBean(paraName, parameterMap
					.get(paraName)[0]);
			conditions.add(queryBean);
		}

		// A non-empty sidx adds one more QueryBean of type 4 pairing the sort field with sord,
		// e.g. sidx=createTime and sord=desc.
		String sidx = getParameter("sidx");
		if (!CommonUtil.empty(sidx)) {
			QueryBean queryBean = new QueryBean(sidx, getParameter("sord"));
			queryBean.setType(4);
			conditions.add(queryBean);
		}

		String pageIndexStr = getParameter("page");
		if (!CommonUtil.empty(pageIndexStr)) {
			// A page value that does not parse is ignored, leaving whatever QueryConditions
			// already holds.
			try {
				conditions.setPageIndex(Integer.parseInt(pageIndexStr));
			} catch (Exception e) {
				// do nothing
			}
		}

		String pageSizeStr = getParameter("rows");
		if (!CommonUtil.empty(pageSizeStr)) {
			try {
				// Same rule as page: an unparsable rows value leaves the page size unchanged.
				conditions.setPageSize(Integer.parseInt(pageSizeStr));
			} catch (Exception e) {
				// do nothing
			}
		}
		return conditions;
	}

	/**
	 * 生成Grid展示数据的整个JSON字符串
	 * 
	 * @param gridList
	 *            所有需要显示在Grid中的数据
	 * @param conditions
	 *            包含当前页码、总页数和总数据行数的查询条件
	 * @return
	 * @throws ServiceException
	 */
	protected String getGridJsonString(List gridList,
			QueryConditions conditions) throws ServiceException {
		// Expects conditions to already hold row and page counts from the query. For 2 pages, page
		// 1 and 15 rows the result is
		// {"success":true,"totalpages":2,"currpage":1,"totalrecords":15,"data":[...]}, and a null
		// list gives "data":{}.
		long totalrows = conditions.getRowCount();
		String result = this.getJsonString(gridList);
		return "{\"success\":true,\"totalpages\":" + conditions.getPageCount()
		+ ",\"currpage\":" + conditions.getPageIndex()
		+ ",\"totalrecords\":" + totalrows + ",\"data\":" + result + "}";
	}

	/**
	 * 从session中获取页面文件列表信息
	 * 
	 * @param clazz
	 *            附件Bean的实际类
	 */
	protected List<IAttachment> getAttachmentList(Class clazz, String componentKey)
	throws Exception {
		List<IAttachment> attachmentList = new ArrayList<IAttachment>();
		// 从session中获取页面文件列表信息
		String suffix = CommonUtil.empty(componentKey)?"":componentKey;
		// componentKey keeps the upload lists of several components apart in one session; a null
		// or empty key uses the bare "mulUploadBean" attribute.
		UploadBean mulUploadBean = (UploadBean) this.getSession()
		.getAttribute("mulUploadBean"+suffix);
		// 判断是否存在文件
		if (mulUploadBean != null) {
			List<Map<String, Object>> files = mulUploadBean.getUploadfileLst();
			if (files != null && !files.isEmpty()) {			
				for (int index = 0; index < files.size(); index++) {
					Map<String, Object> fileMap = files.get(index);
					this.log.debug("getAttachmentList从session中得到附件："+fileMap);
					String fileName = (String) fileMap.get("fileName");
					// Keeps only the text after the last backslash, so "C:\docs\a.txt" becomes
					// "a.txt"; a name with no backslash is unchanged because lastIndexOf gives -1.
					fileName = fileName.substring(fileName
							.lastIndexOf("\\") + 1);
					String filePath = (String) fileMap.get("filePath");
					// The map values must have these types (Long size, Boolean flag) or the casts
					// throw ClassCastException.
					Long fileSize = (Long) fileMap.get("fileSize");
					Boolean deleflag = (Boolean) fileMap.get("deleFlag");
					String id = (String) fileMap.get("id");
					// clazz must be a concrete IAttachment with an accessible no-argument
					// constructor, otherwise newInstance or the cast throws and the exception
					// propagates to the caller.
					IAttachment attachment = (IAttachment) clazz
					.newInstance();
					attachment.setFileName(fileName);
					attachment.setFilePath(filePath);
					attachment.setFileSize(fileSize);
					attachment.setDeleFlag(deleflag);
					attachment.setId(id);		
					attachmentList.add(attachment);
				}
			}
		}
		return attachmentList;
	}

	/**
	 * 向session添加页面展示的文件列表(partof)
	 * 
	 * @param attachList
	 * @param componentKey
	 */
	protected void putAttachmentList(List<IAttachment> attachList,
			String componentKey) {
		if (CommonUtil.empty(componentKey)) {
			componentKey = "";
		}
		UploadBean mulUploadBean = (UploadBean) this.getSession()
		.getAttribute("mulUploadBean"+componentKey);
		// An existing bean is emptied in place, so even an empty attachList clears the session's
		// list, while a new bean is only stored when there is at least one attachment.
		if (mulUploadBean != null) {
			mulUploadBean.setUploadfileLst(new ArrayList<Map<String,Object>>());
		} else {
			mulUploadBean = new UploadBean();
			mulUploadBean.setUploadfileLst(new ArrayList<Map<String,Object>>());
		}
		if (attachList != null && attachList.size() > 0) {
			for (int i = 0; i < attachList.size(); i++) {
				Map<String, Object> fileMap = new HashMap<String, Object>();
				IAttachment attachment = attachList.get(i);
				fileMap.put("fileName", attachment.getFileName());
				fileMap.put("fileSize", attachment.getFileSize());
				fileMap.put("filePath", attachment.getFilePath());
				fileMap.put("deleFlag", new Boolean(false));// 默认不删除
				fileMap.put("id", attachment.getId());
				mulUploadBean.getUploadfileLst().add(fileMap);
			}
			// Storing under the same key makes a newly created bean visible to getAttachmentList.
			this.getSession()
			.setAttribute("mulUploadBean"+componentKey, mulUploadBean);
		}
	}

	/**
	 * 清除新增业务的附件上传环境创建<br/>
	 * 
	 * 
	 */
	public void initAttachmentEnv(String componentKey) {
		this.log.debug("清除Session中的附件信息...");
		String suffix = CommonUtil.empty(componentKey)?"":componentKey;
		// Removes the whole upload bean, so the next getAttachmentList for this key returns an
		// empty list.
		this.getSession().removeAttribute("mulUploadBean"+suffix);
	}

	/**
	 * 下载文件通用方法.<br/>
	 * @param fileStream 待下载文件流
	 * @param discFileName 输出的文件名，如果为null默认传递空格
	 * @throws ServletException
	 * @throws IOException
	 */
	public void download(InputStream fileStream, String discFileName)
	throws ServletException, IOException {
		try {
			String browsType = getRequest().getHeader("User-Agent");
			// reset() clears buffered output and headers before the download headers are set; it
			// throws IllegalStateException if the response is already committed.
			getResponse().reset();
			// User agents containing "MSIE" get application/x-msdownload; every other browser gets
			// application/octet-stream.
			if (browsType.indexOf("MSIE") > -1) {
				getResponse().setContentType(
						"application/x-msdownload;charset=iso-8859-1");
			} else {
				getResponse().setContentType(
						"application/octet-stream;charset=iso-8859-1");
			}
			//使用系统默认字符集对文件名编码
			Charset defaultCharset = Charset.defaultCharset();
			String defCharsetName = defaultCharset.name();
			if(this.log.isDebugEnabled()){
				this.log.debug(defCharsetName+",download下载文件名:"+discFileName);
			}
			discFileName = (discFileName == null) ? " " : discFileName;
			// Encodes the name in the platform default charset and carries those raw bytes through
			// the header as ISO-8859-1 characters; a null name has already become a single space.
			discFileName = new String(discFileName.getBytes(defCharsetName),
			"iso-8859-1");		
			getResponse().setHeader("Content-Disposition",
					"attachment; filename=\"" + discFileName + "\"");
			ServletOutputStream output = getResponse().getOutputStream();			
			byte[] adjuBuff = new byte[1024 * 20];
			// Copies in 20 KB chunks until read returns -1; fileStream is not closed here, so the
			// caller still owns it.
			for(int readLen = 0 ; readLen > -1;){
				readLen = fileStream.read(adjuBuff) ;
				if(readLen >- 1){
					output.write(adjuBuff,0,readLen);
				}else{
					break;
				}
			}
			output.flush();
			output.close();
		} catch (IllegalArgumentException ae) {
			log.error("要下载文件流 内容读取发生错误.",ae);
			throw new ServletException(ae);
		} catch (Exception e) {
			this.log.error("下载文件发生错误.", e);
			throw new ServletException(e);
		}
	}

	/**
	 * 取得当前的HttpServletRequest
	 * 
	 * @return
	 */
	public HttpServletRequest getRequest() {
		return ServletActionContext.getRequest();
	}
	/**
	 * 获取当前的HttpServletResponse
	 * 
	 * @return the response
	 */
	public HttpServletResponse getResponse() {
		return ServletActionContext.getResponse();
	}
	/**
	 * 获取当前的HttpSession
	 * 
	 * @return the session
	 */
	public HttpSession getSession() {
		// getSession() with no argument creates a session if none exists yet.
		return getRequest().getSession();
	}
	/**
	 * 获取当前系统的ServletContext
	 * 
	 * @return
	 */
	public ServletContext getServletContext() {
		return ServletActionContext.getServletContext();
	}
	/**
	 * 获取相对路径在当前ServletContext中的实际路径
	 * 
	 * @param path
	 * @return
	 */
	public String getRealPath(String path) {
		return getServletContext().getRealPath(path);
	}
	public String getParameter(String paraName){
		return getRequest().getParameter(paraName);
	}
	public Integer getIntParameter(String paraName){
		String paraValue = getParameter(paraName);
		// Returns null for a missing or empty parameter; a non-numeric value throws
		// NumberFormatException.
		return CommonUtil.empty(paraValue) ? null:Integer.parseInt(paraValue);
	}
	public void setAttribute(String attrName,Object attrValue){
		getRequest().setAttribute(attrName, attrValue);
	}
}
