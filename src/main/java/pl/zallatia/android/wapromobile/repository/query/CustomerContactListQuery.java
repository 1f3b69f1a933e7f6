/*
 * Lists one customer's contacts, binding CustomerId from the CustomerContact entity data through
 * EntityDataListQuery.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Contacts of one customer (@CustomerId), the default one first.
 */
public class CustomerContactListQuery extends EntityDataListQuery
{
	/**
	 * Name joins the first and last names and trims the result, so a contact with only a last name
	 * gets no leading space. Sorting uses the coalesced IsDefault first, then LastName and
	 * FirstName.
	 */
	private static final String SelectQuery = "select ContactId, CustomerId, "
			+ "trim( coalesce( FirstName, '' ) || ' ' || coalesce( LastName, '' ) ) as Name, "
			+ "Position, PhoneNo, CellPhoneNo, Email, Remarks, coalesce( IsDefault, 0 ) as IsDefault "
			+ "from dbo_CustomerContact "
			+ "where CustomerId = @CustomerId "
			+ "order by IsDefault desc, LastName, FirstName ";

	public CustomerContactListQuery(EntityData entityData)
	{
		super(SelectQuery,
				entityData,
				EntityType.CustomerContact,
				new QueryParameter("CustomerId", null, DbType.Integer));
	}
}
