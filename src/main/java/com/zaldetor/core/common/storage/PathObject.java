/*
 * Holds a storage location as a root plus a relative offset, and precomputes the joined full path
 * with normalized separators. A local root with a null host means the local file system; the host
 * constructors clear the root and keep the credentials, port and scheme prefix for remote use.
 * Each constructor and setOffpath run checkPath, which normalizes the root and the offset through
 * chekcPath and rebuilds fullpath. The other setters do not, so fullpath can lag behind them. The
 * directory checks and sub-directory appends then work from fullpath.
 */
package com.zaldetor.core.common.storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PathObject {
	private String localRoot=null;
	private String host;
	private String fsType;
	private String port;		//可选端口号
	private String user;		//可选用户名
	private String passw;		//可选密码
	private String offpath;
	private String fullpath;
	
	public PathObject(){
		
	}
	
	public PathObject(String localRoot,String offpath){
		this.localRoot=localRoot;
		this.host=null;			  //host 为空就认为使用本地文件系统
		this.offpath=offpath;
		checkPath();
	}
	
	public PathObject(String host,String offpath,String user,String passw){
		this.host=host;
		int idx=host.indexOf("://");
		if(idx==-1){
			this.fsType="";
		}else{
			this.fsType=host.substring(0, idx+1);
		}
		this.localRoot=null; 		//添加host后,就认为使用远程文件系统
		this.offpath=offpath;
		this.user=user;
		this.passw=passw;
		checkPath();
	}
	
	public PathObject(String host,String port,String offpath,String user,String passw){
		this.host=host;
		int idx=host.indexOf("://");
		if(idx==-1){
			this.fsType="";
		}else{
			this.fsType=host.substring(0, idx+1);
		}
		this.port=port;
		this.localRoot=null; 		//添加host后,就认为使用远程文件系统
		this.offpath=offpath;
		this.user=user;
		this.passw=passw;
		checkPath();
	}
	
	public static synchronized String addressType(String addrPath){
		String storType="";
		int filepart=addrPath.indexOf(':');
		boolean local=true;		//为true时,指示是本地文件
		if (addrPath.startsWith("\\\\")) {
			local=false;
			storType="\\\\";
		}
		if(local&&filepart>1){
			storType=addrPath.substring(0, filepart).toLowerCase();
			if (storType.equalsIgnoreCase("ftp")) {
				storType="ftp";
			} else if (storType.equalsIgnoreCase("http")) {
				storType="http";
			} else if (storType.equalsIgnoreCase("smb")) {
				storType="smb";
			}

		}
		return storType;
	}

	/**
	 * 解析文件名生成新的序列文件名
	 */
	public String parseSequFileName(String fileName) {
		String fex="";
		int i = fileName.lastIndexOf(".");
		if (i > 0) {
			fex = fileName.substring(i);
		}
		new String(fileName);
		StringBuffer sequId=new StringBuffer("");
		sequId.append(new SimpleDateFormat("yyyyMdhms").format(new Date()));
		Random random=new Random();
		// Makes eight draws with bounds 100 to 107. A value that is the ASCII code of a digit or
		// letter is appended as that character, and any other value as its decimal digits, so 65
		// adds "A" and 92 adds "92".
		for (int n = 100;n < 108;n++) {
			int raNum = random.nextInt(n);
			if((raNum>=48 && raNum<=57) ||(raNum>=65 && raNum<=90 ) ||(raNum >=97 && raNum<=122)){
				sequId.append((char) raNum);
			}else{
				sequId.append(raNum);
			}
		}
		sequId.append(fex);
		return sequId.toString();
	}
	/**
	 * 检测,调整路径分隔符为'/'或'\'
	 * ,与开头结尾要输出'/'或'\'
	 * @param offpath
	 * @return offpath
	 */
	public String chekcPath(String offpath){
		return chekcPath(offpath,false);
	}

	/**
     * 检测,调整路径分隔符为'/'或'\'
     * ,与开头结尾要输出'/'或'\'
     * @param offpath       Local 根路径  isRoot:是否是根目录,如果是根目录开头部分不需要去除
     * @return offpath
     */
	public String chekcPath(String offpath,boolean isroot){
		char s='/';
		String sp="/";
		if(offpath==null||"".equals(offpath)){
			return offpath;
		}
		new String(offpath);
		if(localRoot!=null){  //固定的本地存储路径
			if(File.separatorChar=='/'){
				offpath=offpath.replace('\\',File.separatorChar);
			}else{
				offpath=offpath.replace('/',File.separatorChar);
			}
		    s=File.separatorChar;
			sp=File.separator;
		}else{
			offpath=offpath.replace('\\','/');
		}
		// One leading separator is dropped from offsets so they can join a root that already ends
		// in one; roots keep theirs.
		if(!isroot&&offpath.charAt(0)==s){	//根路径开头不必处理
			offpath=offpath.substring(1);
		}
        if(offpath.charAt(offpath.length()-1)!=s){     //加上尾部分隔符
        	offpath=offpath+sp;
        	// So on a backslash platform, "a/b" ends as a\b followed by two backslashes.
        	if(localRoot!=null&&File.separatorChar!='/'){  //本地路径在非'/'分隔符的系统上使用双分隔符
        		offpath=offpath+sp;
        	}
        }
        return offpath;
	}
	
	protected void checkPath(){
		if(localRoot!=null){  //本地固定路径
			localRoot=chekcPath(localRoot,true);
			offpath=chekcPath(offpath);
			// An empty offset leaves fullpath equal to the normalized root.
			if(localRoot.endsWith("/") && offpath.startsWith("/")){
				fullpath=localRoot+offpath; //避免分隔进替换的问题
				fullpath=fullpath.replaceAll("//", "/");
			}else{
				fullpath=localRoot+offpath;
			}
		}else{
			offpath=chekcPath(offpath);
			// Remote paths are always rooted: the offset "\docs" becomes "docs/" and fullpath
			// becomes "/docs/", while an empty offset gives "/".
			fullpath="/"+offpath;
			fullpath=fullpath.replaceAll("//", "/");
		}
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setLocalRoot(String localRoot) {
		this.localRoot = localRoot;
	}

	public String getHost() {
		return host;
	}
	
	public String getLocalRoot(){
		return localRoot;
	}
	
	public String getOffpath() {
		return offpath;
	}

	/**
	 * 修改路径需要重新检测,规范路径
	 * @param offpath
	 */
	public void setOffpath(String offpath) {
		// This is the only setter that recomputes fullpath, and doing so also drops anything added
		// by addSubDirtoPath.
		this.offpath = offpath;
		checkPath();
	}

	public String getPassw() {
		return passw;
	}

	public void setPassw(String passw) {
		this.passw = passw;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getFsType() {
		return fsType;
	}

	public void setFsType(String fsType) {
		this.fsType = fsType;
	}

	public String getFullpath() {
		return fullpath;
	}
	public String getFullpathDir(){
		// Drops just the last character, the trailing separator; after a doubled ending, one
		// separator remains.
		return fullpath.substring(0, fullpath.length()-1);
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	/**
	 * 路径是否存在,同时可以创建路径
	 * @param autoCreatDir 如果目录不存在,是否自动创建目录
	 * @return
	 */
	public boolean pathDirExist(boolean autoCreatDir){
		boolean result=true;
		if(localRoot!=null){
			File file=new File(getFullpathDir());
			result=file.exists();
			// An exception from mkdirs is swallowed and leaves the result false; in remote mode
			// the method prints a message and returns false.
			if(autoCreatDir&&!result){
				try {
					result=file.mkdirs();
				} catch (Exception e) {}
			}
		}else{
			System.out.println("pathDirExist(),不是本地模式不能用此方法。");
			result=false;
		}
		return result;
	}
	
	public boolean pathDirExist(String addSubDir,boolean autoCreatDir){
		boolean result=true;
		if(localRoot!=null){
			String directory=getFullpath();
			// addSubDir is appended as given, without separator normalization.
			directory=directory+addSubDir;
			File file=new File(directory);
			result=file.exists();
			if(autoCreatDir&&!result){
				try {
					result=file.mkdirs();
				} catch (Exception e) {}
			}
		}else{
			System.out.println("pathDirExist(),不是本地模式不能用此方法。");
			result=false;
		}
		return result;
	}
	
	public void addSubDirtoPath(String addSubDir){
		// The sub-directory is normalized like an offset and then appended; offpath itself is not
		// changed.
		addSubDir=chekcPath(addSubDir,false);
		this.fullpath=fullpath+addSubDir;
	}

}
