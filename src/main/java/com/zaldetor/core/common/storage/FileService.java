package com.zaldetor.core.common.storage;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件存储服务
 */
public interface FileService {
	
	/**
	 * 方法描述: 加载文件到内存InputStream
	 * @param pathObj
	 * @param 文件名
	 * @return InputStream 
	 */
	InputStream loadFile(PathObject pathObj, String fileName) throws Exception;
	/**
	 * 方法描述: 加载文件到内存InputStream
	 * @param pathObj
	 * @param 子路径
	 * @param 文件名
	 * @return InputStream 
	 */
	InputStream loadFile(PathObject pathObj, String subPath, String fileName) throws Exception;
	/**
	 * 方法描述: 加载文件到内存字节数组
	 * @param pathObj
	 * @param 文件名
	 * @return byte[]
	 */
	byte[] loadFileToArrayByte(PathObject pathObj, String fileName) throws Exception;
	byte[] loadFileToArrayByte(PathObject pathObj, String subPath, String fileName) throws Exception;
	
	boolean removeFile(PathObject pathObj,String fileName)  throws Exception;
	/**
	 * Removes by full path. user and passw are used only when the path's address type is neither
	 * empty nor "local".
	 */
	boolean removeFile(String filePath,String user,String passw) throws Exception; 
	
	/**
	 * 方法描述: 保存内存byte数据到存储系统
	 * @param pathObj
	 * @param 保存到文件名 注意：文件路径在pathObj中获取
	 * @param 文件byte内存数据
	 * @return 保存成功的份数,主要针对多份存储，返回0-pathObjs.length之间 
	 */
	int saveFile(PathObject[] pathObjs, String fileName, byte[] fileBytes) throws Exception;
	/**
	 * 方法描述: 保存内存byte数据到存储系统
	 * @param pathObj
	 * @param 保存到文件名 注意：文件路径在pathObj中获取
	 * @param 文件byte内存数据
	 * @return 保存成功
	 */
	boolean saveFile(PathObject pathObj, String fileName, byte[] fileBytes) throws Exception;
	/**
	 * 方法描述: 保存内存byte数据到存储系统
	 * @param pathObj
	 * @param 保存到子目录，与pathObj中路径一起生成最终保存路径
	 * @param 保存到文件名 注意：文件路径在pathObj中获取
	 * @param byte数据
	 * @return 保存成功
	 */
	boolean saveFile(PathObject pathObj, String subPath, String fileName, byte[] fileBytes) throws Exception;
	/**
	 * Array overloads save to each PathObject in turn and return how many succeeded, from 0 to
	 * pathObjs.length.
	 */
	int saveFile(PathObject[] pathObjs, String subPath, String fileName, byte[] fileBytes) throws Exception;
	boolean saveFile(PathObject pathObj, String subPath, String fileName, InputStream inStream) throws Exception;
	int saveFile(PathObject[] pathObjs, String subPath, String fileName, InputStream inStream) throws Exception;
	boolean saveFile(PathObject pathObj, String fileName, InputStream inStream) throws Exception;
	int saveFile(PathObject[] pathObjs, String fileName, InputStream inStream) throws Exception;
	
	boolean  fileExist(PathObject pathObj, String subPath, String fileName) throws Exception;
	
	/**
	 * FileServiceImpl returns null for a null pathObj or fileName, or when the local directory
	 * check fails. The caller owns the returned stream and must close it.
	 */
	OutputStream getSaveOutStream(PathObject pathObj, String fileName) throws Exception;
	/**
	 * A non-null subPath is appended to pathObj's offpath, which modifies the object passed in.
	 */
	OutputStream getSaveOutStream(PathObject pathObj, String subPath, String fileName) throws Exception;
	

}
