/*
 * Static helpers that turn Base64 text into an AES key, encrypt or decrypt byte arrays with that
 * key, and create new keys returned as Base64 text. encrypt and decrypt both decode the key string
 * and build the key spec the same way, so a string from generateKey can be passed to either.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static byte[] decodeBase64(String s)  throws Exception {
        return Base64.decode(s, android.util.Base64.DEFAULT);
    }

    public static String encodeBase64(byte[] source) throws Exception {
        return Base64.encodeToString(source, android.util.Base64.DEFAULT);
    }

    private static Key buildKey(byte[] key) throws Exception {
        return new SecretKeySpec(key, "AES");
    }

    public static byte[] decrypt(byte[] source, String key) throws Exception {
        //还原密钥
        Key k = buildKey(decodeBase64(key));
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(source);
    }

    public static byte[] encrypt(byte[] source, String key) throws Exception {
        //还原密钥
        Key k = buildKey(decodeBase64(key));
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(source);
    }

    /**
     * A null seed falls back to a default SecureRandom; any other seed is Base64-decoded first, so
     * it must be valid Base64. The key is 128 bits, which is 16 bytes before encoding.
     */
    public static String generateKey(String seed) throws Exception {
        SecureRandom random = seed != null ?
                new SecureRandom(decodeBase64(seed)) : new SecureRandom();
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        kg.init(128, random);
        SecretKey secretKey = kg.generateKey();
        return encodeBase64(secretKey.getEncoded());
    }
}
