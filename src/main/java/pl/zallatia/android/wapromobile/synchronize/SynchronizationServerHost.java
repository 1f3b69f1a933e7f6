/*
 * Mutable holder of one server address. Host and IP can only be set here, while the port can also
 * be read back; Gson fills the fields when the server list is loaded.
 */
package pl.zallatia.android.wapromobile.synchronize;

/**
 * One address of a synchronization server: its host name, IP address and port.
 */
public class SynchronizationServerHost
{
	private String _host;
	private String _ip;
	private int _port;

	public void setHost(String host)
	{
		_host = host;
	}

	public void setIp(String ip)
	{
		_ip = ip;
	}

	public int getPort()
	{
		return _port;
	}

	public void setPort(int port)
	{
		_port = port;
	}
}
