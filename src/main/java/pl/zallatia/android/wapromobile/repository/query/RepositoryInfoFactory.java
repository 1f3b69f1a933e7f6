/*
 * Maps a list repository to the column names that identify its rows, chosen by the RepositoryType
 * derived from the identity's id.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;

import java.util.Collections;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * The columns that identify a row of a list (null for lists whose rows have no key).
 */
public class RepositoryInfoFactory
{
	public List<String> getPrimaryKeys(RepositoryIdentity identity) throws LibraryException
	{
		// A null identity, or an id with no RepositoryType, ends in a LibraryException naming the
		// id. The three document lists share the DocumentId key, and every other known type gets
		// null.
		RepositoryType type = identity != null ? RepositoryType.getType(identity.getId()) : null;
		if (type == null)
		{
			throw new LibraryException("Nieznane repozytorium " + (identity != null ? identity.getId() : null));
		}
		switch (type)
		{
			case CustomerList:
				return Collections.singletonList("CustomerId");
			case TradeDocumentList:
			case OrderDocumentList:
			case WarehouseDocumentList:
				return Collections.singletonList("DocumentId");
			case FinancialDocumentList:
				return Collections.singletonList("FinDocId");
			case BillsList:
				return Collections.singletonList("BillId");
			default:
				return null;
		}
	}
}
