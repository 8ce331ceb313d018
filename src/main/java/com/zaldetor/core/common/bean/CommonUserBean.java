/*
 * Holds the logged-in user's identity, password field, state, permission map and the client
 * address and agent taken from the login request. parseClientInfo is the only way the two client
 * fields are set, and they are null before it is called.
 */
package com.zaldetor.core.common.bean;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录用户, 以 "commonUserBean" 保存在 Session 中.
 */
public class CommonUserBean implements Serializable {

	private static final long serialVersionUID = -2650472380414925318L;

	private String id;
	private String name;
	/**
	 * Held as given; this class does no hashing or checking.
	 */
	private String userPass;
	/** 用户状态, 0 为正常 */
	private Integer state;
	/** 用户拥有的功能权限 */
	private Map<String, Boolean> funKeyMap;
	/** 登录时客户端的地址 */
	private String clientIp;
	/**
	 * The request's User-Agent header, which is null when the client sent none.
	 */
	private String clientAgent;

	/**
	 * 从请求中取得用户登录时的客户端信息.
	 */
	public void parseClientInfo(HttpServletRequest request) {
		// The address of the immediate peer of the connection, which may be a proxy rather than
		// the end client.
		this.clientIp = request.getRemoteAddr();
		this.clientAgent = request.getHeader("User-Agent");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	/**
	 * The stored map itself is returned, so changes made by a caller are seen by this bean.
	 */
	public Map<String, Boolean> getFunKeyMap() {
		return funKeyMap;
	}

	public void setFunKeyMap(Map<String, Boolean> funKeyMap) {
		this.funKeyMap = funKeyMap;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getClientAgent() {
		return clientAgent;
	}
}
