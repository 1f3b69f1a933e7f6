/*
 * Reads and writes rows of the dbo_Product table through one database connector, turning each row
 * into a Product entity and back. Reads share one select whose columns createEntity maps by name.
 * modify is the write entry point: inside a transaction it takes an id from the user pool for a
 * product that has none, then dispatches on the entity state to insert, update or delete. Insert
 * and update both bind the parameter list built by createParams, so their SQL and that list must
 * stay in step. The other public methods run small lookups by catalogue index, id, category or
 * name, and several of them ignore a match on an excluded product id.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class ProductRepository
        extends
        BaseDbEntityRepository<EntityElement> {

    /**
     * Connector for the configured database, set once in the constructor and used by every query,
     * transaction, commit and rollback in this class.
     */
    private IDbConnector _connector = null;
    /**
     * Column list read by find and getEntityList; every column named here must also be looked up
     * by name in createEntity, or getOrdinal there has no column to find.
     */
    private final static String SelectQuery = "" +
            "select ProductId, CategoryId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, " +
            "PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer from dbo_Product";

    public ProductRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);

        // The connector comes from the application-wide DataBaseManager for the database named in
        // Configuration, so building the repository needs the Application instance and its context
        // to exist already.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();

        // bindParameters receives the base select, the identity and the still-empty list; the
        // query text it returns and the list, with anything it added, are what the single query
        // executes.
        String query = bindParameters(SelectQuery, entityIdentity, parameters);
        dbExecuteSingleQuery.setQueryTemplate(query);
        dbExecuteSingleQuery.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);
        Product result = null;

        // Only the first row is turned into a Product; when no row matches, result stays null and
        // the caller gets null.
        if (reader.nextResult()) {
            result = createEntity(reader);
        }

        reader.close();
        return result;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception {

        List<IEntityElement> result = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        // No parameters are set, so every row of dbo_Product is read and mapped, and an empty
        // table gives an empty list rather than null.
        dbExecuteSingleQuery.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        while (reader.nextResult()) {
            Product category = createEntity(reader);
            result.add(category);
        }

        reader.close();
        return result;
    }

    /**
     * Turns the reader's current row into a Product, looking up each column position by name for
     * every row, so the order of columns in the select does not matter but their names do.
     */
    private Product createEntity(IDataReader reader) throws Exception {
        int ProductId = reader.getOrdinal("ProductId");
        int CategoryId = reader.getOrdinal("CategoryId");
        int TaxSale = reader.getOrdinal("TaxSale");
        int TaxSaleValue = reader.getOrdinal("TaxSaleValue");
        int TaxPurchase = reader.getOrdinal("TaxPurchase");
        int TaxPurchaseValue = reader.getOrdinal("TaxPurchaseValue");
        int ProductType = reader.getOrdinal("ProductType");
        int Name = reader.getOrdinal("Name");
        int Name2 = reader.getOrdinal("Name2");
        int OriginalName = reader.getOrdinal("OriginalName");
        int CatalogIndex = reader.getOrdinal("CatalogIndex");
        int TradeIndex = reader.getOrdinal("TradeIndex");
        int SWWKU = reader.getOrdinal("SWWKU");
        int PKWIU = reader.getOrdinal("PKWIU");
        int Localisation = reader.getOrdinal("Localisation");
        int StockChange = reader.getOrdinal("StockChange");
        int Discountable = reader.getOrdinal("Discountable");
        int PromoDateBeg = reader.getOrdinal("PromoDateBeg");
        int PromoDateEnd = reader.getOrdinal("PromoDateEnd");
        int PromoNetPrice = reader.getOrdinal("PromoNetPrice");
        int PromoGrossPrice = reader.getOrdinal("PromoGrossPrice");
        int PromoPriceDiscountable = reader.getOrdinal("PromoPriceDiscountable");
        int Warning = reader.getOrdinal("Warning");
        int ShowWarning = reader.getOrdinal("ShowWarning");
        int Description = reader.getOrdinal("Description");
        int Remarks = reader.getOrdinal("Remarks");
        int WarehouseLock = reader.getOrdinal("WarehouseLock");
        int BarCode = reader.getOrdinal("BarCode");
        int PromoDiscountPercent = reader.getOrdinal("PromoDiscountPercent");
        int FullName = reader.getOrdinal("FullName");
        int IndexProducer = reader.getOrdinal("IndexProducer");
        int CN_Code = reader.getOrdinal("CN_Code");
        int Country = reader.getOrdinal("Country");
        int Producer = reader.getOrdinal("Producer");

        // ProductId, Name, CatalogIndex and TradeIndex are read without a null check, so the row
        // must hold values there. Nullable boolean columns become false, and every other nullable
        // column becomes null.
        Product result = new Product(
                reader.getInt32(ProductId),
                reader.isDBNull(CategoryId) ? null : reader.getInt32(CategoryId),
                reader.isDBNull(TaxSale) ? null : reader.getString(TaxSale),
                reader.isDBNull(TaxSaleValue) ? null : reader.getReal(TaxSaleValue),
                reader.isDBNull(TaxPurchase) ? null : reader.getString(TaxPurchase),
                reader.isDBNull(TaxPurchaseValue) ? null : reader.getReal(TaxPurchaseValue),
                reader.isDBNull(ProductType) ? null : reader.getInt32(ProductType),
                reader.getString(Name),
                reader.isDBNull(Name2) ? null : reader.getString(Name2),
                reader.isDBNull(OriginalName) ? null : reader.getString(OriginalName),
                reader.getString(CatalogIndex),
                reader.getString(TradeIndex),
                reader.isDBNull(SWWKU) ? null : reader.getString(SWWKU),
                reader.isDBNull(PKWIU) ? null : reader.getString(PKWIU),
                reader.isDBNull(Localisation) ? null : reader.getString(Localisation),
                reader.isDBNull(StockChange) ? false : reader.getBoolean(StockChange),
                reader.isDBNull(Discountable) ? false : reader.getBoolean(Discountable),
                reader.isDBNull(PromoDateBeg) ? null : reader.getDateTime(PromoDateBeg),
                reader.isDBNull(PromoDateEnd) ? null : reader.getDateTime(PromoDateEnd),
                reader.isDBNull(PromoNetPrice) ? null : reader.getReal(PromoNetPrice),
                reader.isDBNull(PromoGrossPrice) ? null : reader.getReal(PromoGrossPrice),
                reader.isDBNull(PromoPriceDiscountable) ? false : reader.getBoolean(PromoPriceDiscountable),
                reader.isDBNull(Warning) ? null : reader.getString(Warning),
                reader.isDBNull(ShowWarning) ? false : reader.getBoolean(ShowWarning),
                reader.isDBNull(Description) ? null : reader.getString(Description),
                reader.isDBNull(Remarks) ? null : reader.getString(Remarks),
                reader.isDBNull(WarehouseLock) ? false : reader.getBoolean(WarehouseLock),
                reader.isDBNull(BarCode) ? null : reader.getString(BarCode),
                reader.isDBNull(PromoDiscountPercent) ? null : reader.getReal(PromoDiscountPercent),
                reader.isDBNull(FullName) ? null : reader.getString(FullName),
                reader.isDBNull(IndexProducer) ? null : reader.getString(IndexProducer),
                reader.isDBNull(CN_Code) ? null : reader.getString(CN_Code),
                reader.isDBNull(Country) ? null : reader.getString(Country),
                reader.isDBNull(Producer) ? null : reader.getString(Producer)
        );
        // Marked Unchanged so that a freshly loaded product passed back to modify is not written
        // again until its state is changed.
        result.setState(EntityState.Unchanged);
        return result;
    }

    /**
     * Runs the whole write in one named transaction. Any exception from the id pool, the dispatch
     * or the nested write rolls it back and is rethrown unchanged.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            _connector.beginTransaction("ProductRepository/modify");

            Product prod = (Product) entity;
            Integer productId = prod.getProductId();
            // The pool is consulted whenever the id is null, whatever the state. For example, with
            // the pool at 57 the product gets 57 and the pool is set to 58; only the New branch
            // passes this id on, through insertEntity.
            if (productId == null) {
                // Take the next free id from the user pool and advance the pool
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                productId = userPoolRepository.getNextId(UserPoolType.Product);

                userPoolRepository.setNextId(UserPoolType.Product, productId + 1);
            }

            // Changed and New return the product marked Unchanged, Deleted returns null, and
            // Unchanged returns the entity untouched without a database call.
            switch (entity.getState()) {
                case Changed:
                    entity = updateEntity(prod);
                    break;
                case Deleted:
                    entity = deleteEntity(prod);
                    break;
                case New:
                    entity = insertEntity(prod, productId);
                    break;
                case Unchanged:
                    break;
                default:
                    // Any other state throws a translated LibraryException, which the catch below
                    // turns into a rollback.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
                            "Nieobsługiwany stan encji.", ContextType.Error));
            }


            _connector.commitTransaction();
            return entity;
        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Writes the product under nextId. It opens and commits its own named transaction, which from
     * modify runs inside the one modify already holds; a failure prints the trace, rolls back and
     * rethrows.
     */
    protected Product insertEntity(Product product, int nextId) throws Exception {
        try {

            _connector.beginTransaction("ProductRepository/insertEntity");
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

            dbExecuteSingleQuery.setQueryTemplate(InsertQuery);
            dbExecuteSingleQuery.setParameterList(createParams(product, nextId));
            _connector.executeNonQuery(dbExecuteSingleQuery);

            // The id is set on the entity only after the insert has run, so a failed insert leaves
            // the product without it.
            product.setProductId(nextId);
            // Logs the id just inserted at Warning level.
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(nextId));
            _connector.commitTransaction();
            product.setState(EntityState.Unchanged);
            return product;
        } catch (Exception e) {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }
    }
    /**
     * Inserts all 34 columns; each placeholder in the values list is one of the names createParams
     * adds, with the id taken from nextId rather than from the product.
     */
    private static final String InsertQuery = "" +
            "insert into dbo_Product (ProductId, CategoryId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex, SWWKU, PKWIU, Localisation, StockChange, Discountable, " +
            "PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, Warning, ShowWarning, Description, Remarks, WarehouseLock, BarCode, " +
            "PromoDiscountPercent, FullName, IndexProducer, CN_Code, Country, Producer) values " +
            "(@ProductId, @CategoryId, @TaxSale, @TaxSaleValue, @TaxPurchase, @TaxPurchaseValue, @ProductType, @Name, @Name2, @OriginalName, @CatalogIndex, @TradeIndex, @SWWKU, @PKWIU, @Localisation, @StockChange, @Discountable, " +
            "@PromoDateBeg, @PromoDateEnd, @PromoNetPrice, @PromoGrossPrice, @PromoPriceDiscountable, @Warning, @ShowWarning, @Description, @Remarks, @WarehouseLock, @BarCode, " +
            "@PromoDiscountPercent, @FullName, @IndexProducer, @CN_Code, @Country, @Producer)";


    /**
     * Rewrites every column of the row keyed by the product's own id, within its own named
     * transaction, and marks the product Unchanged before committing.
     */
    protected Product updateEntity(Product product) throws Exception {

        try {
            _connector.beginTransaction("ProductRepository/updateEntity");
            // The id is unboxed to int here, so the product must already carry one.
            final int productId = product.getProductId();
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

            dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);
            // The same list that insertEntity uses; @ProductId serves here only as the key of the
            // where clause.
            dbExecuteSingleQuery.setParameterList(createParams(product, productId));
            _connector.executeNonQuery(dbExecuteSingleQuery);
            product.setState(EntityState.Unchanged);

            _connector.commitTransaction();
            return product;
        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }
    /**
     * Sets every column except ProductId, so an update can never move a row to another id.
     */
    private static final String UpdateQuery = "" +
            "update dbo_Product set " +
            "CategoryId = @CategoryId, TaxSale = @TaxSale, TaxSaleValue = @TaxSaleValue, TaxPurchase = @TaxPurchase, TaxPurchaseValue = @TaxPurchaseValue, ProductType = @ProductType, Name = @Name, " +
            "Name2 = @Name2, OriginalName = @OriginalName, CatalogIndex = @CatalogIndex, TradeIndex = @TradeIndex, SWWKU = @SWWKU, PKWIU = @PKWIU, Localisation = @Localisation, StockChange = @StockChange, " +
            "Discountable = @Discountable, PromoDateBeg = @PromoDateBeg, PromoDateEnd = @PromoDateEnd, PromoNetPrice = @PromoNetPrice, PromoGrossPrice = @PromoGrossPrice, PromoPriceDiscountable = @PromoPriceDiscountable, " +
            "Warning = @Warning, ShowWarning = @ShowWarning, Description = @Description, Remarks = @Remarks, WarehouseLock = @WarehouseLock, BarCode = @BarCode, PromoDiscountPercent = @PromoDiscountPercent, " +
            "FullName = @FullName, IndexProducer = @IndexProducer,  CN_Code = @CN_Code,  Country = @Country,  Producer = @Producer " +
            "where ProductId = @ProductId";

    /**
     * Runs no transaction of its own, so when called from modify the delete commits or rolls back
     * with modify's transaction. The null it returns is what modify hands back for deleted
     * products.
     */
    protected Product deleteEntity(Product product) throws Exception {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        dbParameterList.add(createParameter("@ProductId", DbType.Integer, product.getProductId()));

        dbExecuteSingleQuery.setParameterList(dbParameterList);

        dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(dbExecuteSingleQuery);

        return null;
    }
    private static final String DeleteQuery = "" +
            "delete from dbo_Product where ProductId = @ProductId";

    /**
     * Builds the 34 parameters shared by insert and update, in the column order of InsertQuery.
     * Booleans go out typed Integer and real values typed Text, while the id comes from the
     * argument so insert can pass the pool id.
     */
    private List<DbParameter> createParams(Product product, int productId) {
        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();

        dbParameterList.add(createParameter("@ProductId", DbType.Integer, productId));
        dbParameterList.add(createParameter("@CategoryId", DbType.Integer, product.getCategoryId()));
        dbParameterList.add(createParameter("@TaxSale", DbType.Text, product.getTaxSale()));
        dbParameterList.add(createParameter("@TaxSaleValue", DbType.Text, product.getTaxSaleValue()));
        dbParameterList.add(createParameter("@TaxPurchase", DbType.Text, product.getTaxPurchase()));
        dbParameterList.add(createParameter("@TaxPurchaseValue", DbType.Text, product.getTaxPurchaseValue()));
        dbParameterList.add(createParameter("@ProductType", DbType.Integer, product.getProductType()));
        dbParameterList.add(createParameter("@Name", DbType.Text, product.getName()));
        dbParameterList.add(createParameter("@Name2", DbType.Text, product.getName2()));
        dbParameterList.add(createParameter("@OriginalName", DbType.Text, product.getOriginalName()));
        dbParameterList.add(createParameter("@CatalogIndex", DbType.Text, product.getCatalogIndex()));
        dbParameterList.add(createParameter("@TradeIndex", DbType.Text, product.getTradeIndex()));
        dbParameterList.add(createParameter("@SWWKU", DbType.Text, product.getSWWKU()));
        dbParameterList.add(createParameter("@PKWIU", DbType.Text, product.getPKWIU()));
        dbParameterList.add(createParameter("@Localisation", DbType.Text, product.getLocalisation()));
        dbParameterList.add(createParameter("@StockChange", DbType.Integer, product.isStockChange()));
        dbParameterList.add(createParameter("@Discountable", DbType.Integer, product.isDiscountable()));
        dbParameterList.add(createParameter("@PromoDateBeg", DbType.DateTime, product.getPromoDateBeg()));
        dbParameterList.add(createParameter("@PromoDateEnd", DbType.DateTime, product.getPromoDateEnd()));
        dbParameterList.add(createParameter("@PromoNetPrice", DbType.Text, product.getPromoNetPrice()));
        dbParameterList.add(createParameter("@PromoGrossPrice", DbType.Text, product.getPromoGrossPrice()));
        dbParameterList.add(createParameter("@PromoPriceDiscountable", DbType.Integer, product.isPromoPriceDiscountable()));
        dbParameterList.add(createParameter("@Warning", DbType.Text, product.getWarning()));
        dbParameterList.add(createParameter("@ShowWarning", DbType.Integer, product.getShowWarning()));
        dbParameterList.add(createParameter("@Description", DbType.Text, product.getDescription()));
        dbParameterList.add(createParameter("@Remarks", DbType.Text, product.getRemarks()));
        dbParameterList.add(createParameter("@WarehouseLock", DbType.Integer, product.getWarehouseLock()));
        dbParameterList.add(createParameter("@BarCode", DbType.Text, product.getBarCode()));
        dbParameterList.add(createParameter("@PromoDiscountPercent", DbType.Text, product.getPromoDiscountPercent()));
        dbParameterList.add(createParameter("@FullName", DbType.Text, product.getFullName()));
        dbParameterList.add(createParameter("@IndexProducer", DbType.Text, product.getIndexProducer()));
        dbParameterList.add(createParameter("@CN_Code", DbType.Text, product.getCN_Code()));
        dbParameterList.add(createParameter("@Country", DbType.Text, product.getCountry()));
        dbParameterList.add(createParameter("@Producer", DbType.Text, product.getProducer()));


        return dbParameterList;
    }

    /**
     * Returns the Name of a product with the given catalogue index, or an empty string when
     * executeScalar yields null, for instance when no product matches.
     */
    public String ProductNameCatalogIndex(String CatalogIndex) throws LibraryException {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        dbParameterList.add(createParameter("@CatalogIndex", DbType.Text, CatalogIndex));
        dbExecuteSingleQuery.setParameterList(dbParameterList);
        dbExecuteSingleQuery.setQueryTemplate(SelectProductNameCatalogIndexQuery);

        // The scalar result is cast to String, so the Name column must come back as text.
        Object name = _connector.executeScalar(dbExecuteSingleQuery);

        return name != null ? (String) name : "";
    }

    /**
     * The id arrives as a string and is bound typed Text. When no row matches, the caller gets an
     * empty string, not null.
     */
    public String getProductName(String ProductId) throws LibraryException {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        dbParameterList.add(createParameter("@ProductId", DbType.Text, ProductId));
        dbExecuteSingleQuery.setParameterList(dbParameterList);
        dbExecuteSingleQuery.setQueryTemplate(SelectProductNameById);

        Object prId = _connector.executeScalar(dbExecuteSingleQuery);

        return prId != null ? (String) prId : "";
    }
    private static final String SelectProductNameById = "" +
            "select Name from dbo_Product where ProductId = @ProductId";

    private static final String SelectProductNameCatalogIndexQuery = "" +
            "select Name from dbo_Product where CatalogIndex = @CatalogIndex";

    /**
     * Returns the id of a product holding the catalogue index, or 0 when there is none or the one
     * found is the excluded product. For example, an index held by product 12 gives 0 with
     * excluded id 12 and gives 12 with excluded id 5.
     */
    public Integer isCatalogIndexExist(String catalogIndex, Integer excludedProductId) throws LibraryException {
        Integer result = 0;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        dbParameterList.add(createParameter("@CatalogIndex", DbType.Text, catalogIndex));
        dbExecuteSingleQuery.setParameterList(dbParameterList);
        dbExecuteSingleQuery.setQueryTemplate(SelectCatalogIndexQuery);

        // Only the single scalar is examined, so if several products share the index, the result
        // depends on which id the scalar query returns.
        Object productId = _connector.executeScalar(dbExecuteSingleQuery);

        if (productId != null) {
            // The scalar is cast to Integer, so ProductId must come back as an integer object.
            Integer catId = (Integer) productId;
            if (excludedProductId == null || !catId.equals(excludedProductId)) {
                result = catId;
            }
        }
        return result;
    }

    private static final String SelectCatalogIndexQuery = "select ProductId from dbo_Product where CatalogIndex = @CatalogIndex";

    /**
     * Reports whether any product other than the excluded one belongs to the category; a null
     * excluded id counts every row.
     */
    public boolean isExistProductWithCategory(Integer categoryId, Integer excludedProductId) throws LibraryException {
        boolean result = false;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        dbParameterList.add(createParameter("@CategoryId", DbType.Integer, categoryId));
        dbExecuteSingleQuery.setParameterList(dbParameterList);
        dbExecuteSingleQuery.setQueryTemplate(SelectProductCategoryQuery);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        // Stops at the first row whose id is not the excluded one. For example, rows 7 and 9 with
        // excluded 7: row 7 leaves result false and the loop goes on, and row 9 sets it true and
        // breaks.
        while (reader.nextResult()) {
            int ProductId = reader.getOrdinal("ProductId");
            int prodId = reader.getInt32(ProductId);

            result = true;
            // excludedProductId is unboxed for the comparison only after the null check, so a null
            // excluded id never reaches it.
            if (excludedProductId != null && prodId == excludedProductId) {
                result = false;
            }

            if (result)
                break;
        }


        reader.close();
        return result;
    }

    private static final String SelectProductCategoryQuery = "" +
            "select ProductId from dbo_Product where CategoryId = @CategoryId";


    /**
     * Reports whether a product other than the excluded one has both the given name and second
     * name, scanning rows with the same early stop as isExistProductWithCategory.
     */
    public boolean isProductNameExist(String name, String name2, Integer excludedProductId) throws LibraryException {
        boolean result = false;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        dbParameterList.add(createParameter("@Name", DbType.Text, name));
        dbParameterList.add(createParameter("@Name2", DbType.Text, name2));
        dbExecuteSingleQuery.setParameterList(dbParameterList);
        dbExecuteSingleQuery.setQueryTemplate(SelectProductNameQuery);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        while (reader.nextResult()) {
            int ProductId = reader.getOrdinal("ProductId");
            int prodId = reader.getInt32(ProductId);

            result = true;
            if (excludedProductId != null && prodId == excludedProductId) {
                result = false;
            }

            if (result)
                break;
        }


        reader.close();
        return result;
    }

    /**
     * SQL equality never holds against null, so the extra is-null branch makes a null second name
     * match rows whose Name2 is null; without it such products would never count as duplicates.
     */
    private static final String SelectProductNameQuery = "" +
            "select ProductId from dbo_Product where Name = @Name and ((Name2 = @Name2) or (Name2 is null and @Name2 is null))";
}
