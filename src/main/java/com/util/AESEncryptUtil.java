/*
 * AES/CFB8 helpers that encrypt and decrypt byte arrays with a key given either as a password
 * string (its bytes) or as raw bytes, plus string wrappers that take and return uppercase hex text
 * through toByte and toHex. The remaining methods inspect one byte of lock broadcast data.
 * getFirstValues picks that byte from a UUID-keyed map. The isDefaultKey overloads test its top
 * bit, and the isLockEncryption overloads test whether it is zero.
 */
package com.util;

import android.os.ParcelUuid;
import android.text.TextUtils;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 * */
public class AESEncryptUtil {
	public static final String AES = "AES"; //AES 加密
	/**
	 * CFB8 acts as a stream mode, so ciphertext has exactly the plaintext's length and no padding
	 * is needed; for example, 5 input bytes give 5 output bytes.
	 */
	public static final String CFB_NO_PADDING = "AES/CFB8/NoPadding"; //NoPadding 模式
	public static final byte IV[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}; //初始化向量
	
	/**
	 * 加密（用于key的生成）
	 * @param pwd 密码
	 * @param content 字符串内容
	 * @return
	 */
	public static String encrypt(String pwd,String content){
		// Empty or null content comes back as is. Otherwise content must be hex text, which is
		// decoded, encrypted and re-encoded as uppercase hex; any failure, such as a bad hex pair
		// or a bad key length, is printed and yields null.
		if(TextUtils.isEmpty(content))return content;	
		try {
			byte[] byteRet = encrypt(pwd, toByte(content));
			return toHex(byteRet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 加密（常用）
	 * @param pwd 密码
	 * @param content 字符串内容
	 * @return
	 * @throws Exception
	 */
	public static byte[] encrypt(String pwd,byte[] content) throws Exception{
		// An empty or null password means no encryption, so the input bytes come back unchanged.
		// Otherwise the password's bytes become the AES key, so JCE accepts only 16, 24 or 32 of
		// them and throws for any other count.
		if(TextUtils.isEmpty(pwd)){
			return content;
		}
		//创建AES秘密密钥
		SecretKeySpec key = new SecretKeySpec(pwd.getBytes(), AES); 
		//创建密码器
		Cipher cipher = Cipher.getInstance(CFB_NO_PADDING);
		IvParameterSpec iv = new IvParameterSpec(IV);
		//初始化加密器
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		return cipher.doFinal(content);
	}
	
	/**
	 * 加密（常用）
	 * @param key key值
	 * @param content 字符串内容
	 * @return
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] key,byte[] content) throws Exception{
		// A null key passes content through unchanged and a null content gives null; a non-null
		// key must be 16, 24 or 32 bytes long.
		if(key == null){
			return content;
		}
		
		if(content == null){
			return null;
		}
		
		//创建AES秘密密钥
		SecretKeySpec new_key = new SecretKeySpec(key, AES); 
		//创建密码器
		Cipher cipher = Cipher.getInstance(CFB_NO_PADDING);
		IvParameterSpec iv = new IvParameterSpec(IV);
		//初始化加密器
		cipher.init(Cipher.ENCRYPT_MODE, new_key, iv);
		return cipher.doFinal(content);
	}
		
	/**
	 * 解密（用于key的生成）
	 * @param pwd 密码
	 * @param content 字符串内容
	 * @return
	 */
	public static String decrypt(String pwd,String content){
		// Mirrors encrypt(String,String) with hex in and hex out, so the recovered plaintext is
		// returned as hex and not as text; an empty password or content is returned unchanged, and
		// failures give null.
		if(TextUtils.isEmpty(pwd) || TextUtils.isEmpty(content)){
			return content;
		}
		
		try {
			byte[] byteRet = decrypt(pwd, toByte(content));
			return toHex(byteRet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解密（用于key的生成）
	 * @param key key值
	 * @param content 字符串内容
	 * @return
	 */
	public static String decrypt(byte[] key,String content){
		// Same pass-through, hex and null-on-failure rules as the password overload, but with a
		// raw key array.
		if(key == null || TextUtils.isEmpty(content)){
			return content;
		}
		
		try {
			byte[] byteRet = decrypt(key, toByte(content));
			return toHex(byteRet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解密（常用）
	 * @param pwd 密码
	 * @param content 字符串内容
	 * @return
	 * @throws Exception
	 */
	public static byte[] decrypt(String pwd, byte[] content)throws Exception{
		//创建AES秘密密钥
		SecretKeySpec key = new SecretKeySpec(pwd.getBytes(), AES);
		//创建密码器
		Cipher decipher =  Cipher.getInstance(CFB_NO_PADDING);
		// The IV length comes from the cipher's block size, which is 16 bytes for AES.
		IvParameterSpec iv = new IvParameterSpec(new byte[decipher.getBlockSize()]);
		//初始化解密器
		decipher.init(Cipher.DECRYPT_MODE, key, iv);
		// This overload has no pass-through checks, so pwd and content must be non-null.
		return decipher.doFinal(content);
	}
	
	/**
	 * 解密（常用）
	 * @param key key值
	 * @param content 字符串内容
	 * @return
	 * @throws Exception
	 */
	public static byte[] decrypt(byte[] key, byte[] content)throws Exception{
		//创建AES秘密密钥
		SecretKeySpec n_key = new SecretKeySpec(key, AES);
		//创建密码器
		Cipher decipher =  Cipher.getInstance(CFB_NO_PADDING);
		IvParameterSpec iv = new IvParameterSpec(new byte[decipher.getBlockSize()]);
		//初始化解密器
		decipher.init(Cipher.DECRYPT_MODE, n_key, iv);
		return decipher.doFinal(content);
	}
	
	/**
	 * String to byte
	 * @param in
	 * @return
	 */
	public static byte[] toByte(String in){
		// Each pair of hex characters becomes one byte, and an odd trailing character is ignored:
		// "1A2" gives the single byte 0x1A.
		int len = in.length() / 2;
		byte[] ret = new byte[len];
		
		int buf;
		for (int i = 0; i < len; i++){
			// Values above 0x7F wrap when cast, so "FF" parses to 255 and is stored as -1. A pair
			// that is not hex throws NumberFormatException, which the String wrappers catch.
			buf = Integer.valueOf(in.substring(i*2, i*2+2), 16);
			ret[i] = (byte)buf;
		}
		
		return ret;
	}
	
	/**
	 * byte to String
	 * @param in
	 * @return
	 */
	public static String toHex(byte[] in){
		// A null array gives an empty string rather than null.
		if (in == null){
			return "";
		}
		StringBuffer sb = new StringBuffer(in.length*2);
		
		for (int i = 0; i < in.length; i++){
			appendHex(sb, in[i]);
		}
		
		return sb.toString();
	}
	public static final String HEX = "0123456789ABCDEF";
	
	/**
	 * 添加hex
	 * @param sb
	 * @param in
	 */
	public static void appendHex(StringBuffer sb, byte in){
		
		// Shifting a negative byte sign-extends it, so the mask keeps only the high nibble: -1
		// (0xFF) gives indexes 15 and 15, which is "FF".
		sb.append(HEX.charAt((in >> 4) & 0x0f)).append(HEX.charAt(in & 0x0f));
	}


    /***
     * 判断是否使用默认key值
     * @param lockKeyMap
     * @return  true --使用默认key    false--使用自定义key
     */
    public static boolean isDefaultKey(Map<ParcelUuid, byte[]> lockKeyMap) {
        // An empty map counts as the default key; otherwise the result depends on the byte
        // returned by getFirstValues.
        if(lockKeyMap.size() <= 0) {
            return true;
        } else {
            byte lockKey = getFirstValues(lockKeyMap);
            // The byte is padded to eight binary digits and only the first digit, its most
            // significant bit, is kept. For example, 0x05 gives "00000101" and so true, while 0x80
            // gives "10000000" and so false.
            String strLockKey = Integer.toBinaryString(lockKey&0xff);
            strLockKey = String.format("%8s",strLockKey).replace(' ','0');
            strLockKey = strLockKey.substring(0,1);
            MyLog.e("","得到的最后一个字符========" + strLockKey);
            if("0".equals(strLockKey)) {
                return true;
            } else {
                return false;
            }
        }
    }

	/***
	 * 判断是否使用默认key值
	 * @param lockKey
	 * @return  true --使用默认key    false--使用自定义key
	 */
	public static boolean isDefaultKey(byte lockKey) {
		// Applies the same top-bit test as the map overload, directly on the given byte.
		String strLockKey = Integer.toBinaryString(lockKey&0xff);
		strLockKey = String.format("%8s",strLockKey).replace(' ','0');
		strLockKey = strLockKey.substring(0,1);
		MyLog.e("","得到的最后一个字符========" + strLockKey);
		if("0".equals(strLockKey)) {
			return true;
		} else {
			return false;
		}
	}


    /***
     * 初始化设置加密key之后，key的广播数据会变化，通过key广播数据是否为0来判断，门锁是否加密
     * @param lockKeyMap
     * @return
     */
    public static boolean isLockEncryption(Map<ParcelUuid, byte[]> lockKeyMap) {
        if(lockKeyMap.size() <= 0) {
            return false;
        }
        // The lock counts as encrypted when that byte is non-zero; 0x00 formats to "00000000" and
        // gives false.
        byte lockKey = getFirstValues(lockKeyMap);
        String strLockKey = Integer.toBinaryString(lockKey&0xff);
        strLockKey = String.format("%8s",strLockKey).replace(' ','0');
        MyLog.e("","得到最后一个byte的数据========" + strLockKey);
        if("00000000".equals(strLockKey)) {
            return false;
        } else {
            return true;
        }
    }

	/***
	 * 初始化设置加密key之后，key的广播数据会变化，通过key广播数据是否为0来判断，门锁是否加密
	 * @param lockKey
	 * @return
	 */
	public static boolean isLockEncryption(byte lockKey) {
		// A zero byte returns false at once, and every non-zero byte returns true.
		if(lockKey == 0x00) {
			return false;
		}
		String strLockKey = Integer.toBinaryString(lockKey&0xff);
		strLockKey = String.format("%8s",strLockKey).replace(' ','0');
		MyLog.e("","得到最后一个byte的数据========" + strLockKey);
		if("00000000".equals(strLockKey)) {
			return false;
		} else {
			return true;
		}
	}

    //获取广播数据中第一组非空byte值的最后一个字节
    public static byte getFirstValues(Map<ParcelUuid, byte[]> lockKeyMap) {
        // Entries are scanned in the map's own iteration order, and the first non-null array wins.
        // If no value is non-null, or the chosen array is empty, the final index access throws, so
        // callers first check that the map is non-empty.
        byte[] temp = null;
        for(Map.Entry<ParcelUuid, byte[]> entry : lockKeyMap.entrySet()) {
            temp = entry.getValue();
            if(temp != null) {
                break;
            }
        }

        return temp[temp.length - 1];
    }
}
