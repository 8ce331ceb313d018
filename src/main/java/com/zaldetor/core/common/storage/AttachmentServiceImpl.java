/*
 * Resolves where attachments live and moves their bytes in and out of that storage: local disk, or
 * a network store reached with host, port, home directory, user and password. Most methods rebuild
 * a PathObject from the store_* entries of SysParameter.paraMap on every call, pick the local or
 * network form by the store_mode value, and pass it to a new FileServiceImpl. The usual flow is
 * uploadToTmpDir, then one of the saveAttachment overloads, which copies the temporary file into
 * storage and deletes it. The instance settings repStoragePara and sequFileName change how later
 * saves and uploads name and place files.
 */
package com.zaldetor.core.common.storage;

import com.zaldetor.core.common.systemparameter.SysParameter;
import com.zaldetor.core.common.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds only settings; storage parameters are reread from SysParameter.paraMap on each call, so
 * changes there take effect on the next call.
 */
public class AttachmentServiceImpl implements AttachmentService
{
	
	/**
	 * Used as the sub-directory under store_homeDir by saveAttachment(String), and as the second
	 * PathObject argument when loading in local mode.
	 */
	private String			attachmentDir;					// 临时目录
	private Logger			log			= Logger.getLogger(AttachmentServiceImpl.class);
	/**
	 * Read only by the two uploadSaveAttachment overloads; when true the stored name comes from
	 * PathObject.parseSequFileName instead of the caller's name.
	 */
	private boolean			sequFileName = true;				// 上载时文件名是否由序列生成
	/**
	 * Optional overrides keyed "stora_address", "stora_homedir", "stora_port" (String values) and
	 * "file_exist_newname" (must be a Boolean, since it is cast); null means the store_* defaults
	 * are used. loadAttachment, deleteAttachment and saveAttachment(String) never read it.
	 */
	private Map				repStoragePara = null;				// 替换默认值的存储参数

	/**
	 * The directory is kept as given; no check is made here that it exists.
	 */
	public AttachmentServiceImpl(String attachmentDir)
	{
		setAttachmentDir(attachmentDir);
	}

	// 将附件从存储目录中,加载为输入流
	@SuppressWarnings("deprecation")
	public InputStream loadAttachment(String filepath) throws Exception
	{
		// Splits the path into a storage address and a file name, builds a local or network
		// PathObject, and returns the stream from FileService.loadFile; the caller owns and must
		// close that stream.
		log.debug("将附件载入到流中,以便读取或输出,文件的路径是:" + filepath);
		InputStream stream = null;
		try
		{
			PathObject.addressType(filepath);
			String storageaddr = null;
			String fileName = null;

			// An absolute path carries its own directory, so store_address is used only for
			// relative paths.
			if (FileUtil.isAbsolutePath(filepath))
			{ // 绝对路径
				storageaddr = FileUtil.getPathPart(filepath);
				fileName = FileUtil.getNamePart(filepath);

			}
			else
			{ // 相对路径附加上系统参数中的地址
				// For a relative path the address comes from store_address, normalised through a
				// PathObject with an empty second part.
				storageaddr = SysParameter.paraMap.get("store_address");
				
				
				PathObject tmpPathObj = new PathObject(storageaddr, "");
				storageaddr = tmpPathObj.getFullpath();
				
                // On backslash-separator systems the relative name is passed through
                // FileUtil.toMSpath before lookup; elsewhere it is used unchanged.
                if (File.separatorChar == '\\')
                 { // 分隔符为反斜杠时
	              fileName = FileUtil.toMSpath(filepath);
                 }
                 else
                 { // 其他情况
	              fileName = filepath;
                 }
				

			}
			PathObject loadPathObj;
			// 判断存放模式是本地还是网络
			if ("local".equalsIgnoreCase(SysParameter.paraMap.get("store_mode")))
			{
				// The mode test here ignores case, so "LOCAL" also selects local storage.
				loadPathObj = new PathObject(storageaddr, attachmentDir);
			}
			else
			{
				// In network mode the connection is built only from store_* parameters; of the
				// values worked out above, only fileName is still used.
				String storagedir = SysParameter.paraMap.get("store_homeDir");
				String storageaddr1 = SysParameter.paraMap.get("store_address");
				String storagePort = SysParameter.paraMap.get("store_port");
				loadPathObj = new PathObject(storageaddr1, storagePort, storagedir, SysParameter.paraMap
						.get("store_user"), SysParameter.paraMap.get("store_passw"));
				log.debug("网络存储:host:" + storageaddr1);
			}
			FileService fileService = new FileServiceImpl();
			stream = fileService.loadFile(loadPathObj, fileName);
		}
		catch (IOException e)
		{
			// Only IOException is wrapped; any other exception from PathObject or FileService
			// propagates unchanged.
			log.error("将附件载入到流中出错");
			throw new Exception("将附件载入到流中出错", e);
		}
		return stream;
	}

