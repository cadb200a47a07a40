package com.galrerel.piggy2048.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding. The key text is the AES key (32 bytes for AES-256) and its
 * first 16 bytes are the IV. Cipher text goes in and out as Base64 text.
 */
public class AES256Cipher {

    public static String AES_Encode(String plainText, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher c = cipher(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = c.doFinal(plainText.getBytes("UTF-8"));
        // NO_WRAP keeps the Base64 text on one line, with no inserted line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String AES_Decode(String cipherText, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher c = cipher(Cipher.DECRYPT_MODE, key);
        // DEFAULT decoding accepts the text with or without line breaks.
        byte[] decrypted = c.doFinal(Base64.decode(cipherText.getBytes("UTF-8"), Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }

    /**
     * A key of the wrong length gives InvalidKeyException from init.
     */
    private static Cipher cipher(int mode, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // The key counts in UTF-8 bytes and must come to 16, 24 or 32 bytes. A non-ASCII character
        // takes several bytes.
        byte[] keyData = key.getBytes("UTF-8");
        SecretKeySpec secureKey = new SecretKeySpec(keyData, "AES");
        // PKCS5 rounds up to the next 16 bytes and always adds padding. For example, 20 bytes
        // become 32, and 16 bytes also become 32.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV comes from the key, so the same text under the same key always gives the same
        // cipher text.
        c.init(mode, secureKey, new IvParameterSpec(Arrays.copyOf(keyData, 16)));
        return c;
    }
}
