/*
 * Persists the synchronization server list as one JSON string in private shared preferences, using
 * Gson in both directions. The constructor loads the list once into _servers. After that the
 * getters read only that field, setServers swaps it in memory, and save or clear write to the
 * preferences. Each manager holds its own list, so a change made through one instance reaches
 * another only after save and the creation of a new manager.
 */
package pl.zallatia.android.wapromobile.synchronize;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;

/**
 * Keeps the server list in the preferences file WAPROMOBILE_PREFS_SYNCHRONIZATION_SERVERS as JSON.
 * The list is read when the manager is created; the first server is the selected one.
 */
public class SynchronizationServerManager implements ISynchronizationServerManager
{
	private static final String PreferencesName = "WAPROMOBILE_PREFS_SYNCHRONIZATION_SERVERS";
	private static final String ServersKey = "Servers";

	private final Gson _gson = new Gson();
	private List<SynchronizationServerInfo> _servers;

	public SynchronizationServerManager()
	{
		load();
	}

	private SharedPreferences getPreferences()
	{
		// Taken from the application context on every call, so it does not depend on any activity
		// being alive.
		return Application.getInstance().getApplication().getApplicationContext().getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
	}

	private void load()
	{
		String json = getPreferences().getString(ServersKey, null);
		List<SynchronizationServerInfo> servers = null;
		if (json != null)
		{
			// The TypeToken keeps the element type, which erasure would lose with a plain
			// List.class, so the elements come back as SynchronizationServerInfo.
			servers = _gson.fromJson(json, new TypeToken<List<SynchronizationServerInfo>>(){}.getType());
		}
		// A missing key or a null result from Gson both end in an empty list, so the getters never
		// meet a null _servers.
		_servers = servers != null ? servers : new ArrayList<SynchronizationServerInfo>();
	}

	@Override
	public SynchronizationServerInfo getServer(int index)
	{
		// Any index outside the list gives null: with two servers, index 2 or -1 returns null.
		return index >= 0 && index < _servers.size() ? _servers.get(index) : null;
	}

	@Override
	public SynchronizationServerInfo getSelectedServer()
	{
		return getServer(0);
	}

	@Override
	public void setServers(List<SynchronizationServerInfo> servers)
	{
		// A null argument becomes an empty list, which keeps the non-null rule that getServer
		// relies on.
		_servers = servers != null ? servers : new ArrayList<SynchronizationServerInfo>();
	}

	@Override
	public void save()
	{
		// commit writes before it returns, so a manager created right afterwards reads the new
		// list.
		getPreferences().edit().putString(ServersKey, _gson.toJson(_servers)).commit();
	}

	@Override
	public void clear()
	{
		_servers = new ArrayList<SynchronizationServerInfo>();
		// Removing the key makes the next load fall back to an empty list.
		getPreferences().edit().remove(ServersKey).commit();
	}
}