	/**
	 * Delegates with the attachment's file path, so attach must not be null.
	 */
	public InputStream loadAttachment(IAttachment attach) throws Exception
	{
		return loadAttachment(attach.getFilePath());
	}

	// 从临时目录向正式目录保存文件
	@SuppressWarnings("deprecation")
	public String saveAttachment(String tmppath) throws Exception
	{
		// Copies a file from tmppath into store_homeDir/attachmentDir and returns just its bare
		// name, not a path.
		log.debug("将附件从临时目录保存到业务保存位置,临时目录的位置是:" + getAttachmentDir());
		String fileName;
		try
		{
			// These three values are read even in local mode, where the port is not used.
			String storagedir = SysParameter.paraMap.get("store_homeDir");

			String storageaddr = SysParameter.paraMap.get("store_address");
			
			String storagePort = SysParameter.paraMap.get("store_port");

			PathObject savePathObj;

			// 判断存放模式是本地还是网络
			if ("local".equals(SysParameter.paraMap.get("store_mode")))
			{ // 如果是本地保存方式
				// Unlike loadAttachment, the mode comparison here is case-sensitive, so only
				// exactly "local" selects local storage.
				savePathObj = new PathObject(storageaddr, storagedir);
			}
			else
			{
				savePathObj = new PathObject(storageaddr, storagePort, storagedir, SysParameter.paraMap
						.get("store_user"), SysParameter.paraMap.get("store_passw"));
				log.debug("网络存储:host:" + storageaddr + "," + storagedir + ",gethost:" + savePathObj.getHost());
			}

			FileService fileService = new FileServiceImpl();

			// The stored file keeps the temporary file's name part, so that name must already be
			// the one wanted in storage.
			fileName = FileUtil.getNamePart(tmppath);

			File tmpfile = new File(tmppath); 
			InputStream fileInputStream = new FileInputStream(tmpfile);
			boolean savefileed;
			try
			{
				savefileed = fileService.saveFile(savePathObj, getAttachmentDir(), fileName, fileInputStream);
			}
			finally
			{
				fileInputStream.close();
			}
			// The temporary file is removed after the stream is closed and before the save result
			// is checked, so it is gone even when saveFile returns false; the delete result is
			// ignored.
			tmpfile.delete();				//删除临时目录中的文件.

			// A false result is turned into an Exception that, being thrown inside the try, is not
			// rewrapped because only IOException is caught.
			if (savefileed == false)
			{
				throw new Exception("附件从临时目录保存到业务位置错误.");
			}

		}
		catch (IOException e)
		{
			log.error("将附件从临时目录保存到业务保存位置出错");
			throw new Exception("将附件从临时目录保存到业务保存位置出错", e);
		}

		return fileName;
	}

	/**
	 * Same as saveAttachment(String) using attach.getFilePath(); the return is still a bare file
	 * name.
	 */
	public String saveAttachment(IAttachment attach) throws Exception
	{
		return saveAttachment(attach.getFilePath());
	}

