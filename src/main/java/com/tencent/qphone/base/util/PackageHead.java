/*
 * Binary header with a fixed field order, each int big-endian as ByteBuffer writes by default:
 * total length, one mode byte, version, sign length and sign bytes, then content length and UTF-8
 * content. read parses a header out of a byte array. getBytes rebuilds allLen from the current
 * fields before writing the same layout back. setSign keeps the sign string, its bytes and its
 * length in step.
 */
package com.tencent.qphone.base.util;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class PackageHead {
	int allLen = -1;
	int version;
	int SignLen;
	private String sign;
	private byte[] signBytes;
	private byte packMode = 0;
	String content;
	/**
	 * Byte widths of the fixed fields; together 4+1+4+4+4 = 17 bytes before the sign and content
	 * are added.
	 */
	static final int len_Length = 4;
	int signBytesFieldLength = 0;
	static final int SignLen_Length = 4;
	static final int version_Length = 4;
	static final int contentFieldLength = 4;
	static final int packMode_Length = 1;
   @Override
public String toString() {
	  return "PackageHead packMode:"+packMode+" allLen:"+allLen+" version:"+version+" sign:"+sign+" "+content;
}
/**
 * Reads fields in exactly the order getBytes writes them, starting at start. The stored allLen is
 * taken as-is, not checked against lenAll, and a length running past the slice throws from
 * ByteBuffer. The sign is decoded with the default charset; content stays null when its length is
 * 0.
 */
static public PackageHead read(byte[] bytes,int start,int lenAll)
   {
	   PackageHead ph=new PackageHead();
	   ByteBuffer buffer=ByteBuffer.wrap(bytes, start, lenAll);
	   ph.allLen=buffer.getInt();
	   ph.packMode=buffer.get();
	   ph.version=buffer.getInt();
	   ph.signBytesFieldLength=buffer.getInt();
	   ph.signBytes=new byte[ph.signBytesFieldLength];
	   buffer.get(ph.signBytes);
	   ph.sign=new String(ph.signBytes);
	   int contentLen=buffer.getInt();
	   if(contentLen>0){
		   byte[] contentBytes=new byte[contentLen];
		   buffer.get(contentBytes);
		   try {
			ph.content=new String(contentBytes,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	   
	   }

	   return ph;
   }
   /**
    * allLen is recomputed each call: sign "ab" and content "hi" give 17 + 2 + 2 = 21 bytes.
    * signBytes must already be set by setSign or read, since it is written unconditionally.
    */
   public byte[] getBytes(){
	  byte[] contentBytes=null;
	try {
		if(content!=null)
			contentBytes = content.getBytes("UTF-8");
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	   if(contentBytes==null)
		   this.allLen=PackageHead.len_Length+PackageHead.packMode_Length+PackageHead.version_Length+PackageHead.SignLen_Length+PackageHead.contentFieldLength;
	   else
		   this.allLen=PackageHead.len_Length+PackageHead.packMode_Length+PackageHead.version_Length+PackageHead.SignLen_Length+PackageHead.contentFieldLength+contentBytes.length;
	   this.allLen+=this.signBytesFieldLength;
	   ByteBuffer buffer=ByteBuffer.allocate(allLen);
	   buffer.putInt(allLen);
	   buffer.put(packMode);
	   buffer.putInt(version);
	   buffer.putInt(signBytesFieldLength);
	   buffer.put(signBytes);
	   buffer.putInt(contentBytes==null?0:contentBytes.length);
	   if(contentBytes!=null)
	       buffer.put(contentBytes);
	   ((Buffer) buffer).flip();
	   byte[] bytes=new byte[allLen];
	   buffer.get(bytes);
	   return bytes;
   }
public String getSign() {
	return sign;
}
/**
 * The sign bytes use the default charset, the same one read uses to decode them.
 */
public void setSign(String sign) {
	this.sign = sign;
	this.signBytes=sign.getBytes();
	this.signBytesFieldLength=signBytes.length;
}
public int getAllLen() {
	return allLen;
}
public int getVersion() {
	return version;
}
public void setVersion(int version) {
	this.version = version;
}
public byte getPackMode() {
	return packMode;
}
public void setPackMode(byte packMode) {
	this.packMode = packMode;
}
public String getContent() {
	return content;
}
public void setContent(String content) {
	this.content = content;
}
}
