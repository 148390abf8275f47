/*
 * Packs a string into bytes by XOR-ing it with a fresh random 10-byte key repeated over its length
 * and appending the key; decoding splits the last 10 bytes back off as the key. The String
 * variants go through ISO-8859-1, which maps each byte 0–255 to one char and back, so the byte
 * array survives being carried as text.
 */
package com.telratec.m.utils;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class XOR {

	private Random mRandom;

	public XOR(){
		mRandom = new Random();
	}

	public byte[] encode(String param){
		if(param == null || param.length() == 0)
			return null;
		// getBytes uses the platform default charset, which decode's new String must match.
		return encode(param.getBytes(), generateKey());
	}

	public String decode(byte[] oldbyte){
		// Input shorter than the key cannot hold one, so an empty string comes back.
		if(oldbyte.length < 10)
			return "";
		byte[] oldbyteKey = new byte[10];
		byte[] oldbyteValue = new byte[oldbyte.length - oldbyteKey.length];
		for(int i=0; i<oldbyte.length; i++){
			if(i<oldbyteValue.length){
				oldbyteValue[i] = oldbyte[i];
			}else{
				oldbyteKey[i-oldbyteValue.length] = oldbyte[i];
			}
		}
		String result = new String(_xor(oldbyteValue, oldbyteKey));
		return result;
	}
	public String decodeString(String xor){
		if(xor != null) {
			try {
				return decode(xor.getBytes("ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String encodeString(String xor){
		try {
			return new String(encode(xor), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private byte[] encode(byte[] param, byte[] key) {
		byte[] value = _xor(param, key);
		byte[] d = new byte[value.length + key.length];
		for (int i = 0; i < d.length; i++) {
			if (i < value.length) {
				d[i] = value[i];
			} else {
				d[i] = key[i - value.length];
			}
		}
		return d;
	}

	private byte[] _xor(byte []p1,byte []p2){
		// The key is repeated or cut to the data length before the byte-wise XOR.
		return _xor1(p1,str_repeat(p2,p1.length));
	}

	private byte[] _xor1(byte []param, byte []key){
		byte[] s1 = new byte[param.length];
		for (int i=0;i<param.length;i++){
			s1[i] = (byte) ((byte)param[i] ^ (byte)key[i]);
		}
		return s1;

	}

	private byte[] str_repeat(byte []p1, int len){
		byte[] repeat = new byte[len];
		int alen = p1.length;
		for(int x=0; x < len; x++){
			// x-(x/alen)*alen equals x % alen: with alen 10, x 23 takes key byte 3.
			repeat[x] = p1[x-(x/alen)*alen];
		}
		return repeat;
	}
	
	private byte[] generateKey(){
		if (mRandom == null) {
			mRandom = new Random();
		}
		byte []randBuffer=new byte[10];
		for(int i=0;i<randBuffer.length;i++){
			// nextInt(127) is 0..126, so each value is 128..254 before the cast, that is -128..-2
			// as a signed byte; no key byte is zero.
			randBuffer[i]=(byte)(mRandom.nextInt(127)+128);
		}
		return randBuffer;
	}
}