	// 删除存储目录上的文件
	public boolean deleteAttachment(String filePath) throws Exception
	{
		// Mirrors loadAttachment's path split, but a relative path here is anchored at
		// store_address plus store_homeDir, whereas loading passes an empty directory part.
		log.debug("开始删除磁盘上的文件，文件的路径是:" + filePath);
		FileService fileService = new FileServiceImpl();

		String storageaddr = null;
		String fileName = null;
		if (FileUtil.isAbsolutePath(filePath))
		{ // 绝对路径
			storageaddr = FileUtil.getPathPart(filePath);
			fileName = FileUtil.getNamePart(filePath);

		}
		else
		{ // 相对路径附加上系统参数中的地址
			storageaddr = SysParameter.paraMap.get("store_address");
			String storaHome = SysParameter.paraMap.get("store_homeDir");
			PathObject tmpPathObj = new PathObject(storageaddr, storaHome);
			storageaddr = tmpPathObj.getFullpath();
	
			
            if (File.separatorChar == '\\')
             { // 分隔符为反斜杠时
                fileName = FileUtil.toMSpath(filePath);
             }
             else
             { // 其他情况
            	fileName = filePath;
             }
			
		}

		PathObject loadPathObj;
		// 判断存放模式是本地还是网络
		if ("local".equalsIgnoreCase(SysParameter.paraMap.get("store_mode")))
		{
			// In local mode the directory already holds any home directory, so the second
			// PathObject argument is empty.
			loadPathObj = new PathObject(storageaddr, "");
		}
		else
		{
			String storageaddr1 = SysParameter.paraMap.get("store_address");
			String storagePort = SysParameter.paraMap.get("store_port");
			loadPathObj = new PathObject(storageaddr1, storagePort, SysParameter.paraMap.get("store_homeDir"), SysParameter.paraMap.get("store_user"),
					SysParameter.paraMap.get("store_passw"));
		}
		// 删除正式目录中的文件
		boolean result = fileService.removeFile(loadPathObj, fileName);
		log.debug("结束删除磁盘上的文件，删除的结果是:" + result);
		return result;
	}

	public boolean deleteAttachment(IAttachment attach) throws Exception
	{
		return deleteAttachment(attach.getFilePath());
	}

	/**
	 * Writes the stream under store_tempDir/uploadtmp with a name from parseSequFileName and
	 * returns that full path, which is the form the saveAttachment overloads take as their
	 * temporary-path argument.
	 */
	public String uploadToTmpDir(InputStream inputStream, String fileName) throws Exception
	{

		// Only this method reads store_tempDir.
		String tempdir = SysParameter.paraMap.get("store_tempDir");
		if (tempdir == null)
		{
			// With no store_tempDir the user.home system property is used, and "c:\temp" only if
			// that property is also absent.
			tempdir = System.getProperties().getProperty("user.home", "c:\\temp");
			log.warn("临时目录参数为NULL,启用默认值:" + tempdir);
		}

		PathObject temPpathObj = new PathObject(tempdir, "uploadtmp");
		String tmpfileName = temPpathObj.parseSequFileName(fileName); // 将上传文件名转化为系统的文件名

		// getFullpath is concatenated directly with the name, so the returned path relies on it
		// ending in a separator.
		String savepathfile = temPpathObj.getFullpath() + tmpfileName;
		if (log.isDebugEnabled())
			log.debug("全路径为:" + savepathfile);

		// The temporary copy is always local, whatever store_mode is set to.
		FileStorage tempFileStorage = new FileStorageLocalImpl(temPpathObj);
		tempFileStorage.saveFile(tmpfileName, inputStream);

		return savepathfile;
	}

