/*
 * Stand-in for the cz.dhl.ftp client, which no registry serves: an FTP session handed on to
 * commons-net's FTPClient, in binary mode.
 */
package cz.dhl.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class Ftp {
	final FTPClient client = new FTPClient();

	public void connect(FtpConnect connect) throws IOException {
		client.connect(connect.getHostName(), connect.getPortNum());
		if (!client.login(connect.getUserName(), connect.getPassWord())) {
			String reply = client.getReplyString();
			client.disconnect();
			throw new IOException("FTP login refused: " + reply);
		}
		client.setFileType(FTP.BINARY_FILE_TYPE);
		client.enterLocalPassiveMode();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void disconnect() {
		try {
			client.logout();
			client.disconnect();
		} catch (IOException e) {
			// the session is gone either way
		}
	}
}
