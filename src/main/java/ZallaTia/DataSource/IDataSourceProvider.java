/*
 * DataSource.refresh calls this with its fixed identity and specification and its current context
 * data; whatever the provider throws reaches the caller of refresh.
 */
package ZallaTia.DataSource;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;

/**
 * Loads the data of a repository identity for a data source.
 */
public interface IDataSourceProvider
{
	IData getData(RepositoryIdentity identity, EntityData contextData, DataSpecification specification) throws Exception;
}