	/**
	 * Like saveAttachment(String) but stores under operationSubDir and returns a relative path
	 * with forward slashes, or just the file name when operationSubDir is empty.
	 */
	public String saveAttachment(String uploadedTmpPath,  String operationSubDir) throws Exception
	{
		String storagedir = SysParameter.paraMap.get("store_homeDir");

		String storageaddr = SysParameter.paraMap.get("store_address");
		
		String storagePort = SysParameter.paraMap.get("store_port");
		
		// Each override replaces its default only when its value is non-null; an absent key keeps
		// the store_* value.
		if(repStoragePara!=null)
		{									//用传入的存储参数替换默认参数
				String temp_storageaddr = (String)repStoragePara.get("stora_address");
				if (temp_storageaddr != null)
					storageaddr = temp_storageaddr;
				
				String temp_storagedir = (String)repStoragePara.get("stora_homedir");
				if (temp_storagedir != null)
					storagedir = temp_storagedir;
				
				String temp_storagePort = (String)repStoragePara.get("stora_port");
				if (temp_storagePort != null)
					storagePort = temp_storagePort;
			
		}

		PathObject savePathObj;

		// 判断存放模式是本地还是网络
		if ("local".equals(SysParameter.paraMap.get("store_mode")))
		{ // 如果是本地保存方式
			savePathObj = new PathObject(storageaddr, storagedir);
		}
		else
		{
			savePathObj = new PathObject(storageaddr, storagePort, storagedir, SysParameter.paraMap.get("store_user"),
					SysParameter.paraMap.get("store_passw"));
			if (log.isDebugEnabled())
				log.debug("网络存储:host:" + storageaddr + "," + storagedir + ",gethost:" + savePathObj.getHost());
		}

		FileService fileService = new FileServiceImpl();

		// The stored name is the temporary file's name part, so callers control naming through
		// uploadToTmpDir.
		String fileName = FileUtil.getNamePart(uploadedTmpPath); // 提取不带路径的文件名

		File tmpfile = new File(uploadedTmpPath); 
		InputStream fileInputStream = new FileInputStream(tmpfile);

		boolean savefileed = false;
		try
		{
			savefileed = fileService.saveFile(savePathObj, operationSubDir, fileName, fileInputStream);
		}
		finally
		{
			fileInputStream.close();
		}
		// The temporary file is deleted whether or not saveFile succeeded.
		tmpfile.delete();				//删除临时目录中的文件.

		if (savefileed == false)
		{
			throw new Exception("附件从临时目录保存到业务位置错误.");
		}

		// The returned path is relative to the storage root, not a full path.
		String retPath = fileName;

		if (!CommonUtil.empty(operationSubDir))
		{
			retPath = savePathObj.chekcPath(operationSubDir) + fileName;
		}

		// The first regex turns each backslash into "/", the second collapses "//" once per pair:
		// "docs\\img\\a.doc" becomes "docs/img/a.doc", and a doubled backslash "docs\\\\a.doc"
		// becomes "docs/a.doc".
		retPath = retPath.replaceAll("\\\\", "/").replaceAll("//", "/"); // 将\替换为/
		if (log.isDebugEnabled())
			log.debug("保存的相对路径要以/保存:" + retPath);

		return retPath;
	}

