/*
 * Stores, reads and deletes files on the local disk under the directory given by
 * pathObj.getFullpath(), optionally inside a sub path passed through pathObj.chekcPath. Every
 * method that takes a name builds its File through resolveFile, which rejects any target whose
 * canonical form lies outside that directory. Save methods first require pathObj.pathDirExist to
 * return true, then create the file if missing and write the content over it. Load methods return
 * a FileInputStream or copy it into a byte array. I/O failures are logged and rethrown as plain
 * Exception.
 */
package com.zaldetor.core.common.storage;

import com.zaldetor.core.common.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本地文件存储实现类
 */
public class FileStorageLocalImpl implements FileStorage  {

	protected static final Log log = LogFactory.getLog(FileStorageLocalImpl.class);
	
	/**
	 * Root of all storage paths; every method dereferences it, so it must be set before any call.
	 */
	private PathObject pathObj;
	
	public PathObject getPathObj() {
		return pathObj;
	}

	public void setPathObj(PathObject pathObj) {
		this.pathObj = pathObj;
	}

	
	/**
	 * Leaves pathObj null, so setPathObj must be called before use.
	 */
	public FileStorageLocalImpl() {
		
	}
	
	public FileStorageLocalImpl(PathObject pathObj) {
		this.pathObj = pathObj;
	}
	
	
	public FileStorageLocalImpl(String localroot, String offpath) {
		PathObject pathObj = new PathObject(localroot, offpath);
		this.pathObj = pathObj;
	}

