/*
 * Holds one account's uin, login state and time, two token byte arrays, a sid and a string-keyed
 * attribute map, and moves them between processes as a Parcelable. The attributes also have a text
 * form: toStoreString writes them as "key hexvalue" entries joined by ";", and the (uin,
 * attributes) constructor reads that form back through restoreAttributes. The main-user and
 * nickname flags live in that same map under reserved "__" keys, so they survive both routes.
 * Equality and hashing use uin alone.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.HexUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleAccount implements Parcelable
{
	private static final String tag = "SimpleAccount";
	
	private String uin;
	private long    loginTime;
	private boolean isLogined;
	private byte[] a2Token;
	private byte[] a3Token;
	private String sid;
	/**
	 * Holds the reserved "__mainUser" and "__nickName" entries alongside caller keys. toString and
	 * toStoreString walk it in HashMap order, which is not insertion order.
	 */
	private HashMap<String, String> attributes = new HashMap<String, String>();
	SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	
	public SimpleAccount(Parcel in)
	{
		readFromParcel(in);
	}	
	
	public SimpleAccount(String uin, String attri)
	{
		this.uin = uin;
		// A null or empty string leaves the map empty instead of being parsed.
		if(attri != null && attri.length() > 0)
		restoreAttributes(attri);
	}
	
	public String getUin()
	{
		
		return uin;
	}
	
	public int describeContents()
	{
		
		return 0;
	}

	/**
	 * A null token is written as length 0 plus an empty array, so readFromParcel always rebuilds a
	 * non-null array, and a token read back after parceling is empty rather than null. Each array
	 * is preceded by its own length because the reader sizes its buffer from that int before
	 * calling readByteArray.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		try
		{
			dest.writeString(uin);
			dest.writeLong(loginTime);
			dest.writeByte(isLogined == true?(byte)0x01:0);
			if(a2Token == null)
			{
				dest.writeInt(0);
				dest.writeByteArray(new byte[]{});
			}
			else
			{
				dest.writeInt(a2Token.length);
				dest.writeByteArray(a2Token);
			}
			if(a3Token == null)
			{
				dest.writeInt(0);
				dest.writeByteArray(new byte[]{});
			}
			else
			{
				dest.writeInt(a3Token.length);
				dest.writeByteArray(a3Token);
			}			
			dest.writeString(sid);
			dest.writeMap(attributes);
		}
		catch (RuntimeException e)
		{
			Log.d(tag, "writeToParcel RuntimeException", e);
			throw e;
		}
	}
	
	private void readFromParcel(Parcel in)
	{
		try
		{
			uin = in.readString();
			loginTime = in.readLong();
			// Any nonzero byte reads as true, which matches the 0x01 written for true.
			isLogined = in.readByte() != 0x00 ? true : false;
			a2Token = new byte[in.readInt()];			
			in.readByteArray(a2Token);
			a3Token = new byte[in.readInt()];
			in.readByteArray(a3Token);
			sid = in.readString();
			attributes.clear();
			// Uses the class loader captured in BaseApplication.onCreate, which is null until
			// onCreate has run.
			in.readMap(attributes, BaseApplication.getContextClassLoader());
		}
		catch (RuntimeException e)
		{
			Log.d(tag, "readFromParcel RuntimeException", e);
			throw e;
		}
	}

	public static final Creator<SimpleAccount> CREATOR = new Creator<SimpleAccount>()
	{

		public SimpleAccount createFromParcel(Parcel source)
		{
			return new SimpleAccount(source);
		}

		public SimpleAccount[] newArray(int size)
		{
		
			return new SimpleAccount[size];
		}
	};

	public boolean isMainUser()
	{
		
		return attributes.containsKey("__mainUser");
	}
	
	public void setMainUser(boolean enabe)
	{
		if(enabe)
			attributes.put("__mainUser", "main");
		else
			attributes.remove("__mainUser");
	}
	
	public String getNickName()
	{
		
		return attributes.get("__nickName");
	}
	
	public void setNickName(String nickName)
	{
		// A null or empty nickname is ignored rather than clearing the existing one.
		if(nickName != null && nickName.length() > 0)
			attributes.put("__nickName", nickName);
	}
	
	public void setLoginTime(long l)
	{		
		this.loginTime = l;
	}

	public long getLoginTime()
	{
		
		return loginTime;
	}
	
	public boolean containsKey(String key)
	{
		
		return  attributes.containsKey(key);
	}
	
	public String getAttribute(String key)
	{
		
		return  attributes.get(key);
	}
	
	public String removeAttribute(String key)
	{
		
		return  attributes.remove(key);
	}
	
	public void setAttribute(String key, String value)
	{
		// A key with a space after its first character throws, because the store form splits key
		// from value on a space.
		if(key.indexOf(" ") > 0)
		{
			throw new RuntimeException("key found space ");
		}
		attributes.put(key, value);
	}
	
	/**
	 * Parses the toStoreString format: entries are split on ";", and each "key hexvalue" is split
	 * on a single space, keeping an empty value. An entry without exactly two parts is skipped, so
	 * a key holding a space never comes back. Values are hex-decoded, then read as UTF-8.
	 */
	void restoreAttributes(String attriString)
	{
		String[] ant = attriString.split(";");
		for(String atri : ant)
		{
			if(atri.length() > 0)
			{
				String[] value = atri.split(" ", -1);
				try
				{
					if(value.length == 2)
					{
						String v = new String(HexUtil.hexStr2Bytes(value[1]), "UTF-8");
						attributes.put(value[0], v);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					
					e.printStackTrace();
				}
			}
		}
	}
	
    public String toString()
    {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("uin:"+uin);
    	sb.append(" loginTime:"+format.format(new Date(loginTime)));
    	sb.append(" isLogined:"+isLogined);
    	 Iterator<String> its = attributes.keySet().iterator();
		 while(its.hasNext())
		 {
			 String key = its.next();
			 String value =  attributes.get(key);
			 sb.append(key+" "+value+";");
		 }
    	
    	return sb.toString();
    }
    
	public String toStoreString()
	{
		StringBuffer sb = new StringBuffer();
		
		 Iterator<String> its = attributes.keySet().iterator();
		 while(its.hasNext())
		 {
			 try
			{
				String key = its.next();
				 String value =  attributes.get(key);
				 // Null values are skipped, so they do not survive a toStoreString and
				 // restoreAttributes round trip. Each value is hex-encoded from its UTF-8 bytes
				 // before the separators are added.
				 if(value != null)
				 sb.append(key+" "+HexUtil.bytes2HexStr(value.getBytes("UTF-8"))+";");				
			}
			catch (UnsupportedEncodingException e)
			{				
				e.printStackTrace();
			}
		 }
		 String s = sb.toString();
		 // Drops the trailing separator, so two entries give "k1 h1;k2 h2". An empty map gives an
		 // empty string, which the constructor skips.
		 if(s.endsWith(";"))
		 {
			 s = s.substring(0, s.length()-1);
		 }
		return s;
	}
    
    public boolean isLogined()
    {
    	
    	return isLogined;
    }
    
    public void setLogined(boolean log)
    {   	
    	this.isLogined = log;
    }

	public boolean equals(Object o)
	{		
		// Compares uin only, matching hashCode, so two accounts with different tokens or
		// attributes are equal when their uins match.
		return (o instanceof SimpleAccount  && ((SimpleAccount)o).uin.equals(this.uin));
	}

	public int hashCode()
	{
		
		return this.uin.hashCode();
	}



	public byte[] getA2() {
		return a2Token;
	}

	public void setA2(byte[] a2) {
		
		this.a2Token = a2;
	}

	public byte[] getA3() {
		
		return a3Token;
	}

	public void setA3(byte[] a3) {
		
		this.a3Token = a3;
	}

	public String getSid() {
		
		return sid;
	}

	public void setSid(String sid) {
		
		this.sid = sid;
	}
}
