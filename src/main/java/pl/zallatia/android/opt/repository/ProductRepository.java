/*
 * Loads products from the local SQLite database and joins each row with warehouse, unit, category
 * and category-tree lookups to build Product objects. The constructors fix a set of optional
 * filters, and getData turns each non-null filter into an extra SQL condition before running the
 * query. Before reading rows, getData loads four id-keyed SparseArray dictionaries through the
 * private helpers, so each row is resolved by id lookup rather than by further queries. Every
 * query prepares its own statement handle and closes it in a finally block. Errors are logged, not
 * thrown, so callers get whatever was read before the failure.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.ProductCategory;
import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.model.Warehouse;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Filter fields are set only by the constructors, so an instance always runs the same query, but
 * each getData call reads the database again.
 */
@SuppressWarnings("UnusedDeclaration")
public class ProductRepository  {

    //region === Final fields ===
    private final SQLite3 sqlite;
    //endregion

    //region === Fields ===
    /**
     * Warehouse Id.<br/>
     * If it is NULL then do not consider the attribute
     */
    private Integer warehouseId = null;

    /**
     * Category Id.<br/>
     * If it is NULL then do not consider the attribute
     */
    private Integer categoryId = null;

    /**
     * ProductType.<br/>
     * If it is NULL then do not consider the attribute<br/>
     * If it is not negative then only this product type is selected<br/>
     * If it is negative then product type (-productType - 1) is excluded
     */
    private Integer productType = null;

    /**
     * Available.<br/>
     * Minimum stock balance (Stock - Reserve).<br/>
     * Filter: (LocalStock - LocalReserved) > available
     */
    private Double available = null;

    /**
     * If it is true exclude read-only warehouses
     */
    private boolean getNotReadOnlyWarehouses = false;

    /**
     * product unique identifier
     */
    private Integer productUniqueId = null;

    //endregion

    public ProductRepository() {
        // Both other constructors chain here through this(), so the shared SQLite3 instance is
        // always set before any filter is assigned.
        sqlite = SQLite3.getInstance();
    }

    /**
     * Only the unique-id filter is set here; the other filters stay null and add no condition to
     * the query.
     */
    public ProductRepository(Integer productUniqueId) {
        this();
        this.productUniqueId = productUniqueId;
    }


    /**
     * Any of the boxed arguments may be null to skip that filter. For productType, 4 keeps only
     * type 4, while -3 excludes type 2, because the excluded type is -productType - 1.
     */
    public ProductRepository(Integer warehouseId, Integer categoryId, Integer productType, Double available, boolean getNotReadOnlyWarehouses) {
        this();
        this.warehouseId = warehouseId;
        this.categoryId = categoryId;
        this.productType = productType;
        this.available = available;
        this.getNotReadOnlyWarehouses = getNotReadOnlyWarehouses;
    }

