/*
 * Defines the operations that each storage backend provides, all scoped to the location its
 * constructor receives from FileServiceImpl. Paths are given as a file name, optionally under a
 * subPath. Load, save, remove, existence checks and output streams are all declared here.
 */
package com.zaldetor.core.common.storage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileStorage {

	InputStream loadFile(String fileName) throws Exception;
	InputStream loadFile(String subPath,String fileName) throws Exception;
	byte[] loadFileToArrayByte(String fileName) throws Exception;
	byte[] loadFileToArrayByte(String subPath,String fileName) throws Exception;
	boolean removeFile(String fileName) throws Exception;
	boolean removeFile(File fileName) throws Exception;
	/**
	 * Save methods report success as a boolean, which FileServiceImpl counts across multiple
	 * targets.
	 */
	boolean saveFile(String fileName, byte[] fileBytes)throws Exception;
	boolean saveFile(String fileName, InputStream inStream)throws Exception;
	boolean saveFile(String subPath,String fileName, byte[] fileBytes)throws Exception;
	boolean saveFile(String subPath,String fileName, InputStream inStream)throws Exception;
	boolean  fileExist(String subPath, String fileName) throws Exception;
	OutputStream getSaveOutStream(String fileName) throws Exception;
	OutputStream getSaveOutStream(String subPath, String fileName)throws Exception;
	boolean login();
	void logout();
}
