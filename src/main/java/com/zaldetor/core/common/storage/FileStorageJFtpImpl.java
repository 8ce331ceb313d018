/*
 * Stores and reads files on an FTP server through the cz.dhl.ftp client, behind the FileStorage
 * interface. Every remote operation first calls initConnect, which builds one FtpConnect from the
 * PathObject on first use, keeps one Ftp client in fields shared by all calls, and reconnects only
 * when that client reports it is disconnected. Remote paths are the PathObject full path, an
 * optional checked subpath and the file name, joined by plain concatenation into an FtpFile that
 * backs FtpInputStream or FtpOutputStream. IOExceptions are logged and rethrown as plain
 * Exception.
 */
package com.zaldetor.core.common.storage;

import com.zaldetor.core.common.util.CommonUtil;

import cz.dhl.ftp.Ftp;
import cz.dhl.ftp.FtpConnect;
import cz.dhl.ftp.FtpFile;
import cz.dhl.ftp.FtpInputStream;
import cz.dhl.ftp.FtpOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JFtp
 */
public class FileStorageJFtpImpl implements FileStorage {
    protected final static Log       log=LogFactory.getLog(FileStorageJFtpImpl.class);
    /**
     * Source of host, port, credentials and base path; stays null after the no-argument
     * constructor, so setPathObj must be called before any remote operation.
     */
    private PathObject pathObj;
    /**
     * Connection settings, built only once per instance, so they reflect the PathObject in place
     * at the first initConnect even if setPathObj is called later.
     */
    private FtpConnect ftpCn=null;
    /**
     * The one FTP client session reused by every operation until logout disconnects it.
     */
    private Ftp ftpcl=null;
    public FileStorageJFtpImpl() {

  }
    /**
     * 使用路径对象构造
     * @param pathObj 路径对象
     */
    public FileStorageJFtpImpl(PathObject pathObj) {
        log.debug("jftp:host:"+pathObj.getHost()+","+pathObj.getOffpath()+","+pathObj.getLocalRoot());
        this.pathObj = pathObj;
    }
    public FileStorageJFtpImpl(String host, String user, String passwd,String offpath) {
        PathObject pathObj = new PathObject(host,offpath,user,passwd);
        this.pathObj=pathObj;
    }
    public FileStorageJFtpImpl(String host, String port, String user, String passwd,String offpath) {
        PathObject pathObj = new PathObject(host,port,offpath,user,passwd);
        this.pathObj=pathObj;
    }    
    public PathObject getPathObj() {
        return pathObj;
    }

    public void setPathObj(PathObject pathObj) {
        this.pathObj = pathObj;
    }
    /**
     * 初始化FTP连接
     */
    private void initConnect() throws IOException{
        // Defaults to 21, but a port string set on the PathObject always replaces it.
        int port=21;
        if(!CommonUtil.empty(pathObj.getPort())){
            // A non-numeric port throws NumberFormatException, which is unchecked and so passes
            // through every IOException handler in this class.
            port=Integer.parseInt(pathObj.getPort());
        }
        if(ftpCn==null){
            ftpCn=FtpConnect.newConnect(pathObj.getHost());
            // The port is pushed only when one was given or the type is "ftp"; for example an
            // empty port with type "ftp" sets 21, while an empty port with another type leaves the
            // FtpConnect setting untouched.
            if(!CommonUtil.empty(pathObj.getPort())||"ftp".equalsIgnoreCase(pathObj.getFsType())){
                ftpCn.setPortNum(port);
            }
            ftpCn.setUserName(pathObj.getUser());
            ftpCn.setPassWord(pathObj.getPassw());
        }
        if(ftpcl==null)ftpcl=new Ftp();
        if (!ftpcl.isConnected()){
            ftpcl.connect(ftpCn);
        }    
        // Checked again after connect so a failed connection surfaces as an IOException, which
        // callers log and wrap, instead of a later failure on a dead session.
        if (!ftpcl.isConnected()){
            throw new IOException("FTP连接不成功."+pathObj.getHost()+","+port+","+pathObj.getUser());
        }        
    }
    /**
     * Returns an open stream on the remote file; the caller must close it, and the session stays
     * in use while it reads.
     */
    public InputStream loadFile(String fileName) throws Exception {
        InputStream fileStream=null;
        String ftpAbsolutePath=null;
        try {
            this.initConnect();
            // No separator is added between the full path and fileName, so fileName must carry
            // whatever the base path lacks.
            FtpFile file =new FtpFile(pathObj.getFullpath()+fileName,ftpcl);
            ftpAbsolutePath=file.getAbsolutePath();
            fileStream = new FtpInputStream(file);
            return fileStream;
        } catch (IOException fnte) {
            log.error("载入文件不存在:" + fnte.getMessage() +ftpAbsolutePath,fnte);
            throw new Exception(fnte);
        } 
    }