    /**
     * Builds the SQL text, runs it, loads the lookup dictionaries, then maps each result row to a
     * Product through the ProductColumn indexes. Returns an empty or partial list if any step
     * throws.
     */
    public List<Product> getData() {
        // The number of decimal places comes from the application parameter, with 2 as the
        // default. It is written straight into the ROUND calls, so the division by the unit
        // conversion rate is rounded inside SQLite. For example, LocalStock 10 with ConversionRate
        // 4 gives 2.5.
        Integer cBasicRounding = ParameterManager.getInteger(ParameterType.QuantityDecPlaces, 2);
        StringBuilder qb = new StringBuilder("SELECT p.ProductId, pw.ProductUniqueId, p.Name, p.Name2, p.FullName, pw.WarehouseId, p.CatalogIndex, p.TradeIndex, pw.SaleUnitId, p.CategoryId," +
                "ROUND(COALESCE(pw.LocalStock,0.0)/COALESCE(pu.ConversionRate,1.0),");
        qb.append(cBasicRounding);
        qb.append("),ROUND(COALESCE(pw.LocalReserved,0.0)/COALESCE(pu.ConversionRate,1.0),");
        qb.append(cBasicRounding);
        // The select order must match the ProductColumn indexes. Stock is the raw LocalStock,
        // unlike the two rounded values before it. A missing product-unit row makes the conversion
        // rate 1.0, and the comma join to dbo_ResourceAssignment is narrowed only by the WHERE
        // conditions.
        qb.append("),p.ProductType, pw.LocalStock as Stock, pw.StockMinimum, pw.StockMaximum, p.PromoNetPrice, p.PromoGrossPrice, p.PromoDateBeg, p.PromoDateEnd," +
                "pw.DefaultPriceId, pw.UnitId, pw.PurchaseUnitId, p.Discountable, p.PromoPriceDiscountable, p.TaxSaleValue, p.TaxPurchaseValue, pw.PurchaseNetPrice, pw.PurchaseGrossPrice, COALESCE(pu.ConversionRate,1.0), p.BarCode, p.Warning, p.ShowWarning, p.CategoryTreeId, p.Localisation, p.PromoDiscountPercent " +
                "FROM dbo_ProductWarehouse pw INNER JOIN dbo_Product p ON (pw.ProductId = p.ProductId) LEFT OUTER JOIN dbo_ProductUnit pu ON (pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), dbo_ResourceAssignment ra " +
                "WHERE ra.AppCardId = ");
        // Only warehouses assigned to the warehouse app card are kept, and only products with
        // WarehouseLock = 0.
        qb.append(AppCardIdentifier.Warehouse.getValue());
        qb.append(" AND ra.SourceId = pw.WarehouseId AND p.WarehouseLock = 0 ");
        // The helper returns null when no read-only warehouse exists or its query fails. In that
        // case no NOT IN clause is added, so an empty list never reaches the SQL.
        if(getNotReadOnlyWarehouses){
            String ro = getReadOnlyWarehousesId();
            if(ro!=null){
                qb.append("AND pw.WarehouseId NOT IN (");
                qb.append(ro);
                qb.append(") ");
            }
        }

        // Each filter clause starts with AND and ends with a space, so the next clause can be
        // appended directly.
        if (warehouseId != null) {
            qb.append("AND pw.WarehouseId = ");
            qb.append(warehouseId);
            qb.append(" ");
        }

        if (categoryId != null) {
            qb.append("AND p.CategoryId = ");
            qb.append(categoryId);
            qb.append(" ");
        }

        if (productType != null) {
            // Zero counts as non-negative, so 0 selects type 0. Only negative values switch to
            // exclusion: -1 excludes type 0.
            if (Integer.signum(productType) >= 0) {
                qb.append("AND p.ProductType = ");
                qb.append(productType);
                qb.append(" ");
            } else {
                qb.append("AND p.ProductType != ");
                qb.append(-productType - 1);
                qb.append(" ");
            }
        }

        // The test uses raw LocalStock minus LocalReserved, not the converted and rounded columns,
        // and requires strictly more than the threshold. With available 0.0, stock 5 and reserved
        // 5, the product is left out.
        if (available != null) {
            qb.append("AND (coalesce(pw.LocalStock, 0.0) - coalesce(pw.LocalReserved, 0.0)) > ");
            qb.append(available);
        }

        if (productUniqueId != null) {
            qb.append("AND pw.ProductUniqueId = ");
            qb.append(productUniqueId);
            qb.append(" ");
        }

        String query = qb.toString();

        List<Product> list = new ArrayList<>();

        // The dictionaries are indexed by integer id so that each row can resolve its references
        // with a single lookup.
        SparseArray<ProductCategory> productCategories;
        SparseArray<ProductCategoryTree> productCategoriesTree;
        SparseArray<Warehouse> warehouses;
        SparseArray<Unit> units;

        Unit saleUnit;
        Unit purchaseUnit;
        Unit baseUnit;
        ProductCategory category;
        Warehouse warehouse;
        ProductCategoryTree categoryTree;

        // Zero means no statement has been prepared yet. closeStatement ignores non-positive
        // handles, so the finally block is harmless if prepareStatement throws.
        long st = 0;
        try {
            st = sqlite.prepareStatement(query);
            sqlite.executeStatement(st);

            // The dictionaries are loaded after the main statement has executed, each through its
            // own statement, and they are reloaded on every call. A failed dictionary load yields
            // an empty or partial map, not an exception.
            productCategories = getProductCategories();
            productCategoriesTree = getProductCategoriesTree();
            warehouses = getWarehouses();
            units = getUnits();

            while (sqlite.nextStep(st)) {

                // The get overload with a default returns the matching Empty object for ids that
                // are unknown or absent, so a Product never receives a null warehouse, unit or
                // category.
                warehouse = warehouses.get(sqlite.getIntValue(st, ProductColumn.WAREHOUSE_ID), Warehouse.Empty);
                saleUnit = units.get(sqlite.getIntValue(st, ProductColumn.SALE_UNIT_ID), Unit.Empty);
                purchaseUnit = units.get(sqlite.getIntValue(st, ProductColumn.PURCHASE_UNIT_ID), Unit.Empty);
                baseUnit = units.get(sqlite.getIntValue(st, ProductColumn.UNIT_ID), Unit.Empty);
                category = productCategories.get(sqlite.getIntValue(st, ProductColumn.CATEGORY_ID), ProductCategory.Empty);

                // A NULL product type becomes the fixed value Integer.MIN_VALUE + 160 instead of
                // 0, so it cannot be mistaken for type 0.
                int productType = !sqlite.isNull(st, ProductColumn.PRODUCT_TYPE) ? sqlite.getIntValue(st, ProductColumn.PRODUCT_TYPE) : Integer.MIN_VALUE + 160;

                // Missing promotional prices become Double.MAX_VALUE, while missing promotion
                // dates stay null.
                double promoNetPrice = !sqlite.isNull(st, ProductColumn.PROMO_NET_PRICE) ? sqlite.getDoubleValue(st, ProductColumn.PROMO_NET_PRICE) : Double.MAX_VALUE;
                double promoGrossPrice = !sqlite.isNull(st, ProductColumn.PROMO_GROSS_PRICE) ? sqlite.getDoubleValue(st, ProductColumn.PROMO_GROSS_PRICE) : Double.MAX_VALUE;

                Date promoDateBegin = !sqlite.isNull(st, ProductColumn.PROMO_DATE_BEGIN) ? SqlDateFormatter.parse(sqlite.getStringValue(st, ProductColumn.PROMO_DATE_BEGIN)) : null;
                Date promoDateEnd = !sqlite.isNull(st, ProductColumn.PROMO_DATE_END) ? SqlDateFormatter.parse(sqlite.getStringValue(st, ProductColumn.PROMO_DATE_END)) : null;
                // A missing default price id becomes -1, and missing tax, purchase price and promo
                // discount values become 0.
                int defaultPriceId = !sqlite.isNull(st, ProductColumn.DEFAULT_PRICE_ID) ? sqlite.getIntValue(st, ProductColumn.DEFAULT_PRICE_ID) : -1;
                double taxSaleValue =  !sqlite.isNull(st, ProductColumn.TAX_SALE_VALUE) ? sqlite.getDoubleValue(st, ProductColumn.TAX_SALE_VALUE) : 0;
                double taxPurchaseValue =  !sqlite.isNull(st, ProductColumn.TAX_PURCHASE_VALUE) ? sqlite.getDoubleValue(st, ProductColumn.TAX_PURCHASE_VALUE) : 0;
                double purchaseNetPrice = !sqlite.isNull(st, ProductColumn.PURCHASE_NET_PRICE) ? sqlite.getDoubleValue(st, ProductColumn.PURCHASE_NET_PRICE) : 0;
                double purchaseGrossPrice = !sqlite.isNull(st, ProductColumn.PURCHASE_GROSS_PRICE) ? sqlite.getDoubleValue(st, ProductColumn.PURCHASE_GROSS_PRICE) : 0;
                double promoDiscountPercent = !sqlite.isNull(st, ProductColumn.PROMO_DISCOUNT_PERCENT) ? sqlite.getDoubleValue(st, ProductColumn.PROMO_DISCOUNT_PERCENT) : 0;
                // The category tree is resolved from its own id column, separately from the plain
                // category.
                categoryTree = productCategoriesTree.get(sqlite.getIntValue(st, ProductColumn.CATEGORY_TREE_ID), ProductCategoryTree.Empty);

                // LOCAL_STOCK and LOCAL_RESERVED read the converted, rounded values, while STOCK
                // reads the unconverted stock. The integer flags count as true when they are
                // greater than zero.
                list.add(
                        Product.Build(sqlite.getIntValue(st, ProductColumn.ID),
                                sqlite.getIntValue(st, ProductColumn.UNIQUE_ID),
                                sqlite.getStringValue(st, ProductColumn.NAME),
                                sqlite.getStringValue(st, ProductColumn.NAME2),
                                sqlite.getStringValue(st, ProductColumn.FULLNAME),
                                sqlite.getStringValue(st, ProductColumn.CATALOG_INDEX),
                                sqlite.getStringValue(st, ProductColumn.TRADE_INDEX),
                                warehouse,
                                saleUnit,
                                purchaseUnit,
                                baseUnit,
                                category,
                                sqlite.getDoubleValue(st, ProductColumn.LOCAL_STOCK),
                                sqlite.getDoubleValue(st, ProductColumn.LOCAL_RESERVED),
                                sqlite.getDoubleValue(st, ProductColumn.STOCK),
                                sqlite.getDoubleValue(st, ProductColumn.STOCK_MIN),
                                sqlite.getDoubleValue(st, ProductColumn.STOCK_MAX),
                                productType,
                                promoNetPrice,
                                promoGrossPrice,
                                promoDateBegin,
                                promoDateEnd,
                                defaultPriceId,
                                sqlite.getIntValue(st, ProductColumn.DISCOUNTABLE) > 0,
                                sqlite.getIntValue(st, ProductColumn.PROMO_PRICE_DISCOUNTABLE) > 0,
                                taxSaleValue,
                                taxPurchaseValue,
                                purchaseNetPrice,
                                purchaseGrossPrice,
                                sqlite.getDoubleValue(st, ProductColumn.CONVERSION_RATE),
                                sqlite.getStringValue(st, ProductColumn.BARCODE),
                                sqlite.getStringValue(st, ProductColumn.WARNING),
                                sqlite.getIntValue(st, ProductColumn.SHOW_WARNING) > 0,
                                categoryTree,
                                sqlite.getStringValue(st, ProductColumn.LOCALISATION),
                                promoDiscountPercent));
            }
        } catch (Exception ex) {
            // An exception stops the row loop, and the products already added stay in the returned
            // list.
            logException(ex);
        } finally {
            // Runs on both success and failure, so the main statement handle is released before
            // returning.
            closeStatement(st);
        }

        return list;
    }