	// 业务目录也会要求上传并创建子目录
	public String saveAttachment(String uploadedTmpPath, String operationDir, String operationSubDir) throws Exception
	{
		// Same steps as the two-argument form, with operationDir used only in the returned path;
		// files are saved under operationSubDir alone.
		String storagedir = SysParameter.paraMap.get("store_homeDir");

		String storageaddr = SysParameter.paraMap.get("store_address");
		
		String storagePort = SysParameter.paraMap.get("store_port");
		
		if(repStoragePara!=null)
		{									//用传入的存储参数替换默认参数
				String temp_storageaddr = (String)repStoragePara.get("stora_address");
				if (temp_storageaddr != null)
					storageaddr = temp_storageaddr;
				
				String temp_storagedir = (String)repStoragePara.get("stora_homedir");
				if (temp_storagedir != null)
					storagedir = temp_storagedir;
				
				String temp_storagePort = (String)repStoragePara.get("stora_port");
				if (temp_storagePort != null)
					storagePort = temp_storagePort;

		}

		// This reset runs after the overrides, so with an empty operationDir any "stora_homedir"
		// override is discarded and store_homeDir is used.
		if (operationDir == null || "".equals(operationDir))
		{
			storagedir = SysParameter.paraMap.get("store_homeDir");
		}

		PathObject savePathObj;

		// 判断存放模式是本地还是网络
		if ("local".equals(SysParameter.paraMap.get("store_mode")))
		{ // 如果是本地保存方式
			savePathObj = new PathObject(storageaddr, storagedir);
		}
		else
		{
			savePathObj = new PathObject(storageaddr, storagePort, storagedir, SysParameter.paraMap.get("store_user"),
					SysParameter.paraMap.get("store_passw"));
			if (log.isDebugEnabled())
				log.debug("网络存储:host:" + storageaddr + "," + storagedir);
		}

		FileService fileService = new FileServiceImpl();

		String fileName = FileUtil.getNamePart(uploadedTmpPath); // 提取不带路径的文件名

		File tmpfile = new File(uploadedTmpPath); 
		InputStream fileInputStream = new FileInputStream(tmpfile);

		boolean savefileed = false;
		try
		{
			// An empty sub-directory selects the three-argument saveFile, so the file lands
			// directly in the home directory.
			if (CommonUtil.empty(operationSubDir))
			{
				savefileed = fileService.saveFile(savePathObj, fileName, fileInputStream);
			}
			else
			{
				savefileed = fileService.saveFile(savePathObj, operationSubDir, fileName, fileInputStream);
			}
		}
		finally
		{
			fileInputStream.close();
		}
		tmpfile.delete();				//删除临时目录中的文件.

		if (savefileed == false)
		{
			throw new Exception("附件从临时目录保存到业务位置错误.");
		}

		String retPath = fileName;

		// With an empty operationDir the return is just the file name, even if a sub-directory was
		// used when saving.
		if (CommonUtil.empty(operationSubDir))
		{
			if (operationDir != null && !"".equals(operationDir))
				retPath = savePathObj.chekcPath(operationDir) + fileName;
		}
		else
		{
			if (operationDir != null && !"".equals(operationDir))
				retPath = savePathObj.chekcPath(operationDir + "/" + operationSubDir) + fileName;
		}

		retPath = retPath.replaceAll("\\\\", "/").replaceAll("//", "/"); // 将\替换为/
		if (log.isDebugEnabled())
			log.debug("保存的相对路径要以/保存:" + retPath);
		return retPath;
	}

