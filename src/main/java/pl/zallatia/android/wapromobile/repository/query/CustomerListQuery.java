/*
 * Builds the customer list select. The five optional filters come from the Customer entity data
 * through EntityDataListQuery. The constructor then binds two values that are not taken from the
 * entity data: the current user id and the payer-bills switch. The select joins the user's hide
 * flags and a per-payer summary of unpaid bills to derive the row colour.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Customers for the customer list and the customer combos, without those the user hid
 * (dbo_UserCustomer.IsHided). Color marks unpaid bills (red when overdue, blue otherwise) of the
 * customer, or of its payer when ShowPayerBills_ON_OFF is on. Filters, each off when null:
 * CustomerId, CustomerTypeId (1 recipients, 2 suppliers), DeleteProposal, ClassificationId,
 * GroupId. DeleteProposalIcon carries DeleteProposal (1 deleted, 4 anonymised) for a customer
 * marked for deletion.
 */
public class CustomerListQuery extends EntityDataListQuery
{
	/**
	 * The derived table keeps, for each PayerId, the earliest PaymentDate among unpaid bills.
	 * Color takes the first constant when there is no such bill, the second when that date lies
	 * before now, and otherwise the third. For example, an unpaid bill due three days ago gives a
	 * julianday difference of about -3, so the row takes the overdue colour even if later bills
	 * are not yet due. GroupId and ClassificationId are shown coalesced to 0 but filtered on their
	 * raw values.
	 */
	private static final String SelectQuery = "select c.CustomerId, c.Name, c.FullName, c.NIP, c.PESEL, c.City, "
			+ "trim( coalesce( c.Street, '' ) || ' ' || coalesce( c.LocumNumber, '' ) ) as Address, "
			+ "c.SystemId, c.DistinguishFeature, c.Warning, c.ShowWarning, "
			+ "coalesce( c.RouteKindId, 1 ) as RouteKindId, coalesce( c.GroupId, 0 ) as GroupId, coalesce( c.ClassificationId, 0 ) as ClassificationId, "
			+ "coalesce( c.Recipient, 0 ) as Recipient, coalesce( c.Supplier, 0 ) as Supplier, "
			+ "coalesce( c.DeleteProposal, 0 ) as DeleteProposal, "
			+ "case when coalesce( c.DeleteProposal, 0 ) > 0 then c.DeleteProposal else null end as DeleteProposalIcon, "
			+ "case when x.PayerId is null then -16777216 when julianday( x.PaymentDate ) - julianday( 'now' ) < 0 then -65536 else -16776961 end as Color "
			+ "from dbo_Customer c "
			+ "left outer join dbo_UserCustomer uc on uc.CustomerId = c.CustomerId and uc.UserId = @UserId "
			+ "left outer join ( select b.PayerId, min( b.PaymentDate ) as PaymentDate from dbo_Bill b where b.Paid = 0 group by b.PayerId ) x "
			+ "on x.PayerId = case when @ShowPayerBills = 1 then c.PayerId else c.CustomerId end "
			+ "where coalesce( uc.IsHided, 0 ) = 0 "
			+ "and c.CustomerId = coalesce( @CustomerId, c.CustomerId ) "
			+ "and ( @CustomerTypeId is null or ( @CustomerTypeId = 1 and coalesce( c.Recipient, 0 ) = 1 ) or ( @CustomerTypeId = 2 and coalesce( c.Supplier, 0 ) = 1 ) ) "
			+ "and ( @DeleteProposal is null or coalesce( c.DeleteProposal, 0 ) = @DeleteProposal ) "
			+ "and ( @ClassificationId is null or c.ClassificationId = @ClassificationId ) "
			+ "and ( @GroupId is null or c.GroupId = @GroupId ) "
			+ "order by c.Name ";

	public CustomerListQuery(EntityData entityData)
	{
		super(SelectQuery,
				entityData,
				EntityType.Customer,
				new QueryParameter("CustomerId", null, DbType.Integer),
				new QueryParameter("CustomerTypeId", null, DbType.Integer),
				new QueryParameter("DeleteProposal", null, DbType.Integer),
				new QueryParameter("ClassificationId", null, DbType.Integer),
				new QueryParameter("GroupId", null, DbType.Integer));
		ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
		List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
		// Without application info, @UserId is bound as null. The hide join then matches no row,
		// IsHided coalesces to 0, and no customer is hidden.
		parameters.add(new DbParameterSingleValue("@UserId", DbType.Integer, applicationInfo == null ? null : applicationInfo.getUserId()));
		// The boolean parameter is turned into 1 or 0 because the select tests @ShowPayerBills = 1
		// to choose between c.PayerId and c.CustomerId.
		parameters.add(new DbParameterSingleValue("@ShowPayerBills", DbType.Integer, ParameterManager.getBoolean(ParameterType.ShowPayerBills_ON_OFF, true) ? 1 : 0));
		addParameterListWithValue(parameters);
	}
}
