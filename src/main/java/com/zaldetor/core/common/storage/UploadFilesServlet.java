/*
 * Handles multi-file upload requests within one HTTP session and answers with a JSON status
 * string. service sends a request that carries deleFileId to delete, which only marks matching
 * entries in the session UploadBeans; every other request goes to upload. upload parses the
 * multipart body and rejects forbidden file types. It writes each accepted file to a temp
 * directory under a generated name and records it in the UploadBean stored under "mulUploadBean"
 * plus the componentKey parameter. Result codes are 0 for success, 10 when the size limit is hit,
 * 1 for upload or delete errors, and 3 or 4 for other failures.
 */
package com.zaldetor.core.common.storage;

import com.zaldetor.core.common.systemparameter.SysParameter;
import com.zaldetor.core.common.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * 上传附件处理Servlet
 */
public class UploadFilesServlet extends HttpServlet {

	private static final long serialVersionUID = -7034897190745766945L;
	private Logger log=Logger.getLogger(UploadFilesServlet.class);


	public void service(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		String deleFileId= request.getParameter("deleFileId");
		if(!CommonUtil.empty(deleFileId)){
			delete(request,response);
		}else{
			upload(request,response);
		}
	}
	
	/**
	 * 删除指定的附件
	 */
	private void delete(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		String deleFileId= request.getParameter("deleFileId");
		if(log.isDebugEnabled()){
			log.debug("删除的附件ID"+":"+deleFileId);
		}
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
        	HttpSession session=request.getSession();
			// Scans every session attribute whose name starts with mulUploadBean, so the id is
			// matched across all components. Matching entries stay in the list with deleFlag set
			// to true, and no file is removed here.
			Enumeration attrNames = session.getAttributeNames();
			while(attrNames.hasMoreElements()){
				String attrName=(String) attrNames.nextElement();
				if(attrName.startsWith("mulUploadBean")){
					UploadBean mulUploadBean = (UploadBean) session.getAttribute(attrName);
					if(mulUploadBean!=null && mulUploadBean.getUploadfileLst()!=null){
						Iterator<Map<String,Object>> it = mulUploadBean.getUploadfileLst().iterator();
						while(it.hasNext()){
							Map<String,Object> fileMap = it.next();
							// Compares the request id with each map's "id" entry; maps without
							// that key never match.
							if(deleFileId.equals(fileMap.get("id"))){
								fileMap.put("deleFlag", new Boolean(true));
							}
						}
					}
				}
			}
			log.debug("删除附件成功,删除的附件ID:"+deleFileId);
			// Success is reported even when no entry matched the id.
			out.write(parseMsgJson(true,0,"删除附件成功."));
			return;
		} catch (Exception e) {
			log.error("附件删除错误!",e);
			out.write(parseMsgJson(false, 1,"删除附件发生错误."+e.getMessage()));
		}
		
		
	}
	
	/**
	 * 上传附件处理
	 */
	private void upload(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		HttpSession session=request.getSession();
		String componentKey=request.getParameter("componentKey");
		// An absent key maps to the attribute name "mulUploadBean" itself.
		if(CommonUtil.empty(componentKey)){
			componentKey="";
		}
		UploadBean mulUploadBean = (UploadBean) session.getAttribute("mulUploadBean"+componentKey);

		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
		String exedllfilter=request.getParameter("exedllfilter");
		String disfiletypes=request.getParameter("disfiletypes");	//禁止上传的文件类型,始终包含系统参数设置值
		String sysForbitTypes=SysParameter.paraMap.get("store_forbitType");
		// The system forbidden list is always included: request types come first, and the two
		// lists are joined with ';'.
		if(CommonUtil.empty(disfiletypes)){
			disfiletypes=sysForbitTypes;
		}else if(!CommonUtil.empty(sysForbitTypes)){
			disfiletypes=disfiletypes+";"+sysForbitTypes;
		}

		if(log.isDebugEnabled()){
			log.debug("多附件处理参数:"+request.getParameterMap());
		}
		
        try {
	        	// A missing bean is created and stored so that accepted files still have a list to
	        	// go into.
	        	if(mulUploadBean==null){
	        		log.warn("当前会话中无多附件上传用的mulUploadBean. 自动合建一个.");
		        	mulUploadBean = new UploadBean();
		        	session.setAttribute("mulUploadBean"+componentKey, mulUploadBean);
	        	}
        	int upSizeMaxM=20; //默认20MB
        	String uploadSizeMaxforM=SysParameter.paraMap.get("store_maxSize");
        	// A missing or non-numeric store_maxSize keeps the 20 MB default.
        	if(uploadSizeMaxforM!=null){
        		try {
        			upSizeMaxM=Integer.parseInt(uploadSizeMaxforM);
        		} catch (Exception e) {
        			log.error("设置的附件上传最大限制参数:uploadSizeMaxforM值设置不对."+uploadSizeMaxforM+",默认大小是."+upSizeMaxM);
        		}
        	}else{
        		log.info("未设置附件上传最大限制参数:uploadSizeMaxforM值,默认大小是."+upSizeMaxM);
        	}
        	String tempdir=SysParameter.paraMap.get("store_tempDir");
        	
    		DiskFileItemFactory factory = new DiskFileItemFactory();		//Jakarta上传组件
    		// Items above 100 KB are buffered on disk in tempdir, or in the JVM temp directory
    		// when tempdir is unset.
    		factory.setSizeThreshold(100*1024);
    		if(tempdir!=null) factory.setRepository(new File(tempdir));			//设置缓冲区目录,未设置时用系统临时目录
    		ServletFileUpload diskFileUpload = new ServletFileUpload(factory);
    		diskFileUpload.setHeaderEncoding("UTF-8");   			//文件名编码设置为utf-8
    		// The limit covers the whole request, not each file. Going over it is reported with
    		// code 10 when parseRequest raises SizeLimitExceededException.
    		diskFileUpload.setSizeMax(upSizeMaxM*1024*1024);		//尺寸限制(MB换算为字节)
    		List fileItems = diskFileUpload.parseRequest(request);
    		Iterator iter = fileItems.iterator();
    		Long payloadLen= new Long(0L);
    		if(log.isDebugEnabled()){
    			log.debug("多附件上传文件数为:"+fileItems.size());
    		}
    		while (iter.hasNext()) {
    			FileItem fileItem = (FileItem) iter.next();
    			if(log.isDebugEnabled()){
    				log.debug("上传的表单元素:"+fileItem.getFieldName());
    			}

    			// Only fields named UPLOADFILES, in any letter case, are stored; other form fields
    			// and zero-length files are skipped.
    			if (fileItem.getFieldName().equalsIgnoreCase("UPLOADFILES")){
    				payloadLen=fileItem.getSize();
    				
    				if(payloadLen!=0){
    					String fileName = FileUtil.getNamePart(fileItem.getName());
    					if(log.isDebugEnabled()){
        					log.debug("要过滤exe文件:"+exedllfilter);
        				}
    					// With exedllfilter set to "true", names ending in .exe or .dll are
    					// refused. The stream content is then checked, and anything
    					// FileUtil.getFileTypeWithBit reports as "exe" is refused whatever its
    					// name.
    					if("true".equalsIgnoreCase(exedllfilter)){
    						String fileType = FileUtil.getTypePart(fileName);
    						if("exe".equalsIgnoreCase(fileType)){
    							throw(new FileUploadException("不允许上传.exe文件."));
    						}else if("dll".equalsIgnoreCase(fileType)){
    							throw(new FileUploadException("不允许上传.dll文件."));
    						}
    						
    						// 按文件内容判断类型,防止改后缀逃避检查
    						fileType =FileUtil.getFileTypeWithBit(fileItem.getInputStream());
    						if("exe".equalsIgnoreCase(fileType)){
    							throw(new FileUploadException("不允许上传.exe或.dll文件."));
    						}
    					}
    					if(log.isDebugEnabled()){
    						log.debug("上传限制的文件类型:"+disfiletypes);
    					}
	    				if(disfiletypes!=null){
	    					String fileType = FileUtil.getTypePart(fileName).toLowerCase();
	    					String types = disfiletypes.toLowerCase();
	    					// This is a substring match against the lowercased list, so a prefix
	    					// also matches: with ".jsp;.exe", a file "a.js" is refused because
	    					// ".js" occurs in ".jsp".
	    					if(types.indexOf("."+fileType)>-1||types.indexOf(";"+fileType)>-1||types.indexOf(","+fileType)>-1){
	    						throw(new FileUploadException(fileName+"-此附件为限制的文件类型."));
	    					}
	    				}
    					
    					// An exception thrown for a later file ends the loop, but files already
    					// saved stay in the temp directory and in the bean's list.
    					String filePath=uploadToTmpDir(fileItem.getInputStream()  ,fileName);

    					Map<String, Object> fileMap = new HashMap<String, Object>();
    					fileMap.put("fileName", fileName);
    					fileMap.put("fileSize", payloadLen);
    					fileMap.put("filePath", filePath);
    					fileMap.put("deleFlag", new Boolean(false));
    					if(mulUploadBean.getUploadfileLst()==null){
    						mulUploadBean.setUploadfileLst(new ArrayList<Map<String, Object>>());
    					}
    					mulUploadBean.getUploadfileLst().add(fileMap);
    					log.debug("附件保存成功:"+fileName+","+payloadLen+" bytes");
    				}
    			}
    		}
    		String errsMess=parseMsgJson(true,0,"多附件上传文件完成.");
    		if(log.isDebugEnabled()){
    			log.info("多附件上传文件完成."+errsMess);
    		}
    		out.write(errsMess);
        } catch (FileUploadBase.SizeLimitExceededException e) {
			String errsMess=parseMsgJson(false,10,"上传的附件超过允许大小." );
			log.error("上传的附件超过允许大小."+errsMess,e);
			out.write(errsMess);
        } catch (FileUploadException e) {
			String errsMess=parseMsgJson(false,1,"附件上传发生错误."+e.getMessage() );
			log.error("附件上传发生错误."+errsMess,e);
			out.write(errsMess);
		}catch(IllegalArgumentException e){
			String errsMess=parseMsgJson(false,3,"附件上传发生错误." );
			log.error("附件上传发生错误."+errsMess,e);
			out.write(errsMess);
		}catch (Exception e) {
			String errsMess=parseMsgJson(false,4,"附件上传发生错误." );
			log.error("附件上传发生错误."+errsMess,e);
			out.write(errsMess);

		}
	}

	private String uploadToTmpDir(InputStream inputStream , String fileName) throws Exception {
		String tempdir=SysParameter.paraMap.get("store_tempDir");
		if(tempdir==null){
			// Falls back to the user.home system property, and to c:\temp only if that property is
			// absent.
			tempdir = System.getProperties().getProperty("user.home", "c:\\temp");
			log.warn("临时目录参数为NULL,启用默认值:"+tempdir);
		}
		// Files go into an uploadtmp subdirectory. The returned path is that directory's fullpath
		// plus the generated name, not the client's file name.
		PathObject temPpathObj=new PathObject(tempdir,"uploadtmp");  //临时目录带子目录
		String tmpfileName=temPpathObj.parseSequFileName(fileName);
		String savepathfile=temPpathObj.getFullpath()+tmpfileName;
		if(log.isDebugEnabled()){
			log.debug("全路径为:"+savepathfile);
		}
		FileStorage tempFileStorage=new FileStorageLocalImpl(temPpathObj);
		tempFileStorage.saveFile(tmpfileName, inputStream);
		return savepathfile;
	}

	private boolean deleteAttachment(String filePath) throws Exception {
		String storageaddr=null;
		String fileName=null;
		// An absolute path is split into its directory and name. A relative one is resolved
		// against store_address joined with store_homeDir, and on a backslash platform it is
		// converted by FileUtil.toMSpath.
		if(FileUtil.isAbsolutePath(filePath)){
			storageaddr=FileUtil.getPathPart(filePath);
			fileName=FileUtil.getNamePart(filePath);
		}else{
			storageaddr=SysParameter.paraMap.get("store_address");
			String storaHome=SysParameter.paraMap.get("store_homeDir");
			PathObject tmpPathObj=new PathObject(storageaddr,storaHome);
			storageaddr=tmpPathObj.getFullpath();
			if(File.separatorChar=='\\'){
				fileName=FileUtil.toMSpath(filePath);
			}else{
				fileName=filePath;
			}
		}
		// With an empty offset, the storage root is exactly storageaddr after normalization.
		PathObject loadPathObj=new PathObject(storageaddr,"");
		FileStorage storageService = new FileStorageLocalImpl(loadPathObj);
		return storageService.removeFile(fileName);
	}

	protected String parseMsgJson(boolean result,int code,String msg){
		// Backslashes are escaped first so that the backslashes added for quotes and newlines are
		// not doubled. For example, msg a"b with result false and code 1 gives
		// {"success":false,"code":1,"msg":"a\"b"}.
		String s= (msg==null)? "" : msg;
		// 转义JSON及HTML特殊字符,消息中可能带有上传的文件名
		s=s.replace("\\","\\\\").replace("\"","\\\"").replace("\r","\\r").replace("\n","\\n")
				.replace("<","\\u003c").replace(">","\\u003e");
		StringBuffer messageBuff = new StringBuffer();
		messageBuff.append("{\"success\":"+result);
		messageBuff.append(",\"code\":"+code);
		messageBuff.append(",\"msg\":"+"\""+s+"\"}");
		return messageBuff.toString();
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST are handled the same way, since both are routed through service.
		service(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		service(request, response);
	}

}
