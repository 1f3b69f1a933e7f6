/*
 * Plain holder of connection and identity settings: each setter stores its value exactly as given
 * and each getter reads it back, with no checks or conversion. Until set, strings are null and
 * numbers 0, except the communication type, which starts as Socket. The object only carries
 * values, so a caller must fill in everything the run needs before handing it over.
 */
package ZallaTia.Replication;

/**
 * What a ReplicationClient needs for one run: where the server is and how long to wait for it, and
 * who connects (application, version, device, user), all sent to the server when the run starts.
 */
public class ReplicationSettings
{
	private String _appName;
	private int _appId;
	private String _appVersionName;
	private int _appVersionId;
	private String _codeVersionName;
	private String _scriptVersionName;
	private String _deviceNumber;
	private String _osNumber;
	private int _replicationType;
	private int _connectionQuality;
	/**
	 * Kept as an int rather than a boolean, so any number can be stored here; the getter's comment
	 * gives the meaning of 0 and 1.
	 */
	private int _isUserContextChanged;
	private String _login;
	/**
	 * Holds whatever string the caller passes, so the encoding the getter's comment speaks of has
	 * to be done before setPassword is called.
	 */
	private String _password;
	private String _serviceLogin;
	private String _dataTransferProtocolVersion;
	private String _communicationProtocolVersion;
	private CommunicationType _type = CommunicationType.Socket;
	private String _address;
	/**
	 * An unset port reads back as 0 rather than failing here.
	 */
	private int _port;
	/**
	 * Both timeouts are stored unchecked, so zero or a negative number is kept as it is, and an
	 * unset timeout reads as 0.
	 */
	private int _sendTimeout;
	private int _receiveTimeout;

	public String getAppName()
	{
		return _appName;
	}

	public void setAppName(String value)
	{
		_appName = value;
	}

	public int getAppId()
	{
		return _appId;
	}

	public void setAppId(int value)
	{
		_appId = value;
	}

	public String getAppVersionName()
	{
		return _appVersionName;
	}

	public void setAppVersionName(String value)
	{
		_appVersionName = value;
	}

	public int getAppVersionId()
	{
		return _appVersionId;
	}

	public void setAppVersionId(int value)
	{
		_appVersionId = value;
	}

	public String getCodeVersionName()
	{
		return _codeVersionName;
	}

	public void setCodeVersionName(String value)
	{
		_codeVersionName = value;
	}

	/**
	 * Version of the database scripts the device runs.
	 */
	public String getScriptVersionName()
	{
		return _scriptVersionName;
	}

	public void setScriptVersionName(String value)
	{
		_scriptVersionName = value;
	}

	public String getDeviceNumber()
	{
		return _deviceNumber;
	}

	public void setDeviceNumber(String value)
	{
		_deviceNumber = value;
	}

	/**
	 * Android release of the device.
	 */
	public String getOsNumber()
	{
		return _osNumber;
	}

	public void setOsNumber(String value)
	{
		_osNumber = value;
	}

	public int getReplicationType()
	{
		return _replicationType;
	}

	public void setReplicationType(int value)
	{
		_replicationType = value;
	}

	public int getConnectionQuality()
	{
		return _connectionQuality;
	}

	public void setConnectionQuality(int value)
	{
		_connectionQuality = value;
	}

	/**
	 * 1 when the login or the server changed since the previous run, else 0.
	 */
	public int getIsUserContextChanged()
	{
		return _isUserContextChanged;
	}

	public void setIsUserContextChanged(int value)
	{
		_isUserContextChanged = value;
	}

	public String getLogin()
	{
		return _login;
	}

	public void setLogin(String value)
	{
		_login = value;
	}

	/**
	 * Encoded password (never the plain one).
	 */
	public String getPassword()
	{
		return _password;
	}

	public void setPassword(String value)
	{
		_password = value;
	}

	public String getServiceLogin()
	{
		return _serviceLogin;
	}

	public void setServiceLogin(String value)
	{
		_serviceLogin = value;
	}

	public String getDataTransferProtocolVersion()
	{
		return _dataTransferProtocolVersion;
	}

	public void setDataTransferProtocolVersion(String value)
	{
		_dataTransferProtocolVersion = value;
	}

	public String getCommunicationProtocolVersion()
	{
		return _communicationProtocolVersion;
	}

	public void setCommunicationProtocolVersion(String value)
	{
		_communicationProtocolVersion = value;
	}

	public CommunicationType getType()
	{
		return _type;
	}

	/**
	 * Accepts null as well, which replaces the Socket default.
	 */
	public void setType(CommunicationType value)
	{
		_type = value;
	}

	public String getAddress()
	{
		return _address;
	}

	public void setAddress(String value)
	{
		_address = value;
	}

	public int getPort()
	{
		return _port;
	}

	public void setPort(int value)
	{
		_port = value;
	}

	/**
	 * Milliseconds; also the connect timeout.
	 */
	public int getSendTimeout()
	{
		return _sendTimeout;
	}

	public void setSendTimeout(int value)
	{
		_sendTimeout = value;
	}

	/**
	 * Milliseconds; how long a read waits for the server.
	 */
	public int getReceiveTimeout()
	{
		return _receiveTimeout;
	}

	public void setReceiveTimeout(int value)
	{
		_receiveTimeout = value;
	}
}
