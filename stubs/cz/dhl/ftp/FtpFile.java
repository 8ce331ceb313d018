/*
 * Stand-in for the cz.dhl.ftp client, which no registry serves: a path on the FTP server,
 * its operations handed on to commons-net's FTPClient.
 */
package cz.dhl.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPFile;

public class FtpFile {
	final String path;
	final Ftp ftp;

	public FtpFile(String path, Ftp ftp) {
		String p = path.replace('\\', '/').replaceAll("/+", "/");
		this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
		this.ftp = ftp;
	}

	public String getAbsolutePath() {
		return path;
	}

	public String getParent() {
		int idx = path.lastIndexOf('/');
		return idx <= 0 ? "/" : path.substring(0, idx);
	}

	public boolean exists() throws IOException {
		if ("/".equals(path) || ftp.client.changeWorkingDirectory(path)) {
			return true;
		}
		FTPFile[] files = ftp.client.listFiles(path);
		return files != null && files.length > 0;
	}

	public boolean mkdirs() throws IOException {
		StringBuilder dir = new StringBuilder();
		boolean made = false;
		for (String part : path.split("/")) {
			if (part.isEmpty()) {
				continue;
			}
			dir.append('/').append(part);
			if (!ftp.client.changeWorkingDirectory(dir.toString())) {
				made = ftp.client.makeDirectory(dir.toString());
				if (!made) {
					return false;
				}
			}
		}
		return made;
	}

	public boolean delete() throws IOException {
		return ftp.client.deleteFile(path);
	}
}
