/*
 * Immutable user record built from a row: id, login, stored password form, display name and the id
 * block number. The constructor sets an identity keyed by UserId. The static find and findFirst
 * hand lookups to UserRepository, and find takes the password already in its encoded form.
 */
package pl.zallatia.android.wapromobile.entity.user;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.user.UserRepository;

/**
 * A user of the device (dbo_User), delivered by replication. The password is kept in the form
 * ValueEncoder.encryptPassword gives.
 */
public class User extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.User.getValue());

	private Integer _userId;
	private String _login;
	private String _password;
	private String _name;
	private Integer _globalAutoincrement;

	//region Konstruktory
	public User(Integer userId, String login, String password, String name, Integer globalAutoincrement)
	{
		super(_entity);
		// Sets no state, unlike the constructor of SurveyResult. The identity and the fields come
		// from the same userId, and no setters exist to change them later.
		super.setIdentity(new EntityIdentity("UserId", userId));
		_userId = userId;
		_login = login;
		_password = password;
		_name = name;
		_globalAutoincrement = globalAutoincrement;
	}
	//endregion

	//region Gettery
	public Integer getUserId()
	{
		return _userId;
	}

	public String getLogin()
	{
		return _login;
	}

	public String getPassword()
	{
		return _password;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * Number of the id block this user draws new ids from (see UserPoolRepository).
	 */
	public Integer getGlobalAutoincrement()
	{
		return _globalAutoincrement;
	}
	//endregion

	//region Metody dla repozytorium
	/**
	 * The user with this login and encoded password, or null.
	 */
	public static User find(String login, String encodedPassword) throws Exception
	{
		return new UserRepository(null).find(login, encodedPassword);
	}

	/**
	 * The user with the lowest id, or null when there is none.
	 */
	public static User findFirst() throws Exception
	{
		return new UserRepository(null).findFirst();
	}
	//endregion
}
