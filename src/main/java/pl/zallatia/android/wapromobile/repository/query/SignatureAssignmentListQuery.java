/*
 * Lists the people allowed to sign, in three union branches: the customer itself, the customer's
 * contacts and the user. Each branch needs both the assignment's and the signature's entity type
 * to be its own code, plus a visible assignment for the wanted document type and role. The labels
 * in EntityTypeName and IsDefault are bound as text parameters from the class constants. Only the
 * contact branch fills Position, Remarks and IsDefault.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * People who may sign a document of type @DocumentTypeId in the role @PartyRoleId (1 recipient,
 * 2 issuer): visible assignments of the matching signatures to the customer (entity type 1), to
 * its contacts (5) and to the user (14).
 */
public class SignatureAssignmentListQuery extends EntityDataListQuery
{
	/**
	 * Contacts are found through cc.CustomerId, not through the assignment's element id, so every
	 * signing contact of the customer comes back. A contact's name is first and last name joined
	 * with a space and then trimmed, so a contact with only a LastName gets no leading space.
	 */
	private static final String SelectQuery = "select sa.SignatureAssignmentId, c.Name as Name, @CustomerText as EntityTypeName, null as Position, null as Remarks, null as IsDefault "
			+ "from dbo_SignatureAssignment sa "
			+ "join dbo_Signature s on s.SignatureId = sa.SignatureId "
			+ "join dbo_Customer c on c.CustomerId = sa.SignatureEntityElementId "
			+ "where sa.SignatureEntityTypeId = 1 and sa.IsVisible = 1 and s.DocumentTypeId = @DocumentTypeId and s.PartyRoleId = @PartyRoleId "
			+ "and s.EntityTypeId = 1 and sa.SignatureEntityElementId = @CustomerId "
			+ "union all "
			+ "select sa.SignatureAssignmentId, trim( coalesce( cc.FirstName, '' ) || ' ' || coalesce( cc.LastName, '' ) ) as Name, @ContactText as EntityTypeName, "
			+ "cc.Position as Position, cc.Remarks as Remarks, case when cc.IsDefault = 1 then @DefaultText else null end as IsDefault "
			+ "from dbo_SignatureAssignment sa "
			+ "join dbo_Signature s on s.SignatureId = sa.SignatureId "
			+ "join dbo_CustomerContact cc on cc.ContactId = sa.SignatureEntityElementId "
			+ "where sa.SignatureEntityTypeId = 5 and sa.IsVisible = 1 and s.DocumentTypeId = @DocumentTypeId and s.PartyRoleId = @PartyRoleId "
			+ "and s.EntityTypeId = 5 and cc.CustomerId = @CustomerId "
			+ "union all "
			+ "select sa.SignatureAssignmentId, u.Name as Name, @UserText as EntityTypeName, null as Position, null as Remarks, null as IsDefault "
			+ "from dbo_SignatureAssignment sa "
			+ "join dbo_Signature s on s.SignatureId = sa.SignatureId "
			+ "join dbo_User u on u.UserId = sa.SignatureEntityElementId "
			+ "where sa.SignatureEntityTypeId = 14 and sa.IsVisible = 1 and s.DocumentTypeId = @DocumentTypeId and s.PartyRoleId = @PartyRoleId "
			+ "and s.EntityTypeId = 14 and sa.SignatureEntityElementId = @UserId ";

	private static final String CustomerText = "Kontrahent";
	private static final String ContactText = "Osoba kontaktowa";
	private static final String UserText = "Użytkownik";
	private static final String DefaultText = "Domyślny";

	/**
	 * PartyRoleId defaults to 1, while DocumentTypeId, CustomerId and UserId default to null. SQL
	 * equality with null is never true, so a branch whose id is left null returns no rows; for
	 * example, no UserId means no user row.
	 */
	public SignatureAssignmentListQuery(EntityData entityData)
	{
		super(SelectQuery,
				entityData,
				EntityType.SignatureAssignment,
				new QueryParameter("DocumentTypeId", null, DbType.Integer),
				new QueryParameter("PartyRoleId", 1, DbType.Integer),
				new QueryParameter("CustomerId", null, DbType.Integer),
				new QueryParameter("UserId", null, DbType.Integer),
				new QueryParameter("CustomerText", CustomerText, DbType.Text),
				new QueryParameter("ContactText", ContactText, DbType.Text),
				new QueryParameter("UserText", UserText, DbType.Text),
				new QueryParameter("DefaultText", DefaultText, DbType.Text));
	}
}
