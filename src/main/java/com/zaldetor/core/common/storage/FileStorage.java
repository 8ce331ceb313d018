package com.zaldetor.core.common.storage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileStorage {

	InputStream loadFile(String fileName) throws Exception;
	/**
	 * Takes fileName before subPath, unlike FileService and the saveFile overloads here, which put
	 * subPath first.
	 */
	InputStream loadFile(String fileName,String subPath) throws Exception;
	byte[] loadFileToArrayByte(String fileName) throws Exception;
	byte[] loadFileToArrayByte(String fileName,String subPath) throws Exception;
	boolean removeFile(String fileName) throws Exception;
	boolean removeFile(File fileName) throws Exception;
	boolean saveFile(String fileName, byte[] fileBytes)throws Exception;
	boolean saveFile(String fileName, InputStream inStream)throws Exception;
	boolean saveFile(String subPath,String fileName, byte[] fileBytes)throws Exception;
	boolean saveFile(String subPath,String fileName, InputStream inStream)throws Exception;
	boolean  fileExist(String subPath, String fileName) throws Exception;
	OutputStream getSaveOutStream(String fileName) throws Exception;
	/**
	 * Uses the same fileName-then-subPath order as loadFile.
	 */
	OutputStream getSaveOutStream(String fileName, String subPath)throws Exception;
	boolean login();
	void logout();
}