    public InputStream loadFile(String subPath, String fileName) throws Exception {
        InputStream fileStream=null;
        // The subpath is checked before the try, so anything chekcPath throws is not logged or
        // wrapped here.
        String vsubPath = pathObj.chekcPath(subPath);
        String ftpAbsolutePath=null;
        try {
            this.initConnect();
            FtpFile file = new FtpFile(pathObj.getFullpath()+vsubPath+fileName,ftpcl);
            ftpAbsolutePath=file.getAbsolutePath();
            fileStream = new FtpInputStream(file);
            return fileStream;
        } catch (IOException fnte) {
            log.error("载入文件不存在:" + fnte.getMessage()+ftpAbsolutePath,fnte);
            throw new Exception(fnte);
        } 
    }

    /**
     * Reads the whole remote file into memory in 1024-byte chunks; a 2500-byte file takes reads of
     * 1024, 1024 and 452 bytes, then -1 ends the loop.
     */
    public byte[] loadFileToArrayByte(String fileName) throws Exception {
        InputStream fileStream = loadFile(fileName);

        byte[] buff = new byte[1024];
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream() ;
        int inputLength=0;
        try {
            while ((inputLength = fileStream.read(buff,0,buff.length)) != -1) {
            byteOut.write(buff,0,inputLength);
            }
        } catch (IOException ioe) {
            log.error("文件读写错误:" + ioe.getMessage(),ioe);
            throw new Exception(ioe);
        } finally {
            if (byteOut != null) {
                try {
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                    // the collected bytes after the finally block.
                    byteOut.close();
                } catch (IOException ce) {
                }
            }
            if (fileStream != null) {
                try {
                    // Close failures are ignored, so bytes already read are still returned.
                    fileStream.close();
                } catch (IOException ce) {
                }
            }
        }
        return byteOut.toByteArray();
    }

