/*
 * Pairs a user id with a RepositoryIdentity; both are fixed at construction and never change.
 */
package ZallaTia.Common.Repository;

/**
 * Who asks a repository for data: the user and the repository asked.
 */
public class ClientRequestInfo
{
	private final int _userId;
	private final RepositoryIdentity _repositoryIdentity;

	public ClientRequestInfo(int userId, RepositoryIdentity repositoryIdentity)
	{
		_userId = userId;
		_repositoryIdentity = repositoryIdentity;
	}

	public int getUserId()
	{
		return _userId;
	}
}
