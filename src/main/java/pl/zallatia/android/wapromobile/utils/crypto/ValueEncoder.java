/*
 * Hashes with SHA-256 and hex-encodes for the one-way form. For the reversible form it encrypts
 * with a key kept Base64-encoded in its own private preferences file, writing Base64 of a random
 * IV followed by the cipher text and tag. encryptValue and decryptValue share that key through
 * getKey, so a value only decrypts on the installation that encrypted it.
 */
package pl.zallatia.android.wapromobile.utils.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of passwords.
 * <ul>
 * <li>encryptPassword: the one-way form of a user's password that the users table holds and the
 * replication server receives: SHA-256 of "systemId:password", in upper-case hex.</li>
 * <li>encryptValue / decryptValue: reversible encryption of secrets kept in the preferences
 * (replication and mail passwords), AES-GCM with a random key made once per installation.</li>
 * </ul>
 */
public class ValueEncoder
{
	private static final String KeyPreferences = "WAPROMOBILE_PREFS_KEY";
	private static final String KeyName = "ValueKey";
	private static final int KeyLength = 16;
	private static final int IvLength = 12;
	/**
	 * GCM tag length in bits; doFinal appends the tag to the cipher text.
	 */
	private static final int TagLength = 128;

	public static String encryptPassword(String password, String systemId)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// A null system id or password counts as empty, so a null password hashes the system
			// id and colon with nothing after it.
			byte[] hash = digest.digest(((systemId == null ? "" : systemId) + ":" + (password == null ? "" : password))
					.getBytes(StandardCharsets.UTF_8));
			StringBuilder result = new StringBuilder();
			for (byte b : hash)
			{
				// Two upper-case hex digits per byte, 64 characters for the 32-byte digest.
				result.append(String.format("%02X", b));
			}
			return result.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * synchronized so two first calls cannot each store a different key.
	 */
	private static synchronized byte[] getKey(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(KeyPreferences, Context.MODE_PRIVATE);
		String stored = preferences.getString(KeyName, null);
		// Made on first use; if the preferences file is cleared, a new key is made and every
		// earlier value then decrypts to "".
		if (stored == null)
		{
			byte[] key = new byte[KeyLength];
			new SecureRandom().nextBytes(key);
			stored = Base64.encodeToString(key, Base64.NO_WRAP);
			// commit writes at once, so the key is stored before anything is encrypted with it.
			preferences.edit().putString(KeyName, stored).commit();
		}
		return Base64.decode(stored, Base64.NO_WRAP);
	}

	/**
	 * Empty text stays empty.
	 */
	public static String encryptValue(Context context, String value)
	{
		if (value == null || value.isEmpty())
			return "";
		try
		{
			byte[] iv = new byte[IvLength];
			// A fresh IV per call, so the same text encrypts differently each time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(context), "AES"), new GCMParameterSpec(TagLength, iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Empty text stays empty; text that this installation did not encrypt gives "".
	 */
	public static String decryptValue(Context context, String value)
	{
		if (value == null || value.isEmpty())
			return "";
		try
		{
			byte[] data = Base64.decode(value, Base64.NO_WRAP);
			// Too short to hold the IV and any cipher text.
			if (data.length <= IvLength)
				return "";
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(context), "AES"), new GCMParameterSpec(TagLength, data, 0, IvLength));
			return new String(cipher.doFinal(data, IvLength, data.length - IvLength), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			// Any failure, including a tag mismatch from another key or altered text, gives "".
			return "";
		}
	}
}
