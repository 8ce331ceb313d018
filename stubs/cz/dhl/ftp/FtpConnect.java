/*
 * Stand-in for the cz.dhl.ftp client, which no registry serves: the connection settings
 * that FileStorageJFtpImpl fills. The work is done by commons-net (see Ftp).
 */
package cz.dhl.ftp;

public class FtpConnect {
	private String hostName;
	private int portNum = 21;
	private String userName;
	private String passWord;

	/** The host may come as "ftp://host" or "host". */
	public static FtpConnect newConnect(String host) {
		FtpConnect connect = new FtpConnect();
		int idx = host.indexOf("://");
		connect.hostName = idx < 0 ? host : host.substring(idx + 3);
		if (connect.hostName.endsWith("/")) {
			connect.hostName = connect.hostName.substring(0, connect.hostName.length() - 1);
		}
		return connect;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPortNum() {
		return portNum;
	}

	public void setPortNum(int portNum) {
		this.portNum = portNum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