    //region private

    @SuppressWarnings("MethodOnlyUsedFromInnerClass")
    private void logException(Exception ex) {
        // A placeholder is used when the exception or its message is null, so Log.e always gets a
        // non-null text.
        String e = "empty Exception";
        if (ex != null && ex.getMessage() != null) {
            e = ex.getMessage();
        }
        Log.e("rep", e);
    }

    @SuppressWarnings("MethodOnlyUsedFromInnerClass")
    private void closeStatement(long st) {
        // Only positive handles are passed on, so the zero default from a failed prepare is never
        // closed.
        if (st > 0) {
            sqlite.closeStatement(st);
        }
    }

    @SuppressWarnings("MethodOnlyUsedFromInnerClass")
    private String getReadOnlyWarehousesId(){
        // Selects warehouses that are assigned to the warehouse app card and marked ReadOnly=1 in
        // that assignment.
        String query = "SELECT W.WarehouseId FROM dbo_Warehouse W JOIN dbo_ResourceAssignment RA ON RA.AppCardId="
                + AppCardIdentifier.Warehouse.getValue() + " AND RA.SourceId=W.WarehouseId AND RA.ReadOnly=1";
        long st = 0;
        StringBuilder sb = null;
        int value = 0;
        try {
            st = sqlite.prepareStatement(query);
            sqlite.executeStatement(st);

            // Builds a comma-separated id list with no trailing comma. Rows 3 and 7 give "3,7",
            // ready to drop into NOT IN (...).
            while(sqlite.nextStep(st)){
                value = sqlite.getIntValue(st, 0);
                if(sb==null) {
                    sb = new StringBuilder();
                } else {
                    sb.append(",");
                }
                sb.append(value);

            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(st);
        }
        // Returns null if no row was read, whether because none matched or because the query
        // failed before the first row.
        if(sb!=null){
            return sb.toString();
        } else {
            return null;
        }
    }

    @SuppressWarnings("MethodOnlyUsedFromInnerClass")
    private SparseArray<ProductCategory> getProductCategories() {
        // Maps category id to ProductCategory, taking the parent id from the category tree table.
        SparseArray<ProductCategory> list = new SparseArray<>();

        long st = 0;
        int parentCategoryId;
        int categoryId;
        try {
            // With the LEFT JOIN, a category that has no tree row still appears, with a NULL
            // parent. If a category has several tree rows, the later put replaces the earlier one.
            st = sqlite.prepareStatement("SELECT c.categoryId, c.name, t.parentCategoryId FROM dbo_ProductCategory c LEFT JOIN dbo_ProductCategoryTree t ON t.categoryId = c.categoryId");
            sqlite.executeStatement(st);

            while (sqlite.nextStep(st)) {
                categoryId = sqlite.getIntValue(st, DictionaryColumn.ID);
                // A NULL parent is stored as -1.
                parentCategoryId = !sqlite.isNull(st, DictionaryColumn.PARENT_ID) ? sqlite.getIntValue(st, DictionaryColumn.PARENT_ID) : -1;
                list.put(categoryId, ProductCategory.Build(categoryId, sqlite.getStringValue(st, DictionaryColumn.NAME), parentCategoryId));
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(st);
        }

        return list;
    }

    @SuppressWarnings("MethodOnlyUsedFromInnerClass")
    private SparseArray<ProductCategoryTree> getProductCategoriesTree() {
        // Maps tree node id to ProductCategoryTree, read from the tree table alone.
        SparseArray<ProductCategoryTree> list = new SparseArray<>();

        long st = 0;
        int parentCategoryId;
        int categoryId;
        try {
            st = sqlite.prepareStatement("SELECT categoryId, name, parentCategoryId FROM dbo_ProductCategoryTree");
            sqlite.executeStatement(st);

            while (sqlite.nextStep(st)) {
                categoryId = sqlite.getIntValue(st, DictionaryColumn.ID);
                // Root nodes with a NULL parent get -1, the same convention used for plain
                // categories.
                parentCategoryId = !sqlite.isNull(st, DictionaryColumn.PARENT_ID) ? sqlite.getIntValue(st, DictionaryColumn.PARENT_ID) : -1;
                list.put(categoryId, ProductCategoryTree.Build(categoryId, sqlite.getStringValue(st, DictionaryColumn.NAME), parentCategoryId));
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(st);
        }

        return list;
    }

    @SuppressWarnings("MethodOnlyUsedFromInnerClass")
    private SparseArray<Warehouse> getWarehouses() {
        // Reads every warehouse, not just the assigned ones. Filtering by assignment happens only
        // in the main query.
        SparseArray<Warehouse> list = new SparseArray<>();

        long st = 0;
        int warehouseId;
        try {
            st = sqlite.prepareStatement("SELECT warehouseId, name FROM dbo_Warehouse");
            sqlite.executeStatement(st);

            while (sqlite.nextStep(st)) {
                warehouseId = sqlite.getIntValue(st, DictionaryColumn.ID);
                list.put(warehouseId, Warehouse.Build(warehouseId, sqlite.getStringValue(st, DictionaryColumn.NAME)));
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(st);
        }

        return list;
    }

    protected SparseArray<Unit> getUnits() {
        // Same pattern as the other dictionary loaders. It is protected rather than private, so
        // subclasses can call it.
        SparseArray<Unit> units = new SparseArray<>();
        long st = 0;
        try {
            st = sqlite.prepareStatement("SELECT unitId, name FROM dbo_Unit");
            sqlite.executeStatement(st);

            int id;
            while (sqlite.nextStep(st)) {
                id = sqlite.getIntValue(st, DictionaryColumn.ID);
                units.put(id, Unit.Build(id, sqlite.getStringValue(st, DictionaryColumn.NAME)));
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(st);
        }

        return units;
    }

    //endregion

    private static final class DictionaryColumn {
        /**
         * Column positions shared by the dictionary queries. PARENT_ID is read only by the two
         * category loaders, whose SELECTs have a third column.
         */
        private static final int ID = 0;
        private static final int NAME = 1;
        private static final int PARENT_ID = 2;
    }

    /**
     * Positions follow the SELECT list in getData. STOCK is declared after STOCK_MAX, but its
     * value, 13, matches the column right after ProductType. Adding or reordering SQL columns
     * requires updating these constants to match.
     */
    private static final class ProductColumn {
        private static final int ID = 0;
        private static final int UNIQUE_ID = 1;
        private static final int NAME = 2;
        private static final int NAME2 = 3;
        private static final int FULLNAME = 4;
        private static final int WAREHOUSE_ID = 5;
        private static final int CATALOG_INDEX = 6;
        private static final int TRADE_INDEX = 7;
        private static final int SALE_UNIT_ID = 8;
        private static final int CATEGORY_ID = 9;
        private static final int LOCAL_STOCK = 10;
        private static final int LOCAL_RESERVED = 11;
        private static final int PRODUCT_TYPE = 12;
        private static final int STOCK_MIN = 14;
        private static final int STOCK_MAX = 15;
        private static final int STOCK = 13;
        private static final int PROMO_NET_PRICE = 16;
        private static final int PROMO_GROSS_PRICE = 17;
        private static final int PROMO_DATE_BEGIN = 18;
        private static final int PROMO_DATE_END = 19;
        private static final int DEFAULT_PRICE_ID = 20;
        private static final int UNIT_ID = 21;
        private static final int PURCHASE_UNIT_ID = 22;
        private static final int DISCOUNTABLE = 23;
        private static final int PROMO_PRICE_DISCOUNTABLE = 24;
        private static final int TAX_SALE_VALUE = 25;
        private static final int TAX_PURCHASE_VALUE = 26;
        private static final int PURCHASE_NET_PRICE = 27;
        private static final int PURCHASE_GROSS_PRICE = 28;
        private static final int CONVERSION_RATE = 29;
        private static final int BARCODE = 30;
        private static final int WARNING = 31;
        private static final int SHOW_WARNING = 32;
        private static final int CATEGORY_TREE_ID = 33;
        private static final int LOCALISATION = 34;
        private static final int PROMO_DISCOUNT_PERCENT = 35;

    }
}
