package com.zaldetor.core.common.storage;

import java.io.InputStream;

/**
 * Attachment storage service interface
 */
public interface AttachmentService {

    /**
     * Save attachment to storage
     * 
     * @param sourcePath existing file path
     * @return Attachment path
     */
    String saveAttachment(String sourcePath) throws Exception;

    /**
     * Save attachment to storage
     * 
     * @param inputStream binary data input stream
     * @param fileNameId file Name or Id
     * @param fileExtension file extension
     * @param storageType storage type
     * @return Attachment path
     */
    String saveAttachment(InputStream inputStream, String fileNameId, String fileExtension, String storageType) throws Exception;

    /**
     * Save attachment to storage
     * 
     * @param sourcePath existing file path
     * @param fileNameId file Name or Id
     * @return Attachment path
     */
    String saveAttachment(String sourcePath, String fileNameId) throws Exception;

    /**
     * Save attachment to storage
     * 
     * @param sourcePath existing file path
     * @param fileNameId file Name or Id
     * @param fileExtension file extension
     * @return Attachment path
     */
    String saveAttachment(String sourcePath, String fileNameId, String fileExtension) throws Exception;

    /**
     * Save attachment to storage
     * 
     * @param attachment attachment data
     * @return Attachment path
     */
    String saveAttachment(IAttachment attachment) throws Exception;

    /**
     * Load attachment data from storage
     * 
     * @param attachmentPath attachment path string
     * @return attachment data
     */
    InputStream loadAttachment(String attachmentPath) throws Exception;

    /**
     * Load attachment data from storage
     * 
     * @param attachment attachment data
     * @return attachment data
     */
    InputStream loadAttachment(IAttachment attachment) throws Exception;

    /**
     * Delete attachment from storage
     * 
     * @param attachmentToDelete attachment path string
     */
    boolean deleteAttachment(String attachmentToDelete) throws Exception;

    /**
     * Delete attachment from storage
     * 
     * @param attachment attachment data
     */
    boolean deleteAttachment(IAttachment attachment) throws Exception;

    /**
     * Upload to tmp dir
     */
    public String uploadToTmpDir(InputStream source, String fileNameId) throws Exception;

    /**
     * Upload and save attachment
     */
    public String uploadSaveAttachment(InputStream source, String filePath, String fileNameId) throws Exception;

    /**
     * Upload and save attachment
     */
    public String uploadSaveAttachment(InputStream source, String filePath, String fileNameId, String fileExtension) throws Exception;

    /**
     * Upload file to absolute path
     */
    public String uploadFileToAbsolutePath(InputStream source, String filePath, String fileNameId) throws Exception;

}
