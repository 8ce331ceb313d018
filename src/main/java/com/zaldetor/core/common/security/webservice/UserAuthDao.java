package com.zaldetor.core.common.security.webservice;

public interface UserAuthDao {
	/**
	 * sessionId 验证.
	 * @param sessionId
	 * @return
	 */
	public boolean authInvoke(String sessionId);

	/**
	 * 系统内部sessionId验证后，
	 * 调用此方法保持sessionId信息仍存在于系统.
	 * @param sessionId
	 * @param userName
	 * @param pwd
	 * @return
	 */
	public boolean authInvokeKeep(String sessionId, String userName, String pwd);

	/**
	 * 系统内部sessionId验证后，
	 * 调用此方法保持sessionId信息仍存在于系统.
	 * @param sessionId
	 * @param caPin
	 * @return
	 */
	public boolean authInvokeKeepCa(String sessionId, String caPin);

	/**
	 * 删除无效的sessionId，超时的sessionId.
	 */
	public void cleanInvitSessionId();

	/**
	 * 登出服务.
	 * @param sessionId
	 */
	public void logoff(String sessionId);

	/**
	 * CA 验证.
	 * @param caPin
	 * @return
	 */
	public String logonCA(String caPin);

	/**
	 * 用户名密码验证.
	 * @param userName
	 * @param pwd
	 * @return
	 */
	public String logonUser(String userName, String pwd);

}
