/*
 * One synchronization server, described by a name, a language and a list of hosts. A fresh
 * instance starts with an empty name, Polish and an empty host list. SynchronizationServerManager
 * stores it, host list included, as JSON through Gson.
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.util.ArrayList;
import java.util.List;

/**
 * A synchronization server: its name, the language of its data and the hosts it is reached at.
 */
public class SynchronizationServerInfo
{
	private String _name = "";
	private LanguageType _languageType = LanguageType.Polish;
	private List<SynchronizationServerHost> _hostsList = new ArrayList<SynchronizationServerHost>();

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public void setLanguageType(LanguageType languageType)
	{
		_languageType = languageType;
	}

	public void setHostsList(List<SynchronizationServerHost> hostsList)
	{
		// Keeps the caller's list rather than a copy, so later changes to that list show here.
		_hostsList = hostsList;
	}
}
