/*
 * Declares an attachment record's accessors for id, stored path, byte size and its readable form,
 * file name and deletion flag, plus getInstance returning an IAttachment.
 */
package com.zaldetor.core.common.storage;

/**
 * 附件对象接口
 */
public interface IAttachment {

	public void setId(String id);

	public String getId();

	public void setFilePath(String filePath);

	public String getFilePath();

	public void setFileSize(Long fileSize);

	public Long getFileSize();

	public String getPrettySize();

	public void setFileName(String fileName);

	public String getFileName();

	public void setDeleFlag(Boolean deleFlag);

	public Boolean getDeleFlag();

	public IAttachment getInstance();
	
}
