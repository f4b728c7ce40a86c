/*
 * Stores string, integer and long values in a private SharedPreferences file named after TAG, each
 * value AES/CBC encrypted and Base64-encoded, and stores bitmaps as PNG files in the app's files
 * directory, named after their key. The AES key and IV come from two files in that directory,
 * which are filled with random PBKDF2 output the first time they are needed and reread on every
 * call. Numbers are kept as decimal strings, so their getters parse what getDataString returns.
 * resetAndClear empties the preferences and, for a reset, deletes both files so new ones are made
 * on next use.
 */
package com.soldanor.dca.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import logging.DtsLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PersistedData {

    public static final String TAG = "PersistedData";

    public static final String KEY_USER_TOKEN = "KEY_USER_GUID";
    public static final String KEY_EMAIL_ADDR = "KEY_EMAIL_ADDR";
    public static final String KEY_FIRST_NAME = "KEY_FIRST_NAME";
    public static final String KEY_LAST_NAME  = "KEY_LAST_NAME";
    public static final String KEY_PROFILE_BMP  = "KEY_PROFILE_BMP";

    public static final String KEY_HPX_PROCESSING_PREF  = "KEY_HPX_PROCESSING_PREF";

    private Context context;
    private SharedPreferences preferences;

    public PersistedData(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PersistedData.TAG, Context.MODE_PRIVATE);
    }

    /**
     * Derives 32 bytes (256 bits) with PBKDF2-HMAC-SHA1 over 1000 iterations, salted with the
     * bytes of a random UUID string. Because the salt is new on each call, the output differs
     * every time and is reused only once written to a key file.
     */
    private byte[] generateKey(final String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final int iterations = 1000;
        final int outputKeyLength = 256;

        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] salt = UUID.randomUUID().toString().getBytes();
        KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, iterations, outputKeyLength);
        SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
        return secretKey.getEncoded();
    }

    /**
     * Returns the first 16 bytes of the IV file, which is the AES block size, and throws if the
     * file is shorter. The file is read once for the check and again for the copy.
     */
    private byte[] getInitVector() {
        if (readOrCreateKeyFile("DCA_INSTALLATION_IV_TOKEN").length < 16) {
            throw new RuntimeException("Init vector invalid size");
        } else {
            return Arrays.copyOf(readOrCreateKeyFile("DCA_INSTALLATION_IV_TOKEN"), 16);
        }
    }

    private byte[] getKeyBytes() {
        return readOrCreateKeyFile("DCA_INSTALLATION_TOKEN");
    }

    /**
     * Creates the named file with fresh key bytes when it is absent, then returns its full
     * contents. Every failure is rethrown unchecked; the getters and setters catch it and report
     * an empty string or false.
     */
    private byte[] readOrCreateKeyFile(String filename) {
        byte[] keyBytes;
        File keyfile = new File(context.getFilesDir(), filename);
        try {
            if (!keyfile.exists()) {
                DtsLog.d(TAG, "writing key file: " + filename);
                writeFileBytes(keyfile, generateKey(UUID.randomUUID().toString()));
            }
            keyBytes = readFileBytes(keyfile);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
        return keyBytes;
    }

    /**
     * Sizes the array from the file length and reads until the array is full.
     */
    private byte[] readFileBytes(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] b = new byte[(int)f.length()];
        f.readFully(b);
        f.close();
        return b;
    }

    private void writeFileBytes(File file, byte[] bytes) throws IOException {
        FileOutputStream output = new FileOutputStream(file);
        output.write(bytes);
        output.close();
    }

    public boolean clearDataBitmap(String key) {
        File bmp = new File(context.getFilesDir(), key + ".png");
        // Returns false when no file exists, and otherwise the result of delete.
        return bmp.exists() ? bmp.delete() : false;
    }

    public Bitmap getDataBitmap(String key) {
        File bmp = new File(context.getFilesDir(), key + ".png");
        // Returns null when there is no regular file; decodeFile can also return null for a file
        // it cannot decode.
        return bmp.isFile() ? BitmapFactory.decodeFile(bmp.getAbsolutePath()) : null;
    }

    public int getDataInteger(String key) {
        String result = getDataString(key);
        // A missing key or a failed decryption reads as "" and becomes 0, while a stored value
        // that is not a decimal integer throws NumberFormatException.
        return result.isEmpty() ? 0 : Integer.parseInt(result);
    }

    public long getDataLong(String key) {
        String result = getDataString(key);
        return result.isEmpty() ? 0 : Long.parseLong(result);
    }

    /**
     * Returns "" both for an absent key and for a value that fails to decrypt, such as one written
     * before the key files were replaced. The error is logged, not thrown.
     */
    public String getDataString(String key) {
        String result = "";
        if (preferences.contains(key)) {
            try {
                result = new AesCipher(getKeyBytes(), getInitVector()).unobfuscate(preferences.getString(key, ""));
            } catch(Exception e) {
                DtsLog.e(TAG, "", e);
            }
        }
        return result;
    }

    /**
     * Always clears all preferences. With forReset it also deletes the key file and then, only if
     * that worked, the IV file. The result is true only if the commit and each deletion it
     * attempted succeeded, and bitmap files are left in place.
     */
    public boolean resetAndClear(boolean forReset) {
        boolean keyfile_exists_result = true, ivfile_exists_result = true;
        File keyfile = new File(context.getFilesDir(), "DCA_INSTALLATION_TOKEN");
        File ivfile = new File(context.getFilesDir(), "DCA_INSTALLATION_IV_TOKEN");
        if (forReset) {
            if (keyfile.exists())
                keyfile_exists_result = keyfile.delete();
            if (keyfile_exists_result && ivfile.exists())
                ivfile_exists_result = ivfile.delete();
        }
        return preferences.edit().clear().commit() && keyfile_exists_result && ivfile_exists_result;
    }

    /**
     * Replaces any existing PNG for the key, returning false if the old file cannot be deleted or
     * the new one cannot be opened. The quality argument has no effect for lossless PNG.
     */
    public boolean setDataBitmap(String key, Bitmap bmp) {

        File bmpfile = new File(context.getFilesDir(), key + ".png");
        if (bmpfile.exists()) {
            if (!bmpfile.delete())
                return false;
        }

        OutputStream outStream = null;
        try {
            outStream = new BufferedOutputStream(new FileOutputStream(bmpfile));
            bmp.compress(Bitmap.CompressFormat.PNG, 0, outStream);

        } catch (FileNotFoundException e) {
            DtsLog.e(TAG, "", e);
            return false;
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                DtsLog.e(TAG, "", e);
            }
        }
        return true;
    }

    public boolean setDataInteger(String key, int value) {
        return setDataString(key, Integer.toString(value));
    }

    public boolean setDataLong(String key, long value) {
        return setDataString(key, Long.toString(value));
    }

    public boolean setDataString(String key, String value) {
        try {
            AesCipher aesCipher = new AesCipher(getKeyBytes(), getInitVector());
            // Each call reads both key files again and builds a new cipher. commit writes
            // synchronously before returning.
            preferences.edit().putString(key, aesCipher.obfuscate(value)).commit();
        } catch(Exception e) {
            DtsLog.e(TAG, "", e);
            return false;
        }
        return true;
    }

    class AesCipher {
        final Key key;
        IvParameterSpec iv;

        public AesCipher(byte[] keyBytes, byte[] initVector) throws NoSuchAlgorithmException, NoSuchPaddingException {
            key = new SecretKeySpec(keyBytes, "PBKDF2WithHmacSHA1");
            iv = new IvParameterSpec(initVector);
        }

        public String obfuscate(String message) throws UnsupportedEncodingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
            return Base64.encodeToString(obfuscate(message.getBytes("UTF-8")), Base64.DEFAULT);
        }

        public String unobfuscate(String encrypted) throws UnsupportedEncodingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
            byte[] base64Encoding = Base64.decode(encrypted, Base64.DEFAULT);
            return new String(unobfuscate(base64Encoding), "UTF-8");
        }

        public byte[] obfuscate(byte[] message) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(message);
        }

        public byte[] unobfuscate(byte[] encrypted) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(encrypted);
        }
    }
}
