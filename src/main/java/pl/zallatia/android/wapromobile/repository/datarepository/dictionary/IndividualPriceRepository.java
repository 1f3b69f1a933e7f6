/*
 * Reads and writes individual prices. find loads one row through findFirst and createEntity.
 * modify picks the insert, update or delete statement from the entity's state and runs it in a
 * transaction, binding parameters from createParams. Update and delete locate the row by the same
 * three key columns that insert writes.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * The individual prices of customers and customer groups (dbo_IndividualPrice), keyed by
 * SourceType, SourceId and ProductUniqueId.
 */
public class IndividualPriceRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * The select has no where clause of its own; findFirst narrows it by the identity.
	 */
	private final static String SelectQuery = "select SourceType, SourceId, ProductUniqueId, IndividualIndex, IndividualName, PriceMode, PriceId, " +
			"Discount, NetPrice, GrossPrice from dbo_IndividualPrice";
	private final static String InsertQuery = "insert into dbo_IndividualPrice (SourceType, SourceId, ProductUniqueId, IndividualIndex, IndividualName, " +
			"PriceMode, PriceId, Discount, NetPrice, GrossPrice) values (@SourceType, @SourceId, @ProductUniqueId, @IndividualIndex, @IndividualName, " +
			"@PriceMode, @PriceId, @Discount, @NetPrice, @GrossPrice)";
	/**
	 * Only the non-key columns are set. Changing SourceType, SourceId or ProductUniqueId therefore
	 * needs a delete and an insert, not an update.
	 */
	private final static String UpdateQuery = "update dbo_IndividualPrice set IndividualIndex = @IndividualIndex, IndividualName = @IndividualName, " +
			"PriceMode = @PriceMode, PriceId = @PriceId, Discount = @Discount, NetPrice = @NetPrice, GrossPrice = @GrossPrice " +
			"where SourceType = @SourceType and SourceId = @SourceId and ProductUniqueId = @ProductUniqueId";
	private final static String DeleteQuery = "delete from dbo_IndividualPrice " +
			"where SourceType = @SourceType and SourceId = @SourceId and ProductUniqueId = @ProductUniqueId";

	public IndividualPriceRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	/**
	 * The price matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return findFirst(SelectQuery, entityIdentity, this::createEntity);
	}

	/**
	 * Inserts, updates or deletes the price as its state says, in one transaction.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		IndividualPrice price = (IndividualPrice) entity;
		// The price is cast before the transaction, so an entity of another type fails before
		// anything is run.
		executeInTransaction("IndividualPriceRepository/modify", () ->
		{
			// A state that maps to no statement runs nothing, yet afterModify below is still
			// reached.
			String sql = getStatementFor(entity.getState(), InsertQuery, UpdateQuery, DeleteQuery);
			if (sql != null)
				executeNonQuery(sql, createParams(price));
		});
		return afterModify(entity);
	}

	private List<DbParameter> createParams(IndividualPrice price)
	{
		// The source id is held in one of two fields, by source type.
		Integer sourceId = PriceSourceType.AppCardCustomerPriceGroup.getValue() == price.getSourceType() ? price.getSourceId2() : price.getSourceId();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		// The same list serves all three statements. The delete and update simply leave the unused
		// parameters unreferenced.
		parameters.add(createParameter("@SourceType", DbType.Integer, price.getSourceType()));
		parameters.add(createParameter("@SourceId", DbType.Integer, sourceId));
		parameters.add(createParameter("@ProductUniqueId", DbType.Integer, price.getProductUniqueId()));
		parameters.add(createParameter("@IndividualIndex", DbType.Text, price.getIndividualIndex()));
		parameters.add(createParameter("@IndividualName", DbType.Text, price.getIndividualName()));
		parameters.add(createParameter("@PriceMode", DbType.Integer, price.getPriceMode()));
		parameters.add(createParameter("@PriceId", DbType.Integer, price.getPriceId()));
		// The discount and both prices are bound as Text, not as a numeric type.
		parameters.add(createParameter("@Discount", DbType.Text, price.getDiscount()));
		parameters.add(createParameter("@NetPrice", DbType.Text, price.getNetPrice()));
		parameters.add(createParameter("@GrossPrice", DbType.Text, price.getGrossPrice()));
		return parameters;
	}

	private IndividualPrice createEntity(IDataReader reader) throws Exception
	{
		// Ordinals are looked up once for the columns that need a null test. The other columns go
		// through the readText, readInteger and readReal helpers.
		int sourceType = reader.getOrdinal("SourceType");
		int sourceId = reader.getOrdinal("SourceId");
		int productUniqueId = reader.getOrdinal("ProductUniqueId");
		int priceMode = reader.getOrdinal("PriceMode");
		int discount = reader.getOrdinal("Discount");
		// A null PriceMode reads as 2 and a null Discount as zero. The stored SourceId always
		// lands in the constructor's second argument, whichever field it came from on write.
		IndividualPrice result = new IndividualPrice(reader.getInt32(sourceType),
				reader.getInt32(sourceId),
				reader.getInt32(productUniqueId),
				readText(reader, "IndividualIndex"),
				readText(reader, "IndividualName"),
				reader.isDBNull(priceMode) ? 2 : reader.getInt32(priceMode),
				readInteger(reader, "PriceId"),
				reader.isDBNull(discount) ? BigDecimal.ZERO : reader.getReal(discount),
				readReal(reader, "NetPrice"),
				readReal(reader, "GrossPrice"));
		// The price is marked Unchanged so that a later modify without changes runs no statement.
		result.setState(EntityState.Unchanged);
		return result;
	}
}