    /**
     * Works like the one-argument version but resolves the file under the checked subpath; its
     * wrapped exception carries only the message of the IOException.
     */
    public byte[] loadFileToArrayByte(String subPath, String fileName) throws Exception {
        InputStream fileStream = loadFile(subPath, fileName);
        byte[] buff = new byte[1024];
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream() ;
        int inputLength=0;
        try {
            while ((inputLength = fileStream.read(buff,0,buff.length)) != -1) {
            byteOut.write(buff,0,inputLength);
            }
        } catch (IOException ioe) {
            log.error("文件读写错误:" + ioe.getMessage(),ioe);
            throw new Exception(ioe.getMessage());
        } finally {
            if (byteOut != null) {
                try {
                    byteOut.close();
                } catch (IOException ce) {
                }
            }
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException ce) {
                }
            }
        }
        return byteOut.toByteArray();
    }

    /**
     * Reports connection success as a boolean and swallows the IOException; a bad port string
     * still escapes as NumberFormatException.
     */
    public boolean login() {
        boolean result=false;
        try {
            this.initConnect();
            result=true;
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Only disconnects; both connection fields are kept, so the next operation reconnects through
     * the same objects.
     */
    public void logout() {
        if(ftpcl!=null){
            ftpcl.disconnect();
        }
    }

    /**
     * Writes the whole array in one call; this overload does not create missing parent
     * directories.
     */
    public boolean saveFile(String fileName, byte[] fileBytes) throws Exception {
        FtpOutputStream out = null;
        boolean result=false;
        String ftpAbsolutePath=null;
        try {
            this.initConnect();
            // The resolved path is kept only for the error log.
            FtpFile file=new FtpFile(pathObj.getFullpath()+fileName,ftpcl);
            ftpAbsolutePath=file.getAbsolutePath();
            out = new FtpOutputStream(file);
            out.write(fileBytes);
            out.flush();
            result=true;
        } catch (IOException ioe) {
            log.error("文件读写错误:" + ioe.getMessage() +ftpAbsolutePath,ioe);
            throw new Exception(ioe);
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException ioe1) {
                    result=false;	// 关闭时服务器拒绝或中止了传输
                }
        }
        // Returns false when the server rejects the transfer at close; other failures throw.
        return result;
    }

    /**
     * Copies the caller's stream in 1024-byte chunks until read returns -1; inStream is not closed
     * here and stays the caller's to close.
     */
    public boolean saveFile(String fileName, InputStream inStream) throws Exception {
        FtpOutputStream out = null;
        boolean result=false;
        String ftpAbsolutePath=null;
        try {
            this.initConnect();
            FtpFile file = new FtpFile(pathObj.getFullpath()+fileName,ftpcl);
            FtpFile fileDir = new FtpFile(file.getParent(),ftpcl);
            // Missing parent directories are created first, and the mkdirs result is not checked;
            // a real failure shows up when the output stream opens or writes.
            if(!fileDir.exists())fileDir.mkdirs();
            ftpAbsolutePath=file.getAbsolutePath();
            out = new FtpOutputStream(file);
            byte[] buff = new byte[1024];
            int len;
            while ((len = inStream.read(buff, 0, buff.length)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            // Set before the stream is closed, so it means every byte was handed to the stream;
            // the close in finally can still turn it false.
            result=true;
        } catch (IOException ioe) {
            log.error("文件读写错误:" + ioe.getMessage() +ftpAbsolutePath,ioe);
            throw new Exception(ioe);
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException ioe1) {
                    result=false;	// 关闭时服务器拒绝或中止了传输
                }
        }
        return result;
    }

    /**
     * Same as the two-argument byte upload, except the file goes under the checked subpath and
     * missing parent directories are created.
     */
    public boolean saveFile(String subPath, String fileName, byte[] fileBytes) throws Exception {
        FtpOutputStream out = null;
        boolean result=false;
        String vsubPath = pathObj.chekcPath(subPath);
        String ftpAbsolutePath=null;
        try {
            this.initConnect();
            FtpFile file=new FtpFile(pathObj.getFullpath()+vsubPath+fileName,ftpcl);
            FtpFile fileDir = new FtpFile(file.getParent(),ftpcl);
            if(!fileDir.exists())fileDir.mkdirs();
            ftpAbsolutePath=file.getAbsolutePath();
            out = new FtpOutputStream(file);
            out.write(fileBytes);
            out.flush();
            result=true;
        } catch (IOException ioe) {

            log.error("文件读写错误:" + ioe.getMessage() +ftpAbsolutePath,ioe);
            throw new Exception(ioe);
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException ioe1) {
                    result=false;	// 关闭时服务器拒绝或中止了传输
                }
        }
        return result;
    }

    /**
     * Combines the subpath resolution, directory creation and chunked copy of the other overloads;
     * inStream is left open for the caller.
     */
    public boolean saveFile(String subPath, String fileName, InputStream inStream) throws Exception {
        FtpOutputStream out = null;
        boolean result=false;
        String vsubPath = pathObj.chekcPath(subPath);
        String ftpAbsolutePath=null;
        try {
            this.initConnect();
            FtpFile file=new FtpFile(pathObj.getFullpath()+vsubPath+fileName,ftpcl);
            FtpFile fileDir = new FtpFile(file.getParent(),ftpcl);
            if(!fileDir.exists())fileDir.mkdirs();
            ftpAbsolutePath=file.getAbsolutePath();
            out = new FtpOutputStream(file);

            byte[] buff = new byte[1024];
            int len;
            while ((len = inStream.read(buff, 0, buff.length)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            result=true;
        } catch (IOException ioe) {

            log.error("文件读写错误:" + ioe.getMessage()+ftpAbsolutePath,ioe);
            throw new Exception(ioe);
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException ioe1) {
                    result=false;	// 关闭时服务器拒绝或中止了传输
                }
        }
        return result;
    }

    /**
     * Returns what FtpFile.delete reports; an IOException is logged and replaced by a generic
     * Exception that drops the cause.
     */
    public boolean removeFile(String fileName) throws Exception {
        boolean result=false;
        String ftpAbsolutePath=null;
        try {
            this.initConnect();
            FtpFile file = new FtpFile(pathObj.getFullpath()+fileName,ftpcl);
            result=file.delete();
        } catch (IOException ioe) {
            // ftpAbsolutePath is never assigned in this method, so it adds nothing to the message.
            log.error("文件读写错误:" + ioe.getMessage() +ftpAbsolutePath,ioe);
            throw new Exception("文件删除错误.");
        }
        return result;
    }

    /**
     * Deletes a local java.io.File, not a remote one; File.delete returns false rather than
     * throwing when deletion fails, so the catch only sees runtime exceptions such as
     * SecurityException.
     */
    public boolean removeFile(File file) throws Exception {
        try {
            return file.delete();
        } catch (Exception ioe) {
            throw new Exception("文件删除错误.");
        }
    }

    /**
     * Hands back an open upload stream; the caller must write, flush and close it, and close is
     * where the transfer outcome is reported.
     */
    public OutputStream getSaveOutStream(String fileName) throws Exception {
        try {
            this.initConnect();
            FtpFile file = new FtpFile(pathObj.getFullpath()+fileName,ftpcl);
            FtpFile fileDir = new FtpFile(file.getParent(),ftpcl);
            boolean result = true;
            if (!fileDir.exists()) {
                result=fileDir.mkdirs();
            }
            // A failed mkdirs is only logged as a warning, and the stream is still opened.
            if(!result){
                log.warn("在网络存在中创建目录错误．"+file.getParent());
            }
            return new FtpOutputStream(file);
        } catch (IOException ioe) {
            log.error("返回文件存储到指路径对象的位置中的输出流错误:" + ioe.getMessage(),ioe);
            throw new Exception("返回文件存储到指路径对象的位置中的输出流错误.");
        }
    }

    /**
     * Same as the one-argument version, but the file goes under the checked subpath.
     */
    public OutputStream getSaveOutStream(String subPath, String fileName) throws Exception {
        String vsubPath = pathObj.chekcPath(subPath);
        try {
            this.initConnect();
            FtpFile file = new FtpFile(pathObj.getFullpath()+vsubPath+fileName,ftpcl);
            FtpFile fileDir = new FtpFile(file.getParent(),ftpcl);
            boolean result = true;
            if (!fileDir.exists()) {
                result=fileDir.mkdirs();
            }
            if(!result){
                log.warn("在网络存在中创建目录错误．"+file.getParent());
            }
            return new FtpOutputStream(file);
        } catch (IOException ioe) {
            log.error("返回文件存储到指路径对象的位置中的输出流错误:" + ioe.getMessage(),ioe);
            throw new Exception("返回文件存储到指路径对象的位置中的输出流错误.");
        }
    }
    /**
     * An empty or null subPath skips chekcPath and checks the file directly under the full path.
     */
    public boolean fileExist(String subPath, String fileName) throws Exception{
        String vsubPath =null;
        if(!CommonUtil.empty(subPath))vsubPath = pathObj.chekcPath(subPath);
        try {
            this.initConnect();
            FtpFile file =null;
            if(vsubPath==null)file = new FtpFile(pathObj.getFullpath()+fileName,ftpcl);
            else file = new FtpFile(pathObj.getFullpath()+vsubPath+fileName,ftpcl);
            // The existence test runs over the shared session, so it needs a working connection
            // and fails with a generic Exception otherwise.
            return file.exists();
        } catch (IOException ioe) {
            log.error("返回文件存储到指路径对象是否存在错误:" + ioe.getMessage(),ioe);
            throw new Exception("返回文件存储到指路径对象是否存在错误.");
        }        
    }

}