	// stream:文件的流 filePath:文件的路径,用于提取文件名 operationDir:文件存放的目录；
	// operationSubDir:文件存放的子目录，需要建立的;
	public String saveAttachment(InputStream stream, String filePath, String operationDir, String operationSubDir)
			throws Exception
	{

		// Saves from a caller-supplied stream; filePath only supplies the name part, and the
		// stream is not closed here.
		String storagedir = SysParameter.paraMap.get("store_homeDir");

		String storageaddr = SysParameter.paraMap.get("store_address");
		
		String storagePort = SysParameter.paraMap.get("store_port");

		// The reset runs before the overrides, so here a "stora_homedir" override still wins even
		// when operationDir is empty.
		if (operationDir == null || "".equals(operationDir))
		{
			storagedir = SysParameter.paraMap.get("store_homeDir");
		}
		
		// The same override rules as the other saveAttachment overloads apply.
		if(repStoragePara!=null)
		{									//用传入的存储参数替换默认参数
				String temp_storageaddr = (String)repStoragePara.get("stora_address");
				if (temp_storageaddr != null)
					storageaddr = temp_storageaddr;
				
				String temp_storagedir = (String)repStoragePara.get("stora_homedir");
				if (temp_storagedir != null)
					storagedir = temp_storagedir;
				
				String temp_storagePort = (String)repStoragePara.get("stora_port");
				if (temp_storagePort != null)
					storagePort = temp_storagePort;

		}

		PathObject savePathObj;

		// 判断存放模式是本地还是网络
		if ("local".equals(SysParameter.paraMap.get("store_mode")))
		{ // 如果是本地保存方式
			savePathObj = new PathObject(storageaddr, storagedir);
		}
		else
		{
			savePathObj = new PathObject(storageaddr, storagePort, storagedir, SysParameter.paraMap.get("store_user"),
					SysParameter.paraMap.get("store_passw"));
			if (log.isDebugEnabled())
				log.debug("网络存储:host:" + storageaddr + "," + storagedir);
		}

		FileService fileService = new FileServiceImpl();

		// Example: filePath "/up/x/report.pdf" stores the file as "report.pdf" under the chosen
		// directory.
		String fileName = FileUtil.getNamePart(filePath); // 提取不带路径的文件名

		if (CommonUtil.empty(operationSubDir))
		{
			if (!fileService.saveFile(savePathObj, fileName, stream))
			{
				throw new Exception("附件从临时目录保存到业务位置错误.");
			}
		}
		else
		{
			if (!fileService.saveFile(savePathObj, operationSubDir, fileName, stream))
			{
				throw new Exception("附件从临时目录保存到业务位置错误.");
			}
		}

		// chekcPath is called even when operationSubDir is empty, and operationDir never appears
		// in the returned path.
		String retPath = savePathObj.chekcPath(operationSubDir) + fileName;

		retPath = retPath.replaceAll("\\\\", "/").replaceAll("//", "/"); // 将\替换为/
		if(log.isDebugEnabled())
		log.debug("保存的相对路径要以/保存:" + retPath);
		return retPath;
	}

	// 文件直接上传到工作目录下
	public String uploadSaveAttachment(InputStream stream, String filename, String operationSubDir) throws Exception
	{
		// Writes the stream straight into storage, without a temporary copy, and returns the full
		// stored path rather than a relative one.
		Boolean file_exist_newname = false;					//文件名已经存在时，是否采用新名称
		String storagedir = SysParameter.paraMap.get("store_homeDir");
		String storageaddr = SysParameter.paraMap.get("store_address");
		String storagePort = SysParameter.paraMap.get("store_port");
		
		if(repStoragePara!=null)
		{									//用传入的存储参数替换默认参数
				String temp_storageaddr = (String)repStoragePara.get("stora_address");
				if (temp_storageaddr != null)
					storageaddr = temp_storageaddr;
				
				String temp_storagedir = (String)repStoragePara.get("stora_homedir");
				if (temp_storagedir != null)
					storagedir = temp_storagedir;
				
				String temp_storagePort = (String)repStoragePara.get("stora_port");
				if (temp_storagePort != null)
					storagePort = temp_storagePort;
					
				// The cast requires a Boolean value; a missing key becomes false, so renaming on
				// collision is opt-in.
				file_exist_newname=(Boolean)repStoragePara.get("file_exist_newname");
				if(file_exist_newname==null)
					file_exist_newname=false;

		}

		PathObject savePathObj;

		// 判断存放模式是本地还是网络
		if ("local".equalsIgnoreCase(SysParameter.paraMap.get("store_mode")))
		{ // 如果是本地保存方式
			savePathObj = new PathObject(storageaddr, storagedir);
		}
		else
		{
			savePathObj = new PathObject(storageaddr, storagePort, storagedir, SysParameter.paraMap.get("store_user"),
					SysParameter.paraMap.get("store_passw"));
			if (log.isDebugEnabled())
				log.debug("网络存储:host:" + storageaddr + "," + storagedir);
		}

		// The sub-directory is added to savePathObj itself, so later name generation, existence
		// checks and the returned path all include it.
		if (operationSubDir != null && !"".equals(operationSubDir))
		{
			savePathObj.addSubDirtoPath(operationSubDir);
		}

		
		String attmFilename;
		
		// The sequence name is generated after the sub-directory is added, so it is worked out
		// against the final directory.
		if(sequFileName)
		{
			attmFilename = savePathObj.parseSequFileName(filename);
		}
		else
			attmFilename=filename;
		
		
		FileService fileService = new FileServiceImpl();
		
		//文件名已经存在时，采取新名称保存文件
		if(file_exist_newname)
		{
			// Passing a null sub-path makes fileExist check directly inside savePathObj, which
			// already contains the sub-directory.
			String subPath=null;

			// Counter appended by FileNameExitNewName; it starts at 1 on the first collision and
			// grows by one per taken name.
			int fileNameNo=0;				//文件名重复时，上传文件名后面的序号
			String attmFilenameSave =attmFilename;
			boolean fileNameExit = fileService.fileExist(savePathObj,subPath, attmFilename);				//上传的文件名是否已经存在
			// Each candidate is built from the first name, not the previous candidate: numbers 1,
			// 2, 3 are tried in turn until fileExist returns false; the loop has no upper bound.
			while(fileNameExit)
			{								//文件名已经存在时，取得新的文件名
				fileNameNo+=1;
				
				attmFilename=FileUtil.FileNameExitNewName( attmFilenameSave,  fileNameNo);

				fileNameExit = fileService.fileExist(savePathObj,subPath, attmFilename);	
			}
		}

		if (log.isDebugEnabled())
			log.debug("全路径为:" + savePathObj.getFullpath() + attmFilename);
		if (!fileService.saveFile(savePathObj, attmFilename, stream))
		{
			throw new Exception("附件保存到业务位置错误.");
		}

		// The return includes the storage address and directory, unlike the relative paths from
		// the saveAttachment overloads.
		return savePathObj.getFullpath() + attmFilename;
	}

