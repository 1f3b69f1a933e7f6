/*
 * Lists the price choices of one document line. getData takes the first DocumentDetail from the
 * entity data and adds one row per entry of its price list, keeping the list's order. Each row
 * carries the entry's position, the fixed caption, the name, the net and gross prices, the
 * discount as a fraction and a colour. A missing line or list gives an empty table.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * The price choice of a document line (DataProductCardPrice): one row per entry of the line's
 * price list, in its order. PriceIndex is the entry's position, which the combo binds to the
 * line's PriceIndex. PriceFakeName is the fixed "Cennik" caption, so the combo button keeps it
 * whatever entry is chosen. The default price list's prices are coloured green, as in the
 * product's price list.
 */
public class ProductCardPriceListRepository extends BaseListDbDataRepository
{
	private final static String PriceFakeName = "Cennik";

	/**
	 * The colour is passed on as an int ARGB value for the Color column. Other price types get
	 * null.
	 */
	private final static int DefaultPriceColor = -16744448;

	public ProductCardPriceListRepository(RepositoryIdentity repositoryIdentity)
	{
		setIdentity(repositoryIdentity);
	}

	@Override
	protected DataColumnCollection createColumns()
	{
		DataColumnCollection columns = new DataColumnCollection();
		columns.add(new DataColumn("PriceIndex"));
		columns.add(new DataColumn("PriceFakeName"));
		columns.add(new DataColumn("PriceName"));
		columns.add(new DataColumn("NetPrice"));
		columns.add(new DataColumn("GrossPrice"));
		columns.add(new DataColumn("Discount"));
		columns.add(new DataColumn("Description"));
		columns.add(new DataColumn("Color"));
		return columns;
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
	{
		DataTable dataTable = new DataTable();
		dataTable.loadColumns(createColumns());

		DocumentDetail detail = (DocumentDetail) entityData.getFirstElement(new Entity(EntityType.DocumentDetail.getValue()));
		// With no DocumentDetail in the entity data, priceList stays null and only the columns are
		// loaded.
		List<ProductPriceInfo> priceList = detail != null ? detail.getPriceList() : null;

		if (priceList != null)
		{
			// The loop counter i is stored as PriceIndex, so removing or reordering entries in the
			// line's price list changes which entry an index selects.
			for (int i = 0; i < priceList.size(); i++)
			{
				// The Description column is always null here, and only PriceDefault entries get a
				// colour.
				ProductPriceInfo ppi = priceList.get(i);
				// The discount is held as a percent and divided by 100 for the "P" format of the
				// column, e.g. -5 is shown as -5.00%.
				dataTable.loadDataRow(new Object[] { i, PriceFakeName, ppi.getPriceName(), ppi.getNetPrice(), ppi.getGrossPrice(),
						ppi.getDiscount().divide(new BigDecimal(100), MathContext.DECIMAL128), null,
						ppi.getPriceType() == CalculatedPriceType.PriceDefault ? DefaultPriceColor : null });
			}
		}

		Data data = new Data(dataTable);
		data.setSpecification(dataSpecification);
		return data;
	}
}
