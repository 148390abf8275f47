/*
 * Describes one friend entry with its group and two online flags. It counts as online when either
 * flag equals 1, and sorts online entries ahead of offline ones, then alphabetically by name.
 * Equality and hashing use only name, role id and server id, so group and online changes never
 * affect matching in lists.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class RoleFriendInfo implements Comparable<RoleFriendInfo>,Serializable {
	public String group;
	public String name;
	public long groupid;
	public long roleid;
	public long serverid;
	public int clientonline;
	public int apponline;

	public boolean isOnline(){
		return clientonline==1||apponline==1;
	}

	@Override
	public int compareTo(RoleFriendInfo another) {
		boolean toline=this.clientonline==1||this.apponline==1;
		boolean anotherOnline=another.clientonline==1||another.apponline==1;
		if(toline==anotherOnline){
			return this.name.compareTo(another.name);
		}

		// An online "b" sorts before an offline "a", since presence is compared before the name.
		return toline?-1:1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RoleFriendInfo that = (RoleFriendInfo) o;

		if (roleid != that.roleid) return false;
		if (serverid != that.serverid) return false;
		return !(name != null ? !name.equals(that.name) : that.name != null);

	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (int) (roleid ^ (roleid >>> 32));
		result = 31 * result + (int) (serverid ^ (serverid >>> 32));
		return result;
	}
}
