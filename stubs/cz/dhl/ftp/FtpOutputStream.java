/*
 * Stand-in for the cz.dhl.ftp client, which no registry serves: writes a file to the FTP
 * server; close finishes the transfer.
 */
package cz.dhl.ftp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FtpOutputStream extends FilterOutputStream {
	private final FtpFile file;

	public FtpOutputStream(FtpFile file) throws IOException {
		super(open(file));
		this.file = file;
	}

	private static OutputStream open(FtpFile file) throws IOException {
		OutputStream out = file.ftp.client.storeFileStream(file.path);
		if (out == null) {
			throw new IOException(file.path + ": " + file.ftp.client.getReplyString());
		}
		return out;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (!file.ftp.client.completePendingCommand()) {
			throw new IOException(file.path + ": " + file.ftp.client.getReplyString());
		}
	}
}
