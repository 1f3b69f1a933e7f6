/*
 * Contract for the stored list of synchronization servers: callers replace it with setServers and
 * persist it with save, then read entries by position, with the selected one available through
 * getSelectedServer.
 */
package pl.zallatia.android.wapromobile.synchronize;

import java.util.List;

/**
 * The list of synchronization servers the application knows, kept between runs.
 */
public interface ISynchronizationServerManager
{
	/**
	 * The server at the given position, or null when the list is shorter.
	 */
	SynchronizationServerInfo getServer(int index);

	/**
	 * The server replication uses, or null when the list is empty.
	 */
	SynchronizationServerInfo getSelectedServer();

	/**
	 * Replaces only the list in memory; save must follow for the change to outlive this manager.
	 */
	void setServers(List<SynchronizationServerInfo> servers);

	/**
	 * Stores the list, so that a new manager reads it back.
	 */
	void save();

	/**
	 * Empties the list and stores it empty.
	 */
	void clear();
}
