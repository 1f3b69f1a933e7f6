/*
 * Supplies the text of one product for a named filter column, overriding getColumnValue of
 * SimpleFilterView. The constructor passes all arguments unchanged to the base, and each item is
 * cast to Product, so the list must hold only products.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;

import android.content.Context;

import java.util.List;

import pl.zallatia.android.opt.domain.model.Product;

/**
 * The filter panel of the product picker: the choose-from-the-list columns offer the product
 * categories and warehouses of the products.
 */
public class SimpleProductFilterView extends SimpleFilterView
{
	public SimpleProductFilterView(Context context, List<IColumnInfo> columns, List<Product> products, SlidingDrawer slidingDrawer,
			List<IControl> businessFilters)
	{
		super(context, columns, products, slidingDrawer, businessFilters);
	}

	@Override
	protected String getColumnValue(Object item, String columnName)
	{
		Product product = (Product) item;
		if ("ProductCategoryName".equals(columnName))
			return product.getCategory() != null ? product.getCategory().getName() : null;
		if ("WarehouseName".equals(columnName))
			return product.getWarehouse() != null ? product.getWarehouse().getName() : null;
		// Any other column name yields null, as does a product with no category or no warehouse.
		return null;
	}
}
