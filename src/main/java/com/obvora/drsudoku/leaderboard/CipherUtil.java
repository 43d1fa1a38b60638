/*
 * Encrypts and decrypts text with AES under a key derived from a seed string, and carries the
 * ciphertext as uppercase hex. The public string methods hash the seed bytes in getRawKey, pass
 * that key to the private byte-array encrypt or decrypt, and convert with toHex and toByte. Both
 * sides must use the same seed and the same charset, since getBytes and new String use the
 * platform default.
 */
package com.obvora.drsudoku.leaderboard;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	
	private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
         // Masking after the shift keeps a negative byte such as -1 (0xFF) at index 15 for both
         // nibbles, giving "FF".
         sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
    
    public static String decrypt(String strSeed, String strData) throws InvalidKeyException,
    		NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
		byte[] result = decrypt(getRawKey(strSeed.getBytes()), toByte(strData));
		return new String(result);
    }
    
    public static String encrypt(String strSeed, String strData) throws InvalidKeyException,
    		NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	return toHex(encrypt(getRawKey(strSeed.getBytes()), strData.getBytes()));
    }
    
    public static String toHex(String txt) {
    	return toHex(txt.getBytes());
    }
    public static String fromHex(String hex) {
    	return new String(toByte(hex));
    }
    
    public static byte[] toByte(String hexString) {
    	// An odd-length input drops its last character. Each pair is parsed as 0..255 and then
    	// narrowed, so "FF" becomes -1.
    	int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
        	result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2),16).byteValue();
        return result;
    }
    
    public static String toHex(byte[] buf) {
         if (buf == null)
            return "";
         StringBuffer result = new StringBuffer(2*buf.length);
         for (int i = 0; i < buf.length; i++) {
             appendHex(result, buf[i]);
         }
        return result.toString();
    }
    
    private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException {
		// An MD5 digest is always 16 bytes, so the AES key is 128 bits whatever the seed length.
		MessageDigest sha = MessageDigest.getInstance("MD5");
		seed = sha.digest(seed);
		SecretKeySpec skeySpec = new SecretKeySpec(seed, "AES");
		byte[] raw = skeySpec.getEncoded();
		return raw;
	}
    
    private static byte[] encrypt(byte[] raw, byte[] clear) throws InvalidKeyException, 
    		NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// The bare "AES" name leaves mode and padding to the provider default. Decrypt asks for
		// the same name, so the two match.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}
    
	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws InvalidKeyException,
			NoSuchAlgorithmException,BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		// Ciphertext that is not a whole number of blocks, or that fails the padding check, throws
		// here and reaches the caller of the public decrypt.
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

}
