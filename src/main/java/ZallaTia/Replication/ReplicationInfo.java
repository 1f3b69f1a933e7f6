/*
 * Holds what a replication run reports back: its state, which starts as NotStarted, and running
 * byte counts that only classes in the replication package can update.
 */
package ZallaTia.Replication;

/**
 * State of the last run of a ReplicationClient and the bytes it sent and received over the
 * connection (message headers included).
 */
public class ReplicationInfo
{
	private ReplicationState _state = ReplicationState.NotStarted;
	private int _bytesSent = 0;
	private int _bytesReceived = 0;

	public ReplicationState getState()
	{
		return _state;
	}

	void setState(ReplicationState state)
	{
		_state = state;
	}

	public int getBytesSent()
	{
		return _bytesSent;
	}

	/**
	 * There is no reset, so the totals cover every call made on this object; a new run needs a new
	 * object to start from 0.
	 */
	void addBytesSent(int count)
	{
		_bytesSent += count;
	}

	public int getBytesReceived()
	{
		return _bytesReceived;
	}

	void addBytesReceived(int count)
	{
		_bytesReceived += count;
	}
}
