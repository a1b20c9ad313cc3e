package com.vallenex.android.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption and decryption helper methods.
 *
 */
public final class CryptoUtils {
	
	private static final String TAG = "CryptoUtils";
	private static final String CHARSET = "UTF-8";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String HASH_ALGORITHM = "MD5";
	private static final int BASE64_FLAGS = Base64.NO_WRAP;
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Encrypts the given data.
	 * 
	 * @param pass the password for the data
	 * @param decrypted the data to encrypt
	 * @return the encrypted data
	 * @throws GeneralSecurityException
	 */
	public static byte[] encrypt(String pass, byte[] decrypted) throws GeneralSecurityException {
		// Output layout: the IV length, the IV, then the ciphertext. With PKCS5 padding the
		// ciphertext is always a multiple of 16 bytes: a 5-byte input gives 16 bytes, and a
		// 16-byte input gives 32.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		SecretKey key = toKey(pass);
		Cipher cipher = makeCipher(key);
		// The cipher is initialised without an IV, so the provider chooses one; it must be stored
		// with the data because decrypt needs it.
		byte[] iv = cipher.getIV();
		OutputStream out = baos;
		try {
			// The length goes through an ObjectOutputStream, which adds a serialization stream
			// header, so it can only be read back with readInt below.
			writeInt(out, iv.length);
			out.write(cipher.getIV());
			out.write(cipher.doFinal(decrypted));
			out.flush();
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		return baos.toByteArray();
	}

	/**
	 * Decrypts the given data.
	 * 
	 * @param pass the password for the data
	 * @param encrypted the data to decrypt
	 * @return the decrypted data
	 * @throws GeneralSecurityException
	 */
	public static byte[] decrypt(String pass, byte[] encrypted) throws GeneralSecurityException {
		InputStream in = new ByteArrayInputStream(encrypted);
		byte[] iv = null, data;
		try {
			// The input must start with what encrypt wrote. Otherwise the stream read fails with
			// an IOException, which is rethrown as GeneralSecurityException.
			iv = new byte[readInt(in)];
			in.read(iv);
			// Everything after the IV is ciphertext; toByteArray also closes the stream.
			data = toByteArray(in);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		SecretKey key = toKey(pass);
		// The password and IV must match those used in encrypt. A wrong password usually shows up
		// as a padding failure in doFinal.
		Cipher cipher = makeDeCipher(key, iv);
		// Decrypt the message
		return cipher.doFinal(data);
	}

	/**
	 * Encrypts the given message.
	 * 
	 * @param pass the password for the message
	 * @param message the message to encrypt
	 * @return the encrypted message
	 * @throws GeneralSecurityException
	 */
	public static String encrypt(String pass, String message) throws GeneralSecurityException {
		// Null and empty messages are returned unchanged, so "" round-trips without Base64 or
		// encryption.
		if (TextUtils.isEmpty(message)) {
			return message;
		}
		return Base64.encodeToString(encrypt(pass, strToBytes(message)), BASE64_FLAGS);
	}

	/**
	 * Decrypts the given message.
	 * 
	 * @param pass the password for the message
	 * @param base64Encoded the message to decrypt
	 * @return the decrypted message
	 * @throws GeneralSecurityException
	 */
	public static String decrypt(String pass, String base64Encoded) throws GeneralSecurityException {
		byte[] encrypted;
		try {
			// Invalid Base64 is wrapped, so callers only have to handle GeneralSecurityException.
			encrypted = Base64.decode(base64Encoded, BASE64_FLAGS);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException(e);
		}
		byte[] decrypted = decrypt(pass, encrypted);
		try {
			return new String(decrypted, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * Puts the given encrypted string into the given editor.
	 * <p>
	 * On error, the original string is put into the editor. The caller is
	 * responsible for calling {@link SharedPreferences.Editor#commit()}.
	 * 
	 * @param pwd the password for the message
	 * @param editor the editor where the encrypted string will be put
	 * @param key the editor key
	 * @param value the string to encrypt
	 * @return the given editor
	 */
	public static SharedPreferences.Editor putString(String pwd, SharedPreferences.Editor editor, String key, String value) {
		try {
			value = encrypt(pwd, value);
		} catch (GeneralSecurityException e) {
			ItvLog.d(TAG, "Unable to encrypt user accounts!", e);
		}
		editor.putString(key, value);
		return editor;
	}

	/**
	 * Gets the decrypted string, otherwise the encrypted one, stored in the prefs.
	 * 
	 * @param pwd the password for the message
	 * @param prefs the preferences containing the encrypted string
	 * @param key the string key
	 * @param defaultValue the default value
	 * @return the string stored in the preferences
	 */
	public static String getString(String pwd, SharedPreferences prefs, String key, String defaultValue) {
		String encrypted = prefs.getString(key, null);
		if (encrypted == null) {
			return defaultValue;
		}
		try {
			return decrypt(pwd, encrypted);
		} catch (GeneralSecurityException e) {
			// Returning the stored value when decryption fails keeps values that putString stored
			// unencrypted readable.
			return encrypted;
		}
	}

	// ---------- Helpers ----------
	
	private static SecretKey toKey(String pass) throws NoSuchAlgorithmException {
		// The MD5 digest of the UTF-8 password is always 16 bytes, which gives an AES-128 key. The
		// same password always yields the same key.
		MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
		byte[] digestOfPassword = md.digest(strToBytes(pass));
		return new SecretKeySpec(digestOfPassword, TRANSFORMATION);
	}

	private static Cipher makeCipher(SecretKey key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher;
	}

	/**
	 * For CBC the IV must be 16 bytes, otherwise init throws.
	 */
	private static Cipher makeDeCipher(SecretKey key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher;
	}
	
	private static byte[] strToBytes(String s) {
		try {
			return s.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			// The Java platform always supports UTF-8, so this is not expected to happen.
			throw new RuntimeException("FATAL: UTF-8 charset is not available.");
		}
	}
	
	private static void writeInt(OutputStream out, int i) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeInt(i);
		oos.flush();
	}
	
	private static int readInt(InputStream in) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(in);
		return ois.readInt();
	}
	
	/**
	 * Copies until end of stream and returns the byte count. Neither stream is closed here.
	 */
	public static long sink(InputStream in, OutputStream out) throws IOException {
		byte[] buff = new byte[BUFFER_SIZE];
		int count = in.read(buff);
		long total = 0;
		while (count != -1) {
			total += count;
			out.write(buff, 0, count);
			count = in.read(buff);
		}
		return total;
	}
	
	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sink(in, out);
		in.close();
		return out.toByteArray();
	}
	
}
