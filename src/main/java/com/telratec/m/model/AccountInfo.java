/*
 * Account state after login: a session id, a token, the bound role and the user record. The name,
 * id, sex, birthday and portrait getters read the user record and fall back to an empty string or
 * 0 while no user is set, so they never return null because of a missing user.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class AccountInfo implements Serializable {

	private String sessionId;//游戏登陆sessionid用
	private String token;
	private RoleInfo roleInfo;//绑定的游戏角色信息
	private ModeSNSUser user;

	public String getAccount(){
		return user != null ? user.login : "";
	}

	public String getId() {
		return user != null ? user.uid : "";
	}

	public String getNickName(){

		return user != null ? user.uname : "";
	}

	public int getSex() {
		return user != null ? user.sex : 0;
	}

	public String getBirthday(){
		return user != null ? user.birth : "";
	}

	public String getPortrait(){
		return user != null ? user.avatar_middle : "";
	}

	public ModeSNSUser getUser() {
		return user;
	}

	public void setUser(ModeSNSUser user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public RoleInfo getRoleInfo() {
		return roleInfo;
	}

	public void setRoleInfo(RoleInfo roleInfo) {
		this.roleInfo = roleInfo;
	}

	@Override
	public String toString() {
		// roleInfo is left out of this text.
		return "AccountInfo [ token=" + token + ", sessionId=" + sessionId + ", user=" + user + "]";
	}

}
