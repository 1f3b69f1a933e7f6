/*
 * Reads barcode rows of dbo_Barcode into Barcode entities. find hands the unfiltered select and
 * the caller's identity to the inherited findFirst, which maps the matching row through
 * createEntity. modify writes nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.asscecobs.android.wapromobile.entity.barcode.Barcode;

/**
 * The product barcodes (dbo_Barcode), found by any of their columns, e.g. Barcode with WarId or
 * with ProductId.
 */
public class BarcodeRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description from dbo_Barcode";

	public BarcodeRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return findFirst(SelectQuery, entityIdentity, this::createEntity);
	}

	/**
	 * Read-only here: nothing is written.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	/**
	 * BarcodeId and BarCode are read with getInt32 and getString without a null check, while the
	 * other columns go through readText and readInteger. A null DefQuantity becomes 1.0, so a
	 * barcode without a quantity stands for one; for example, a row with DefQuantity 6 gives 6.0.
	 */
	private Barcode createEntity(IDataReader reader) throws Exception
	{
		int barcodeId = reader.getOrdinal("BarcodeId");
		int barcode = reader.getOrdinal("BarCode");
		int defQuantity = reader.getOrdinal("DefQuantity");
		return new Barcode(reader.getInt32(barcodeId),
				readText(reader, "WarId"),
				reader.getString(barcode),
				readInteger(reader, "ProductId"),
				readInteger(reader, "UnitId"),
				reader.isDBNull(defQuantity) ? 1.0 : reader.getReal(defQuantity).doubleValue(),
				readText(reader, "Description"));
	}
}
