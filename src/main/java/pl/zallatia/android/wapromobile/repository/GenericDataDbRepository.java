/*
 * Stores the RepositoryIdentity given to the constructor in a final field, so subclasses and
 * callers read it back unchanged through getIdentity.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Repository.RepositoryIdentity;

/**
 * Base of the repositories over the local database; keeps the identity the repository was created
 * for (null when created directly).
 */
public abstract class GenericDataDbRepository
{
	private final RepositoryIdentity _identity;

	public GenericDataDbRepository(RepositoryIdentity identity)
	{
		_identity = identity;
	}

	public RepositoryIdentity getIdentity()
	{
		return _identity;
	}
}
