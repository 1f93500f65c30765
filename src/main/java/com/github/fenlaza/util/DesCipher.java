/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding, using the class's fixed key and IV
 * bytes.
 */
package com.github.fenlaza.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES对称加密算法
 */
public class DesCipher {

    private static final byte[] key = "".getBytes();
    private static final byte[] iv = "".getBytes();
    private static int counter = 0;

    /**
     * 字符串加密
     * @param text 原文
     * @return 加密后的字符串
     */
	public static String encrypt(String text) {
		String encryptText = null;
		try {
	        DESKeySpec keySpec = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(keySpec);
	        IvParameterSpec ivSpec = new IvParameterSpec(iv);
	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
	        // getBytes uses the platform default charset.
	        byte[] encryptedData = cipher.doFinal(text.getBytes());
	        // ISO-8859-1 maps each ciphertext byte to one char, so the exact bytes can be
	        // recovered from the string.
	        encryptText = new String(encryptedData, "ISO-8859-1");
		} catch (Exception e) {
			// Any failure is only printed, and the method then returns null.
			e.printStackTrace();
		}
        return encryptText;
    }
}
