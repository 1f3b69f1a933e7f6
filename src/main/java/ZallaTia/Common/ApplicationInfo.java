/*
 * Holds the session values that login code fills in. It is reached through the one
 * ApplicationContext, so every screen reads and writes the same copy. Until the setters run, the
 * id is 0, the texts are null and the empty-database flag is false.
 */
package ZallaTia.Common;

/**
 * Data of the current session: the logged-in user and the credentials used for replication.
 */
public class ApplicationInfo
{
	private int _userId;
	private String _userNameText;
	private String _login;
	private String _password;
	private String _serviceLogin;
	private boolean _emptyDatabase;

	public int getUserId()
	{
		return _userId;
	}

	public void setUserId(int userId)
	{
		_userId = userId;
	}

	public String getUserNameText()
	{
		return _userNameText;
	}

	public void setUserNameText(String userNameText)
	{
		_userNameText = userNameText;
	}

	/**
	 * Login and password are always replaced together, so the pair can never mix values from two
	 * different logins.
	 */
	public void setUserCredential(String login, String password)
	{
		_login = login;
		_password = password;
	}

	public String getLogin()
	{
		return _login;
	}

	public String getPassword()
	{
		return _password;
	}

	/**
	 * Login of a service account acting for the user; null when the user acts in person.
	 */
	public String getServiceLogin()
	{
		return _serviceLogin;
	}

	public boolean isEmptyDatabase()
	{
		return _emptyDatabase;
	}

	public void setEmptyDatabase(boolean emptyDatabase)
	{
		_emptyDatabase = emptyDatabase;
	}
}
