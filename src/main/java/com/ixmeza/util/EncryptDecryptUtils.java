/*
 * AES-CBC with PKCS5 padding over whole byte arrays, using one 256-bit key that is made on the
 * first request and kept Base64-encoded in a private preference file. encode writes a random
 * 16-byte IV in front of the cipher text and decode reads it back from there, so both must use
 * this layout and the same key.
 */
package com.ixmeza.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the stored items. The key is made once and kept in the app's preferences, so
 * that later runs can read what earlier runs stored.
 */
public class EncryptDecryptUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String PREF_KEY = "secret_key";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;

    private EncryptDecryptUtils(Context context) {
        preferences = context.getSharedPreferences("encrypt_decrypt", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new object on each call; all of them share the one preference file, and so the one
     * key.
     */
    public static EncryptDecryptUtils getInstance(Context context) {
        return new EncryptDecryptUtils(context);
    }

    public SecretKey getSecretKey() throws Exception {
        String stored = preferences.getString(PREF_KEY, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        // commit writes synchronously, so the key is stored before it is used to encode anything.
        preferences.edit().putString(PREF_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }

    /** A fresh IV, followed by the cipher text. */
    public static byte[] encode(SecretKey key, byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // Size example: 20 input bytes pad to 32 cipher bytes, so the output is 48.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return out;
    }

    public static byte[] decode(SecretKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input shorter than 16 bytes fails here, since there is no room for the IV.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
