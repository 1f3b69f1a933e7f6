/*
 * Wraps the deprecated FingerprintManager: it checks for a sensor, permission and enrolled
 * fingerprints, starts authentication with a cipher built from a stored AES key, and forwards
 * success or failure to the activity. Keys are looked up by alias in the Android key store. When
 * that store cannot be loaded, they are looked up in a PKCS12 file in the files folder with an
 * empty password, and this switch is remembered for the life of the handler. encryptString and
 * decryptString use the same keys to store text. The expected order is prepareAuth, then
 * startAuth, then cancelListening when listening should stop.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import pl.zallatia.android.wapromobile.activity.BaseActivity;

/**
 * Fingerprint login: checks the sensor, listens for a finger and reports the result to the
 * activity (onFingerAuth / onFingerAuthFailed). The login and password are encrypted with a key
 * of the given alias from the Android key store; a device without that store keeps the key in a
 * key store file in the application's private storage.
 */
@SuppressWarnings("deprecation")
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback
{
	private static final String AndroidKeyStore = "AndroidKeyStore";
	private static final String KeyStoreFileName = "wapromobile.keystore";
	private static final String Transformation = "AES/GCM/NoPadding";
	private static final String DefaultAlias = "login";
	private static final int IvLength = 12;
	private static final int TagLength = 128;

	private final BaseActivity _activity;
	/**
	 * Non-null while listening; cleared by success or by cancelListening, which lets
	 * onAuthenticationError tell its own cancel from others.
	 */
	private CancellationSignal _cancellationSignal = null;
	/**
	 * Built by prepareAuth; null until then or after a failed preparation.
	 */
	private FingerprintManager.CryptoObject _cryptoObject = null;
	/**
	 * Starts true and turns false for good once the Android key store fails to load; it decides
	 * both where keys live and which key password is used.
	 */
	private boolean _androidKeyStore = true;

	public FingerprintHandler(BaseActivity activity)
	{
		_activity = activity;
	}

	private FingerprintManager getFingerprintManager()
	{
		return (FingerprintManager) _activity.getSystemService(Context.FINGERPRINT_SERVICE);
	}

	private boolean hasPermission()
	{
		return ActivityCompat.checkSelfPermission(_activity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when the device has a fingerprint sensor.
	 */
	public boolean checkHardware()
	{
		FingerprintManager fingerprintManager = getFingerprintManager();
		return fingerprintManager != null && fingerprintManager.isHardwareDetected();
	}

	/**
	 * True when at least one fingerprint is enrolled in the system.
	 */
	public boolean getFingerAdded()
	{
		FingerprintManager fingerprintManager = getFingerprintManager();
		return fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
	}

	/**
	 * Sensor present, permission granted and a fingerprint enrolled.
	 */
	public boolean canDeviseUseFingerprint(FingerprintManager fingerprintManager)
	{
		return fingerprintManager != null && hasPermission() && fingerprintManager.isHardwareDetected()
				&& fingerprintManager.hasEnrolledFingerprints();
	}

	//<editor-fold desc="Key store">
	private KeyStore loadKeyStore() throws Exception
	{
		if (_androidKeyStore)
		{
			try
			{
				KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
				keyStore.load(null);
				return keyStore;
			}
			catch (Exception e)
			{
				// From here on the file store is used by this handler.
				_androidKeyStore = false;
			}
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		File file = new File(_activity.getFilesDir(), KeyStoreFileName);
		// Existing keys are read back from the file; with no file an empty store is started.
		if (file.exists())
		{
			try (FileInputStream stream = new FileInputStream(file))
			{
				keyStore.load(stream, null);
			}
		}
		else
			keyStore.load(null, null);
		return keyStore;
	}

	private void storeKeyStore(KeyStore keyStore) throws Exception
	{
		// The Android key store saves itself, so only the file store is written.
		if (_androidKeyStore)
			return;
		try (FileOutputStream stream = new FileOutputStream(new File(_activity.getFilesDir(), KeyStoreFileName)))
		{
			keyStore.store(stream, new char[0]);
		}
	}

	private SecretKey getKey(String alias) throws Exception
	{
		KeyStore keyStore = loadKeyStore();
		if (keyStore.containsAlias(alias))
			return (SecretKey) keyStore.getKey(alias, _androidKeyStore ? null : new char[0]);

		if (_androidKeyStore)
		{
			KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
			// Generated inside the Android key store for encrypt and decrypt with GCM and no
			// padding, matching Transformation.
			keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
					.build());
			return keyGenerator.generateKey();
		}
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		// A 256-bit software key, saved to the file store right away so later calls find the same
		// alias.
		keyGenerator.init(256);
		SecretKey key = keyGenerator.generateKey();
		keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(key), new KeyStore.PasswordProtection(new char[0]));
		storeKeyStore(keyStore);
		return key;
	}

	public void deleteKey(String alias)
	{
		try
		{
			KeyStore keyStore = loadKeyStore();
			if (keyStore.containsAlias(alias))
			{
				// After this, getKey makes a new key for the alias, so text encrypted before
				// decrypts to "".
				keyStore.deleteEntry(alias);
				storeKeyStore(keyStore);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Base64 of the IV followed by the AES-GCM cipher text.
	 */
	public String encryptString(String alias, String text)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(Transformation);
			// No IV is passed; the cipher chooses one and getIV reads it back, and decryptString
			// takes the first IvLength (12) bytes as that IV.
			cipher.init(Cipher.ENCRYPT_MODE, getKey(alias));
			byte[] iv = cipher.getIV();
			// Null text is encrypted as the empty string.
			byte[] encrypted = cipher.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			// Failures are reported to ExceptionHandler and give "", which decryptString turns
			// back into "".
			return "";
		}
	}

	/**
	 * "" when the text cannot be decrypted with the key (e.g. the key was deleted).
	 */
	public String decryptString(String alias, String encrypted)
	{
		if (encrypted == null || encrypted.isEmpty())
			return "";
		try
		{
			byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(Transformation);
			// The IV is the first 12 bytes; the rest is cipher text with its tag.
			cipher.init(Cipher.DECRYPT_MODE, getKey(alias), new GCMParameterSpec(TagLength, data, 0, IvLength));
			return new String(cipher.doFinal(data, IvLength, data.length - IvLength), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			return "";
		}
	}
	//</editor-fold>

	//<editor-fold desc="Authentication">
	/**
	 * Prepares the cipher the sensor unlocks.
	 */
	public void prepareAuth(Context context)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(Transformation);
			// Always the key of DefaultAlias, whatever alias encryptString is given.
			cipher.init(Cipher.ENCRYPT_MODE, getKey(DefaultAlias), new SecureRandom());
			_cryptoObject = new FingerprintManager.CryptoObject(cipher);
		}
		catch (Exception e)
		{
			_cryptoObject = null;
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Starts listening for a finger; the result goes to the activity.
	 */
	public void startAuth(Context context)
	{
		FingerprintManager fingerprintManager = getFingerprintManager();
		if (fingerprintManager == null)
			return;
		_cancellationSignal = new CancellationSignal();
		// Without a prepared crypto object the sensor is used with null, unlocking no cipher; with
		// flags 0 and a null handler the callbacks arrive on the main thread.
		fingerprintManager.authenticate(_cryptoObject, _cancellationSignal, 0, this, null);
	}

	public void cancelListening()
	{
		if (_cancellationSignal != null)
		{
			// Cancelling leads to onAuthenticationError with FINGERPRINT_ERROR_CANCELED, which is
			// ignored because the field is already null by then.
			_cancellationSignal.cancel();
			_cancellationSignal = null;
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
	{
		// Cleared so a later cancelListening does nothing.
		_cancellationSignal = null;
		try
		{
			// Exceptions from the activity are reported instead of escaping into the system
			// callback.
			_activity.onFingerAuth();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * An error (too many attempts, cancelled by the system, ...) ends the fingerprint login; a
	 * single unrecognised finger only lets the user try again.
	 */
	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString)
	{
		// A cancel error is dropped only when the signal is already null, that is after
		// cancelListening or success; any other error, or a cancel while still listening, calls
		// onFingerAuthFailed.
		if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && _cancellationSignal == null)
			return;
		_activity.onFingerAuthFailed();
	}
	//</editor-fold>
}
