/*
 * Sends each storage request to a FileStorage backend built for that single call: a PathObject
 * with a non-empty local root gets FileStorageLocalImpl, and any other gets FileStorageJFtpImpl,
 * whose result is returned unchanged. No backend or connection state is kept between calls; the
 * only shared member is the logger. The array overloads of saveFile loop over their targets
 * through the single-target overloads and count successes. The subPath overload of
 * getSaveOutStream changes the caller's PathObject before delegating to the two-argument overload.
 */
package com.zaldetor.core.common.storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class FileServiceImpl implements FileService {
	
	/**
	 * Keyed to the interface class, so messages appear under FileService's logger name; only
	 * getSaveOutStream writes to it.
	 */
	protected static Logger log = Logger.getLogger(FileService.class);
	
	@Override
	public InputStream loadFile(PathObject pathObj,String fileName) throws Exception {
		 InputStream retStream ;
		 // Backend choice is repeated in every method: a local root that is neither null nor ""
		 // means the local filesystem, and null or "" means FileStorageJFtpImpl. The load and save
		 // methods have no null guard, so a null pathObj throws NullPointerException here.
		 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
			  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
			  retStream =  fileStorage.loadFile(fileName);
		 }else{
			 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
			 retStream = fileStorage.loadFile(fileName);
		 }
			return retStream;
	}

	@Override
	public InputStream loadFile(PathObject pathObj, String subPath, String fileName) throws Exception {
		InputStream retStream ;
		 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
			  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
			  retStream =  fileStorage.loadFile(subPath, fileName);
		 }else{
			 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
			 retStream = fileStorage.loadFile(subPath, fileName);
		 }
			return retStream;
	}
	
	@Override
	public byte[] loadFileToArrayByte(PathObject pathObj,String fileName) throws Exception{
		 byte[] retArrayBytes ;
		 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
			  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
			 retArrayBytes = fileStorage.loadFileToArrayByte(fileName);
		 }else{
			 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
			 retArrayBytes = fileStorage.loadFileToArrayByte(fileName);
		 }
			return retArrayBytes;
	}
	
	@Override
	public byte[] loadFileToArrayByte(PathObject pathObj,String subPath, String fileName) throws Exception{
		 byte[] retArrayBytes ;
		 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
			  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
			 retArrayBytes = fileStorage.loadFileToArrayByte(subPath, fileName);
		 }else{
			 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
			 retArrayBytes = fileStorage.loadFileToArrayByte(subPath, fileName);
		 }
			return retArrayBytes;
	}

	@Override
	public boolean saveFile(PathObject pathObj, String fileName, byte[] fileBytes) throws Exception {
		 boolean result; 
		 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
				  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
				 result = fileStorage.saveFile(fileName, fileBytes);
			 }else{
				 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
				 result = fileStorage.saveFile(fileName, fileBytes);
			 }
			return result;		
	}
	@Override
	public int saveFile(PathObject[] pathObjs, String fileName, byte[] fileBytes) throws Exception {
		// Counts only targets whose save returned true; e.g. with three targets where the second
		// returns false, the result is 2. An exception from any target propagates at once, so
		// later targets are skipped and no count is returned. An empty array gives 0.
		int savefackt=0;
		for (int i=0;i<pathObjs.length;i++) {
			if(saveFile(pathObjs[i], fileName, fileBytes))savefackt++;
		}
		return savefackt;		
	}
	
	@Override
	public boolean saveFile(PathObject pathObj, String fileName, InputStream inStream) throws Exception {
		 boolean result; 
		 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
				  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
				 result = fileStorage.saveFile(fileName, inStream);
			 }else{
				 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
				 result = fileStorage.saveFile(fileName, inStream);
			 }
			return result;		
	}
	@Override
	public int saveFile(PathObject[] pathObjs, String fileName, InputStream inStream) throws Exception {
		int savefackt=0;
		// The stream is read once; every target, in array order, gets its own copy of the bytes.
		byte[] fileBytes = inStream.readAllBytes();
		for (int i=0;i<pathObjs.length;i++) {
			if(saveFile(pathObjs[i], fileName, new ByteArrayInputStream(fileBytes)))savefackt++;
		}
		return savefackt;		
	}
	@Override
	public boolean saveFile(PathObject pathObj, String subPath,String fileName, byte[] fileBytes) throws Exception {
		 boolean result; 
		 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
				  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
				 result = fileStorage.saveFile(subPath, fileName, fileBytes);
			 }else{
				 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
				 result = fileStorage.saveFile(subPath,fileName, fileBytes);
			 }
			return result;		
	}
	@Override
	public int saveFile(PathObject[] pathObjs, String subPath, String fileName, byte[] fileBytes) throws Exception {
		int savefackt=0;
		for (int i=0;i<pathObjs.length;i++) {
			if(saveFile(pathObjs[i],subPath, fileName, fileBytes))savefackt++;
		}
		return savefackt;		
	}
	
	@Override
	public boolean saveFile(PathObject pathObj, String subPath, String fileName, InputStream inStream) throws Exception {
		 boolean result; 
		 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
				  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
				 result = fileStorage.saveFile(subPath, fileName, inStream);
			 }else{
				 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
				 result = fileStorage.saveFile(subPath,fileName,  inStream);
			 }
			return result;		
	}
	@Override
	public int saveFile(PathObject[] pathObjs, String subPath, String fileName, InputStream inStream) throws Exception {
		int savefackt=0;
		// The whole stream is buffered in memory before the first target is written, and it is
		// left unclosed here, like in the subPath-free overload above.
		byte[] fileBytes = inStream.readAllBytes();
		for (int i=0;i<pathObjs.length;i++) {
			if(saveFile(pathObjs[i],subPath, fileName, new ByteArrayInputStream(fileBytes)))savefackt++;
		}
		return savefackt;		
	}
	@Override
	public OutputStream getSaveOutStream(PathObject pathObj, String fileName) throws Exception {
		OutputStream stream = null;
		if(pathObj==null||fileName == null){
			return stream;
		}
		// The name is joined by plain concatenation with no separator added, e.g. getFullpath()
		// "/data/up/" plus "a.txt" gives "/data/up/a.txt". On the FileStorageJFtpImpl branch this
		// string is used only in exception messages.
		String savepathfile = pathObj.getFullpath()+fileName;		
		try {
		if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
 			// When pathDirExist(true) is false, the method logs an error and returns null rather
 			// than throwing, so callers must check for null.
 			if(pathObj.pathDirExist(true)){		 				 
 				File outfile = new File(savepathfile);
 				if (!outfile.exists())outfile.createNewFile();
 				// FileOutputStream truncates an existing file, so the returned stream overwrites
 				// any previous content; closing it is left to the caller.
 				stream = new FileOutputStream(outfile);
 			}else{
 				log.error("文件存储于不存在位置:"+savepathfile);
 			}
		}else{
			 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
			 stream =	fileStorage.getSaveOutStream(fileName);
             }
 		   }catch (FileNotFoundException nfe) {
 			   // Both failure types are rethrown as plain Exception, with the target path appended
 			   // to the message and no cause attached.
 			   throw new Exception(nfe.getMessage()+savepathfile);
		   }catch (IOException ioe) {
			   throw new Exception(ioe.getMessage()+savepathfile);
		   }
 		
		return stream;		
	}
	
	@Override
	public OutputStream getSaveOutStream(PathObject pathObj, String subPath, String fileName) throws Exception {
		OutputStream saveOutStream = null;
		if(pathObj==null||fileName == null){
			return saveOutStream;
		}
 		
 		// The subPath is appended to the caller's own PathObject, so reusing that object keeps
 		// extending it, e.g. offpath "a/" then subPath "b/" leaves "a/b/" for every later call. A
 		// null subPath leaves the offpath unchanged.
 		if(subPath!=null){pathObj.setOffpath(pathObj.getOffpath()+subPath);}
 		saveOutStream = getSaveOutStream(pathObj,fileName);
		return saveOutStream;		
	}
	
	@Override
	public boolean removeFile(PathObject pathObj,String fileName)  throws Exception{
		boolean result=false;
		// A null pathObj or fileName returns false instead of throwing, unlike the load and save
		// methods.
		if(pathObj==null||fileName == null){return result;}
			 if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
				  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
				  result = fileStorage.removeFile(fileName);
			 }else{
				 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
				 result = fileStorage.removeFile(fileName);
		     }
		  return result;
	}
	
	@Override
	public boolean removeFile(String filePath,String user,String passw) throws Exception{
		PathObject pathObj ;
		// The full path is classified by PathObject.addressType and then split into directory and
		// name by FileUtil. An empty or "local" type builds a PathObject without credentials, and
		// any other type passes user and password through.
		String storaType = PathObject.addressType(filePath);
		String storageaddr = FileUtil.getPathPart(filePath);
		String fileName = FileUtil.getNamePart(filePath);			
		if(!"".equals(storaType)&&!"local".equals(storaType)){
			pathObj = new PathObject(storageaddr, "", user, passw);
		}else{
			pathObj = new PathObject(storageaddr, "");
		}		
	 return removeFile(pathObj,fileName);
	}
	
	
	@Override
	public boolean fileExist(PathObject pathObj, String subPath, String fileName) throws Exception {
		boolean result = false;
		 // Only pathObj and fileName are checked; a null subPath is passed on to the backend as
		 // is.
		 if(pathObj==null||fileName == null){
			return result;
		  }
	    if(pathObj.getLocalRoot()!=null&&!"".equals(pathObj.getLocalRoot())){
			  FileStorage fileStorage = new FileStorageLocalImpl(pathObj);
			  result = fileStorage.fileExist(subPath,fileName);
		 }else{
			 FileStorage fileStorage = new FileStorageJFtpImpl(pathObj);
			 result = fileStorage.fileExist(subPath,fileName);
		 }
		return result;
	}

}