	// 文件直接上传到工作目录下
	public String uploadSaveAttachment(InputStream stream, String filename, String operationDir, String operationSubDir)
			throws Exception
	{
		// Same as the three-argument uploadSaveAttachment, except that an empty operationDir
		// resets the home directory.
		Boolean file_exist_newname = false;					//文件名已经存在时，是否采用新名称

		String storagedir = SysParameter.paraMap.get("store_homeDir");
		
		String storageaddr = SysParameter.paraMap.get("store_address");
		
		String storagePort = SysParameter.paraMap.get("store_port");
		
		if(repStoragePara!=null){
				String temp_storageaddr = (String)repStoragePara.get("stora_address");
				if (temp_storageaddr != null)
					storageaddr = temp_storageaddr;
				
				String temp_storagedir = (String)repStoragePara.get("stora_homedir");
				if (temp_storagedir != null)
					storagedir = temp_storagedir;
				
				String temp_storagePort = (String)repStoragePara.get("stora_port");
				if (temp_storagePort != null)
					storagePort = temp_storagePort;
				
				file_exist_newname=(Boolean)repStoragePara.get("file_exist_newname");
				if(file_exist_newname==null)
					file_exist_newname=false;
		}

		// The reset follows the overrides, so an empty operationDir drops any "stora_homedir"
		// override; a non-empty operationDir is not otherwise added to the path.
		if (operationDir == null || "".equals(operationDir))
		{
			storagedir = SysParameter.paraMap.get("store_homeDir");
		}

		PathObject savePathObj;

		// 判断存放模式是本地还是网络
		if ("local".equalsIgnoreCase(SysParameter.paraMap.get("store_mode")))
		{ // 如果是本地保存方式
			savePathObj = new PathObject(storageaddr, storagedir);
		}
		else
		{
			savePathObj = new PathObject(storageaddr, storagePort, storagedir, SysParameter.paraMap.get("store_user"),
					SysParameter.paraMap.get("store_passw"));
			if (log.isDebugEnabled())
				log.debug("网络存储:host:" + storageaddr + "," + storagedir);
		}

		// As in the other overload, later naming and existence checks use this extended path.
		if (operationSubDir != null && !"".equals(operationSubDir))
		{
			savePathObj.addSubDirtoPath(operationSubDir);
		}
		
		String attmFilename;
		
		if(sequFileName)								//使用序列上载文件名
			attmFilename = savePathObj.parseSequFileName(filename);
		else
			attmFilename = filename;
		
		FileService fileService = new FileServiceImpl();
		//文件名已经存在时，采取新名称保存文件
		if(file_exist_newname)
		{

			String subPath=null;

			int fileNameNo=0;				//文件名重复时，上传文件名后面的序号
			String attmFilenameSave =attmFilename;
			boolean fileNameExit = fileService.fileExist(savePathObj,subPath, attmFilename);				//上传的文件名是否已经存在
			while(fileNameExit)
			{								//文件名已经存在时，取得新的文件名
				fileNameNo+=1;
				attmFilename=FileUtil.FileNameExitNewName( attmFilenameSave,  fileNameNo);

				fileNameExit = fileService.fileExist(savePathObj,subPath, attmFilename);	
				
			}
		}

		if (log.isDebugEnabled())
			log.debug("全路径为:" + savePathObj.getFullpath() + attmFilename);
		if (!fileService.saveFile(savePathObj, attmFilename, stream))
		{
			throw new Exception("附件保存到业务位置错误.");
		}

		// The full path, including any sub-directory, is returned.
		return savePathObj.getFullpath() + attmFilename;
	}

