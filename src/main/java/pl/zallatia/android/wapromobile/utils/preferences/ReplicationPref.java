/*
 * Typed accessors over the replication keys of the shared settings file. An unset key reads as
 * empty text or 0, and the timeout defaults to 60 seconds. Setters touch only memory until Save,
 * and Save writes only the keys this object marked.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import pl.zallatia.android.wapromobile.Const;

/**
 * Replication settings (the repl_* keys) in the settings file SHPREF_SETTINGS: server, port,
 * timeout in seconds, login, encrypted password, system id and the auto-replication interval in
 * minutes.
 */
public class ReplicationPref extends BasePreferences
{
	private static final int DefaultTimeout = 60;

	public ReplicationPref(Context context)
	{
		super(context, Const.SHPREF_SETTINGS);
	}

	public String getSerwerAdress()
	{
		return getValue(Const.SHPref_repl_address, "");
	}

	public void setSerwerAdress(String address)
	{
		setValue(Const.SHPref_repl_address, address);
	}

	/**
	 * Remembers a server address among the ones used before.
	 */
	public void addAddressToList(String address)
	{
		if (address == null || address.isEmpty())
			return;
		Set<String> addresses = new LinkedHashSet<String>();
		// The held set is copied rather than changed in place, so the map changes only through
		// put, which also marks the key for Save.
		Set<String> stored = getStringSet(Const.SHPref_repl_addressArray);
		if (stored != null)
			addresses.addAll(stored);
		// A new address goes after the ones already held. A duplicate is ignored by the set, but
		// the key is still marked as changed.
		addresses.add(address);
		put(Const.SHPref_repl_addressArray, addresses);
	}

	public int getPort()
	{
		// 0 when no port is stored.
		return getValue(Const.SHPref_repl_port, 0);
	}

	public void setPort(int port)
	{
		setValue(Const.SHPref_repl_port, port);
	}

	/**
	 * In seconds.
	 */
	public int getTimeout()
	{
		return getValue(Const.SHPref_repl_timeout, DefaultTimeout);
	}

	public void setTimeout(int timeout)
	{
		setValue(Const.SHPref_repl_timeout, timeout);
	}

	public String getLogin()
	{
		return getValue(Const.SHPref_repl_userName, "");
	}

	public void setLogin(String login)
	{
		setValue(Const.SHPref_repl_userName, login);
	}

	/**
	 * The password as stored, that is encrypted (see encryptValue).
	 */
	public String getPassword()
	{
		return getValue(Const.SHPref_repl_password, "");
	}

	public void setPassword(String password)
	{
		// Stores the text as given; no encryption happens in this setter.
		setValue(Const.SHPref_repl_password, password);
	}

	public String getSystemId()
	{
		return getValue(Const.SHPref_repl_systemId, "");
	}

	public void setSystemId(String systemId)
	{
		setValue(Const.SHPref_repl_systemId, systemId);
	}

	/**
	 * Auto-replication interval in minutes; 0 is off.
	 */
	public int getInterval()
	{
		return getValue(Const.SHPref_repl_interval, 0);
	}

	public void setInterval(int interval)
	{
		setValue(Const.SHPref_repl_interval, interval);
	}
}
