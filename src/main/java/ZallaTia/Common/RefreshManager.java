/*
 * One shared instance, created on the first getInstance call, buffers RefreshElement objects.
 * addRefreshElement appends while the manager is active, and takeRefreshElements hands over
 * everything gathered and empties the buffer.
 */
package ZallaTia.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the changes of entity elements while active, for the lists that show them.
 */
public class RefreshManager
{
	private static RefreshManager _instance;

	/**
	 * Starts true, so changes are collected from the first call on; switching it off drops later
	 * additions but keeps those already buffered.
	 */
	private boolean _active = true;
	private final List<RefreshElement> _refreshElements = new ArrayList<>();

	private RefreshManager()
	{
	}

	public static synchronized RefreshManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new RefreshManager();
		}
		return _instance;
	}

	public boolean isActive()
	{
		return _active;
	}

	public void setActive(boolean active)
	{
		_active = active;
	}

	/**
	 * Kept only while the manager is active.
	 */
	public synchronized void addRefreshElement(RefreshElement refreshElement)
	{
		if (_active && refreshElement != null)
			_refreshElements.add(refreshElement);
	}

	/**
	 * The changes collected so far; they are removed from the manager.
	 */
	public synchronized List<RefreshElement> takeRefreshElements()
	{
		// The caller gets a copy, so later additions do not change it; a second call right after
		// returns an empty list.
		List<RefreshElement> result = new ArrayList<>(_refreshElements);
		_refreshElements.clear();
		return result;
	}
}
