/*
 * Keeps an in-memory map of one SharedPreferences file, plus the keys changed since the last load
 * or Save; both are guarded by locking on the map. Getters convert the stored object to the
 * requested type or return the caller's default. put only marks keys, and Save later writes each
 * marked key with the editor method that matches its Java type. Unmarked keys are never written,
 * so objects that share a file leave each other's keys alone. Each one sees keys saved by another
 * only after loadPreferences.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;

/**
 * One preferences file, read into memory by loadPreferences (also on construction). setValue
 * changes only the memory copy; Save writes it to the file.
 */
public abstract class BasePreferences
{
	protected final Context _context;
	private final String _fileName;
	/**
	 * Holds what getAll returned, plus every value put since then; a key missing here reads as the
	 * caller's default.
	 */
	private final Map<String, Object> _values = new HashMap<String, Object>();
	/**
	 * Keys changed since the last load or Save. Several preference objects share one file
	 * (ReplicationPref and EmailPref), so Save writes only these and keeps the others' values.
	 */
	private final Set<String> _changedKeys = new HashSet<String>();

	protected BasePreferences(Context context, String fileName)
	{
		_context = context;
		_fileName = fileName;
		loadPreferences();
	}

	protected SharedPreferences getSharedPreferences()
	{
		return _context.getSharedPreferences(_fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Drops the changes not saved and reads the file again. MODE_MULTI_PROCESS makes Android reread
	 * a file replaced on disk (the settings import copies a file over it) instead of its cached copy.
	 */
	@SuppressWarnings("deprecation")
	public void loadPreferences()
	{
		synchronized (_values)
		{
			_values.clear();
			_changedKeys.clear();
			_values.putAll(_context.getSharedPreferences(_fileName, Context.MODE_MULTI_PROCESS).getAll());
		}
	}

	@SuppressWarnings("unchecked")
	public void Save()
	{
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		synchronized (_values)
		{
			for (String key : _changedKeys)
			{
				Object value = _values.get(key);
				// The branch is chosen by the boxed type. A Double, for example, has no branch of
				// its own and is stored as its toString text. A key put with null is gone from the
				// map, so it reaches remove and is deleted from the file.
				if (value instanceof Boolean)
					editor.putBoolean(key, (Boolean) value);
				else if (value instanceof Integer)
					editor.putInt(key, (Integer) value);
				else if (value instanceof Long)
					editor.putLong(key, (Long) value);
				else if (value instanceof Float)
					editor.putFloat(key, (Float) value);
				else if (value instanceof Set)
					editor.putStringSet(key, (Set<String>) value);
				else if (value != null)
					editor.putString(key, value.toString());
				else
					editor.remove(key);
			}
			// Marks are cleared under the lock, and commit then runs outside it.
			_changedKeys.clear();
		}
		editor.commit();
	}

	private Object get(String key)
	{
		synchronized (_values)
		{
			return _values.get(key);
		}
	}

	protected void put(String key, Object value)
	{
		synchronized (_values)
		{
			if (value == null)
				_values.remove(key);
			else
				_values.put(key, value);
			// The key is marked even when the value is unchanged or null, so Save always writes or
			// removes it.
			_changedKeys.add(key);
		}
	}

	/**
	 * A value stored as text ("true"/"false") is read as well.
	 */
	public boolean getValue(String key, boolean defaultValue)
	{
		Object value = get(key);
		// parseBoolean ignores case and gives false for any other text: "TRUE" reads as true,
		// "yes" as false.
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof String)
			return Boolean.parseBoolean((String) value);
		return defaultValue;
	}

	/**
	 * A value stored as text is parsed; text that is not a number gives the default.
	 */
	public int getValue(String key, int defaultValue)
	{
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof String)
		{
			try
			{
				// Surrounding spaces are trimmed, so " 42 " gives 42, while "4.2" fails and gives
				// the default.
				return Integer.parseInt(((String) value).trim());
			}
			catch (NumberFormatException e)
			{
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public String getValue(String key, String defaultValue)
	{
		Object value = get(key);
		// Any stored type comes back as text; an Integer 60 reads as "60".
		return value == null ? defaultValue : value.toString();
	}

	public void setValue(String key, boolean value)
	{
		put(key, value);
	}

	public void setValue(String key, int value)
	{
		put(key, value);
	}

	public void setValue(String key, String value)
	{
		put(key, value);
	}

	@SuppressWarnings("unchecked")
	protected Set<String> getStringSet(String key)
	{
		Object value = get(key);
		// Returns the set held in the map, not a copy; ReplicationPref copies it before adding to
		// it.
		return value instanceof Set ? (Set<String>) value : null;
	}

	/**
	 * Encrypts a secret (a password) for storing it in the preferences.
	 */
	public String encryptValue(String value)
	{
		return ValueEncoder.encryptValue(_context, value);
	}

	public String decryptValue(String value)
	{
		return ValueEncoder.decryptValue(_context, value);
	}
}
