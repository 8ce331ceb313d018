/*
 * Stand-in for the cz.dhl.ftp client, which no registry serves: reads a file from the FTP
 * server; close finishes the transfer.
 */
package cz.dhl.ftp;

import java.io.FilterInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FtpInputStream extends FilterInputStream {
	private final FtpFile file;

	public FtpInputStream(FtpFile file) throws IOException {
		super(open(file));
		this.file = file;
	}

	private static InputStream open(FtpFile file) throws IOException {
		InputStream in = file.ftp.client.retrieveFileStream(file.path);
		if (in == null) {
			throw new FileNotFoundException(file.path + ": " + file.ftp.client.getReplyString());
		}
		return in;
	}

	@Override
	public void close() throws IOException {
		super.close();
		file.ftp.client.completePendingCommand();
	}
}
