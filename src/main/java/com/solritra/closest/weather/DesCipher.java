/*
 * Decrypts Base64 text and encrypts strings to Base64 with DES in CBC mode, using the same fixed
 * key string and 8-byte IV in both methods. Each call builds its own Cipher, so the methods share
 * no state and may be called in any order. Any failure is printed and returns null.
 */
package com.solritra.closest.weather;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    public static String decrypt(String encrypt) {
        try {

            byte[] iv = {50, 65, 84, 103, 115, 33, 71, 25};

            String keyString = "CHANGEME";

            byte[] keyBytes = keyString.getBytes("UTF8");

            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES/CBC/NoPadding");

            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            byte[] encryptedBytes = Base64.decode(encrypt, Base64.DEFAULT);

            // With NoPadding the decoded input must be a whole number of 8-byte DES blocks,
            // otherwise doFinal throws and null is returned.
            byte[] original = cipher.doFinal(encryptedBytes);
            String value = new String(original, "UTF8");
            value = value.trim();

            return value;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    public static  String encrypt(String password){
        try {
            byte[] iv = {50, 65, 84, 103, 115, 33, 71, 25};

            Cipher c = Cipher.getInstance("DES/CBC/PKCS7Padding");
            String key = "CHANGEME";
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec k=new SecretKeySpec(keyBytes, "DES/CBC/PKCS7Padding");
            c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));

            byte[] rawBytes = password.getBytes("UTF-8");
            // PKCS7 padding always adds 1 to 8 bytes: a 5-byte UTF-8 input gives 8 bytes of
            // ciphertext, and an 8-byte input gives 16.
            byte[] encrypted=c.doFinal(rawBytes);

            String enc=Base64.encodeToString(encrypted,Base64.URL_SAFE | Base64.NO_WRAP);
            enc=enc.trim();
            return enc;
        }catch (Exception ee){
            ee.printStackTrace();
        }
        return null;
    }
}