	/*
	 * 直接将文件上传到绝对路径目录下
	 */
	public String uploadFileToAbsolutePath(InputStream stream, String filename, String AbsolutePath) throws Exception
	{
		// Ignores every store_* parameter and sequFileName; the file keeps the caller's name
		// unless a collision forces a numbered one.
		Boolean file_exist_newname = false;					//文件名已经存在时，是否采用新名称
		
		// An empty second part means files go directly into AbsolutePath.
		PathObject savePathObj  = new PathObject(AbsolutePath, "");  
		
		String attmFilename = filename;  

		FileService fileService = new FileServiceImpl();
		//文件名已经存在时，采取新名称保存文件
		
		if(repStoragePara!=null)
		{
			// Only "file_exist_newname" is read from the overrides here; address, home directory
			// and port overrides have no effect.
			file_exist_newname=(Boolean)repStoragePara.get("file_exist_newname");
			if(file_exist_newname==null)
				file_exist_newname=false;
		}
		
		if(file_exist_newname)
		{
			String subPath=null;

			int fileNameNo=0;				//文件名重复时，上传文件名后面的序号
			String attmFilenameSave =attmFilename;
			boolean fileNameExit = fileService.fileExist(savePathObj,subPath, attmFilename);				//上传的文件名是否已经存在
			while(fileNameExit)
			{								//文件名已经存在时，取得新的文件名
				fileNameNo+=1;
				attmFilename=FileUtil.FileNameExitNewName( attmFilenameSave,  fileNameNo);
				
				fileNameExit = fileService.fileExist(savePathObj,subPath, attmFilename);	
				
			}
		}

		if (log.isDebugEnabled())
			log.debug("全路径为:" + savePathObj.getFullpath() + attmFilename);
		if (!fileService.saveFile(savePathObj, attmFilename, stream))
		{
			throw new Exception("附件保存到业务位置错误.");
		}

		// getFullpath of the given directory plus the final, possibly renumbered, name.
		return savePathObj.getFullpath() + attmFilename;
	}

	public String getAttachmentDir()
	{
		return attachmentDir;
	}

	public void setAttachmentDir(String attachmentDir)
	{
		this.attachmentDir = attachmentDir;
	}

	public boolean isSequFileName()
	{
		return sequFileName;
	}

	public void setSequFileName(boolean sequFileName)
	{
		this.sequFileName = sequFileName;
	}

	public Map getRepStoragePara()
	{
		return repStoragePara;
	}

	/**
	 * The map is stored by reference, so later changes to it by the caller affect the next save or
	 * upload.
	 */
	public void setRepStoragePara(Map repStoragePara)
	{
		this.repStoragePara = repStoragePara;
	}

}
