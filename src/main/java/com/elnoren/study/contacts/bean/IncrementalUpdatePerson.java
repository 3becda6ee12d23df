/*
 * Serializable holder for one incremental contact update. It carries department ids, a type
 * string, a single user id, a string of user ids, a department path and a nested
 * ContactPersonInfo. Every field is public, so callers can use it directly or through the matching
 * getter and setter.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;

/**
 * Java serialization writes the nested user along with this object, so serialization succeeds only
 * if a non-null user is itself serializable.
 */
public class IncrementalUpdatePerson implements Serializable
{
	public int deptid;
	public String type;
	/**
	 *  用户id
	 */
	public String uid;
	public int fid;
	/**
	 *  部门路径
	 */
	public String ppath;
	/**
	 * uid集合
	 */
	public String uids;
	
	/**
	 *  部门rootDeptid
	 */
	public int rootDeptid;
	/**
	 * Left null until a caller sets it; the accessors neither copy nor validate it.
	 */
	public ContactPersonInfo user;
	public int getDeptid()
	{
		return deptid;
	}
	public void setDeptid(int deptid)
	{
		this.deptid = deptid;
	}
	
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}

	public String getUid()
	{
		return uid;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	public int getFid()
	{
		return fid;
	}
	public void setFid(int fid)
	{
		this.fid = fid;
	}
	public String getPpath()
	{
		return ppath;
	}
	public void setPpath(String ppath)
	{
		this.ppath = ppath;
	}
	public ContactPersonInfo getUser()
	{
		return user;
	}
	public void setUser(ContactPersonInfo user)
	{
		this.user = user;
	}
	public String getUids()
	{
		return uids;
	}
	public void setUids(String uids)
	{
		this.uids = uids;
	}
	public int getRootDeptid()
	{
		return rootDeptid;
	}
	public void setRootDeptid(int rootDeptid)
	{
		this.rootDeptid = rootDeptid;
	}
   
}