	/**
	 * 根据路径创建文件对象, 路径必须位于存储根目录之内
	 */
	private File resolveFile(String path) throws IOException {
		// Canonical forms resolve "..", "." and links, so "root/../etc/x" is compared as "/etc/x".
		File f = new File(path);
		File base = new File(pathObj.getFullpath()).getCanonicalFile();
		File target = f.getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling with the same prefix from passing: with base
		// "/data/store", the target "/data/store2/a" does not start with "/data/store/" and is
		// rejected.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// The root itself is allowed even though its path lacks the trailing separator.
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("文件路径超出存储目录:" + path);
		}
		// Returns the uncanonicalized File; only the check uses canonical paths.
		return f;
	}

	/**
	 * 获取文件byte流
	 */
	@Override
	public InputStream loadFile(String fileName) throws Exception {				
		// The name is appended to the root path as is, with no separator inserted.
		File f = resolveFile( pathObj.getFullpath()+fileName);
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException fnte) {
			log.error("载入文件不存在:" + fnte.getMessage() + f.getAbsolutePath(), fnte);
			// A missing file is logged with its absolute path and rethrown wrapped in a generic
			// Exception.
			throw new Exception(fnte);			
		}
	}
	
	/**
	 * 获取文件byte流
	 */
	@Override
	public InputStream loadFile(String subPath, String fileName) throws Exception {
		String vsubPath = pathObj.chekcPath(subPath);		
		
		File f = resolveFile( pathObj.getFullpath()+vsubPath+fileName );
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException fnte) {
			log.error("载入文件不存在:" + fnte.getMessage() + f.getAbsolutePath(), fnte);
			throw new Exception(fnte);			
		}
	}
	
	/**
	 * 获取文件二进制数据
	 */
	@Override
	public byte[] loadFileToArrayByte(String fileName) throws Exception {
		// The cast holds because loadFile always returns a FileInputStream.
		FileInputStream fileStream = (FileInputStream) loadFile(fileName);
		byte[] buff = new byte[1024];
		int inputLength;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try {
			// Reads in 1024-byte chunks until read returns -1, so a 2500-byte file takes three
			// reads: 1024, 1024 and 452.
			while ((inputLength = fileStream.read(buff, 0, buff.length)) != -1) {
				byteOut.write(buff, 0, inputLength);
			}		
		} catch (IOException ioe) {
			log.error("文件读写错误:" + ioe.getMessage(), ioe);
			throw new Exception(ioe);
		} finally {
			// Closes the input stream even when reading fails.
			fileStream.close();
		}
		return byteOut.toByteArray();
	}
	
	/**
	 * 获取文件二进制数据
	 */
	@Override
	public byte[] loadFileToArrayByte(String subPath, String fileName) throws Exception {
		FileInputStream fileStream = (FileInputStream) loadFile(subPath, fileName);
		byte[] buff = new byte[1024];
		int inputLength;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try {
			while ((inputLength = fileStream.read(buff, 0, buff.length)) != -1) {
				byteOut.write(buff, 0, inputLength);
			}		
		} catch (IOException ioe) {
			log.error("文件读写错误:" + ioe.getMessage(), ioe);
			// Wraps only the message, so this Exception carries no cause.
			throw new Exception(ioe.getMessage());
		} finally {
			fileStream.close();
		}
		return byteOut.toByteArray();
	}

	
	/**
	 * 本地无登陆过程
	 */
	@Override
	public boolean login() {
		// Local disk has no session, so login always succeeds and logout does nothing.
		return true;
	}

	@Override
	public void logout() {

	}
	
	/**
	 * 保存文件
	 */
	@Override
	public boolean saveFile(String fileName, byte[] fileBytes) throws Exception {
		boolean result = false;
		
		// If pathObj.pathDirExist(true) returns false, nothing is written and false is returned.
		if(pathObj.pathDirExist(true)){
			File f = resolveFile(pathObj.getFullpath() + fileName);			
			try {
				if (!f.exists()) {
					// createNewFile returns false if the file appeared in the meantime; that case
					// is logged and false is returned.
					result = f.createNewFile();
				}else{
					result = true;
				}
				if(result){
					// Opening a FileOutputStream without append truncates an existing file, so old
					// content is replaced.
					FileOutputStream out = new FileOutputStream(f);
					try {
						out.write(fileBytes);
						out.flush();
						result = true;
					} finally {
						out.close();
					}				
				}else{
					log.error("not creat file.");
				}
			} catch (IOException ioe) {
				log.error("文件读写错误:" + ioe.getMessage() + f.getAbsolutePath(), ioe);
				throw new Exception(ioe);
			} 
		}
		return result;
	}
	
	/**
	 * 保存文件
	 */
	@Override
	public boolean saveFile(String fileName, InputStream inStream) throws Exception {
		boolean result = false;
		
		byte[] buff = new byte[1024];
		int len;
		
		if(pathObj.pathDirExist(true)){
			File f = resolveFile(pathObj.getFullpath() + fileName);			
			try {
				if (!f.exists()) {
					result = f.createNewFile();
				}else{
					result = true;
				}
				if(result){
					FileOutputStream out = new FileOutputStream(f);
					try {						
						// Copies the stream in 1024-byte chunks; inStream is not closed here, so
						// the caller keeps ownership of it.
						while((len=inStream.read(buff, 0, buff.length)) != -1){
							out.write(buff, 0, len);
						}
						out.flush();
						result = true;
					} finally {
						out.close();
					}				
				}else{
					log.error("not creat file.");
				}
			} catch (IOException ioe) {
				log.error("文件读写错误:" + ioe.getMessage() + f.getAbsolutePath(), ioe);
				throw new Exception(ioe);
			} 
		}
		return result;
	}

	/**
	 * 保存文件
	 */
	@Override
	public boolean saveFile(String subPath, String fileName, byte[] fileBytes) throws Exception {
		boolean result = false;
		String vsubPath = pathObj.chekcPath(subPath);
		// The directory check uses the checked sub path, so the sub-directory is tested as well as
		// the root.
		if(pathObj.pathDirExist(vsubPath, true)){
			File f = resolveFile(pathObj.getFullpath() + vsubPath + fileName);			
			try {
				if (!f.exists()) {
					result = f.createNewFile();
				}else{
					result = true;
				}
				if(result){
					FileOutputStream out = new FileOutputStream(f);
					try {
						out.write(fileBytes);
						out.flush();
						result = true;
					} finally {
						out.close();
					}				
				}else{
					log.error("not creat file.");
				}
			} catch (IOException ioe) {
				log.error("文件读写错误:" + ioe.getMessage() + f.getAbsolutePath(), ioe);
				throw new Exception(ioe);
			} 
		}
		return result;
	}
	
	/**
	 * 保存文件
	 */
	@Override
	public boolean saveFile(String subPath, String fileName, InputStream inStream) throws Exception {
		boolean result = false;
		String vsubPath = pathObj.chekcPath(subPath);
		
		byte[] buff = new byte[1024];
		int len;
		
		if(pathObj.pathDirExist(vsubPath, true)){
			File f = resolveFile(pathObj.getFullpath() + vsubPath + fileName);			
			try {
				if (!f.exists()) {
					result = f.createNewFile();
				}else{
					result = true;
				}
				if(result){
					FileOutputStream out = new FileOutputStream(f);
					try {						
						while((len=inStream.read(buff, 0, buff.length)) != -1){
							out.write(buff, 0, len);
						}
						out.flush();
						result = true;
					} finally {
						out.close();
					}				
				}else{
					log.error("not creat file.");
				}
			} catch (IOException ioe) {
				log.error("文件读写错误:" + ioe.getMessage() + f.getAbsolutePath(), ioe);
				throw new Exception(ioe);
			} 
		}
		return result;
	}

	/**
	 * 删除文件
	 */
	@Override
	public boolean removeFile(String fileName) throws Exception {
		boolean result = false;
		
		if(pathObj.pathDirExist(true)){
			File f = resolveFile(pathObj.getFullpath()+fileName);
			// Deletion is delegated to removeFile(File) only after the root check passes.
			result = this.removeFile(f);
		}
		return result;
	}

	@Override
	public boolean removeFile(File file) throws Exception {
		boolean result = false;
		try{
			// Returns File.delete's result, so false means nothing was deleted.
			result = file.delete();
		}catch(Exception e){
			throw new Exception("文件删除错误.");			
		}
		return result;
	}

	@Override
	public OutputStream getSaveOutStream(String fileName) throws Exception {
		try {
			// The returned stream is open and truncating; the caller must close it.
			File f = resolveFile( pathObj.getFullpath() + fileName);
			return new FileOutputStream(f);
		} catch (IOException ioe) {
			log.error("返回文件存储到指路径对象的位置中的输出流错误:" + ioe.getMessage(), ioe);
			throw new Exception("返回文件存储到指路径对象的位置中的输出流错误.");			
		}
	}
	
	@Override
	public OutputStream getSaveOutStream(String subPath, String fileName) throws Exception {
		String vsubPath = pathObj.chekcPath(subPath);
		try {
			File f = resolveFile( pathObj.getFullpath() + vsubPath + fileName);
			return new FileOutputStream(f);
		} catch (IOException ioe) {
			log.error("返回文件存储到指路径对象的位置中的输出流错误:" + ioe.getMessage(), ioe);
			throw new Exception("返回文件存储到指路径对象的位置中的输出流错误.");			
		}
	}
	
	@Override
	public boolean fileExist(String subPath, String fileName) throws Exception {
		String vsubPath = null; 
		// An empty sub path skips chekcPath and the file is looked up directly under the root.
		if (!CommonUtil.empty(subPath))
			vsubPath = pathObj.chekcPath(subPath);
			
		boolean result = false;
		try {
			File f;
			if (null==vsubPath)
				f = resolveFile( pathObj.getFullpath() + fileName);
			else
				f = resolveFile( pathObj.getFullpath() + vsubPath + fileName);
			// A path outside the root throws rather than returning false.
			result = f.exists();
		} catch (Exception ioe) {
			log.error("返回文件存储到指路径对象是否存在错误:" + ioe.getMessage(), ioe);
			// Any failure, including the root check, is rethrown with a fixed message; the
			// original exception is only logged.
			throw new Exception("返回文件存储到指路径对象是否存在错误.");			
		}
		return result;
	}

}
