/*
 * Lists one customer's delivery addresses. CustomerId is bound from the DeliveryAddress entity
 * data, and the label text is bound as the DefaultText parameter.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Delivery addresses of one customer (@CustomerId), the default one first. Name is the
 * recipient person, FullName the address line; IsDefault shows the text of the default flag.
 */
public class DeliveryAddressListQuery extends EntityDataListQuery
{
	/**
	 * FullName puts postal code, city, street and number into one trimmed line. IsDefault carries
	 * the bound label only where the flag is 1. Sorting puts the default address first and the
	 * rest by id.
	 */
	private static final String SelectQuery = "select DeliveryAddressId, CustomerId, "
			+ "trim( coalesce( FirstName, '' ) || ' ' || coalesce( LastName, '' ) ) as Name, "
			+ "FirmName, PhoneNo, "
			+ "trim( coalesce( PostalCode, '' ) || ' ' || coalesce( City, '' ) || ', ' || coalesce( Street, '' ) || ' ' || coalesce( LocumNumber, '' ) ) as FullName, "
			+ "Remarks, "
			+ "case when IsDefault = 1 then @DefaultText else null end as IsDefault "
			+ "from dbo_DeliveryAddress "
			+ "where CustomerId = @CustomerId "
			+ "order by coalesce( IsDefault, 0 ) desc, DeliveryAddressId ";

	/**
	 * The label is only the default value of the DefaultText parameter, so entity data holding
	 * DefaultText for the entity replaces it.
	 */
	private static final String DefaultText = "Domyślny";

	public DeliveryAddressListQuery(EntityData entityData)
	{
		super(SelectQuery,
				entityData,
				EntityType.DeliveryAddress,
				new QueryParameter("CustomerId", null, DbType.Integer),
				new QueryParameter("DefaultText", DefaultText, DbType.Text));
	}
}
