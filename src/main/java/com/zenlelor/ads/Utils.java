package com.zenlelor.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zenlelor.utils.WimiInfo;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the ad library: the id of this install, network and permission checks, and the
 * encryption of the files it keeps.
 */
class Utils {
    private static final String PREFS_NAME = "NMA_SETTINGS";
    private static final String PREFS_UUID_KEY = "NMA_UUID";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final byte[] FILE_KEY = "NMA_FILE_KEY_128".getBytes();
    private static final int IV_LENGTH = 16;

    /** A stable id of this install, made on first use and kept in the app's preferences. */
    static String getUUID(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREFS_UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_UUID_KEY, uuid).commit();
        }
        return uuid;
    }

    static boolean isNetworkAvailable(Context context) {
        return WimiInfo.isNetworkAvailable(context);
    }

    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Encrypts data with a fresh IV, which leads the result. */
    static byte[] encrypString(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FILE_KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data encrypString was given, or null when the input is not its output. */
    static byte[] decryptString(byte[] data) {
        if (data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(FILE_KEY, "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
