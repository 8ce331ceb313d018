/*
 * Session-held state for one multi-file upload: the list of per-file maps that the upload servlet
 * appends to and the delete path flags, plus size limits read from system parameters.
 */
package com.zaldetor.core.common.storage;

import com.zaldetor.core.common.systemparameter.SysParameter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 文件上传试图对象
 */
public class UploadBean implements Serializable {
    private static final long  serialVersionUID = -1836436486708198932L;
	private Serializable ulodFile=null;
	private String filename;
	/**
	 * The servlet fills each entry with fileName, fileSize, filePath and deleFlag.
	 */
	private List<Map<String,Object>> uploadfileLst;
	private Integer uploadMaxSize=null;       //文件大小MB单位
	private Integer uploadMaxSizeByte=null;       //文件大小Byte单位

	
	
	public UploadBean(){
	}
	
	
	public Serializable getUlodFile() {
		return ulodFile;
	}
	public void setUlodFile(Serializable ulodFile) {
		this.ulodFile = ulodFile;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public List<Map<String,Object>> getUploadfileLst() {
		return uploadfileLst;
	}
	public void setUploadfileLst(List<Map<String, Object>> uploadfileLst) {
		this.uploadfileLst = uploadfileLst;
	}
	public Integer getUploadMaxSize() {
		try {
			// Re-read from store_maxSize on every call, so any value given to setUploadMaxSize is
			// overwritten; an absent or unparsable value yields 0.
			uploadMaxSize=Integer.valueOf(SysParameter.paraMap.get("store_maxSize"));
		} catch (NumberFormatException nue) {
			uploadMaxSize=0;
			System.out.println("参数'附件大小限制'转换值错误."+nue.getMessage());
		} catch (NullPointerException e) {
			uploadMaxSize=0;
		}
		return uploadMaxSize;
	}
	public void setUploadMaxSize(Integer uploadMaxSize) {
		this.uploadMaxSize = uploadMaxSize;
	}

	public Integer getUploadMaxSizeByte() {
		// Recomputed from the megabyte limit on each call, so 20 gives 20971520; the int
		// arithmetic wraps from 2048 MB upward.
		uploadMaxSizeByte=this.getUploadMaxSize()*1024*1024;
		return uploadMaxSizeByte;
	}

	public void setUploadMaxSizeByte(Integer uploadMaxSizeByte) {
		this.uploadMaxSizeByte = uploadMaxSizeByte;
	}

	
	
	
}
