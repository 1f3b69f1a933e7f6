package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailParameter;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * The lines of documents (dbo_DocumentDetail). A line belongs to its trade, order or offer document
 * through TradeDocumentId and to its warehouse document through WarehouseDocumentId; an invoice
 * line realising an order keeps the order in OrderDocumentId. Quantities are stored in the base
 * unit, with the unit and its rate.
 */
public class DocumentDetailRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, "
			+ "ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, "
			+ "NetPriceDiscount, GrossPriceDiscount, Quantity, Reserved, Realised, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, "
			+ "PriceType, SynchState, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross from dbo_DocumentDetail";
	private final static String SelectByTradeDocumentQuery = SelectQuery + " where TradeDocumentId = @DocumentId order by DocumentPos, DocumentDetailId";
	private final static String SelectByWarehouseDocumentQuery = SelectQuery + " where WarehouseDocumentId = @DocumentId order by DocumentPos, DocumentDetailId";
	private final static String InsertQuery = "insert into dbo_DocumentDetail (DocumentDetailId, TradeDocumentId, WarehouseDocumentId, "
			+ "OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, "
			+ "Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, Quantity, Reserved, Realised, UnitId, ConversionRate, WorthNet, "
			+ "WorthGross, Remarks, PriceType, SynchState, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross) values "
			+ "(@DocumentDetailId, @TradeDocumentId, @WarehouseDocumentId, @OrderDocumentId, @DocumentPos, @ProductUniqueId, @WarehouseId, "
			+ "@ProductType, @StockChange, @TaxCode, @TaxValue, @NetPrice, @GrossPrice, @Discount, @DiscountTotal, @NetPriceDiscount, "
			+ "@GrossPriceDiscount, @Quantity, @Reserved, @Realised, @UnitId, @ConversionRate, @WorthNet, @WorthGross, @Remarks, @PriceType, "
			+ "@SynchState, @CurrencyPriceNet, @CurrencyPriceGross, @CurrencyWorthNet, @CurrencyWorthGross)";
	private final static String UpdateQuery = "update dbo_DocumentDetail set TradeDocumentId = @TradeDocumentId, "
			+ "WarehouseDocumentId = @WarehouseDocumentId, OrderDocumentId = @OrderDocumentId, DocumentPos = @DocumentPos, "
			+ "ProductUniqueId = @ProductUniqueId, WarehouseId = @WarehouseId, ProductType = @ProductType, StockChange = @StockChange, "
			+ "TaxCode = @TaxCode, TaxValue = @TaxValue, NetPrice = @NetPrice, GrossPrice = @GrossPrice, Discount = @Discount, "
			+ "DiscountTotal = @DiscountTotal, NetPriceDiscount = @NetPriceDiscount, GrossPriceDiscount = @GrossPriceDiscount, "
			+ "Quantity = @Quantity, Reserved = @Reserved, Realised = @Realised, UnitId = @UnitId, ConversionRate = @ConversionRate, "
			+ "WorthNet = @WorthNet, WorthGross = @WorthGross, Remarks = @Remarks, PriceType = @PriceType, SynchState = @SynchState, "
			+ "CurrencyPriceNet = @CurrencyPriceNet, CurrencyPriceGross = @CurrencyPriceGross, CurrencyWorthNet = @CurrencyWorthNet, "
			+ "CurrencyWorthGross = @CurrencyWorthGross where DocumentDetailId = @DocumentDetailId";
	private final static String UpdatePositionQuery = "update dbo_DocumentDetail set TradeDocumentId = @TradeDocumentId, "
			+ "WarehouseDocumentId = @WarehouseDocumentId, OrderDocumentId = @OrderDocumentId where DocumentDetailId = @DocumentDetailId";
	private final static String DeleteQuery = "delete from dbo_DocumentDetail where DocumentDetailId = @DocumentDetailId";

	private final IDbConnector _connector;

	public DocumentDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The stored lines of the document (through WarehouseDocumentId for warehouse documents,
	 * TradeDocumentId otherwise), set up for it with their stored prices and quantities.
	 */
	public List<DocumentDetail> loadDocumentDetailCollection(Document document) throws Exception
	{
		List<DocumentDetail> result = new ArrayList<DocumentDetail>();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(document instanceof DocumentWarehouseBL ? SelectByWarehouseDocumentQuery : SelectByTradeDocumentQuery);
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
			result.add(createEntity(reader, document.getType()));
		reader.close();
		for (DocumentDetail detail : result)
		{
			detail.initialize(document, document.getIssueDate(), true);
			detail.setState(EntityState.Unchanged);
		}
		return result;
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		DocumentDetail result = null;
		if (reader.nextResult())
			result = createEntity(reader, null);
		reader.close();
		return result;
	}

	/**
	 * Inserts (with an id from the user pool), updates or deletes the line as its state says. A
	 * line of a trade document that its warehouse document writes (getUpdateDocumentPos false)
	 * only gets its links updated.
	 */
	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		DocumentDetail detail = (DocumentDetail) element;
		EntityState state = detail.getState();
		try
		{
			_connector.beginTransaction("DocumentDetailRepository/modify");
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			switch (state)
			{
				case New:
					if (detail.getDocumentDetailId() == null)
					{
						UserPoolRepository userPoolRepository = new UserPoolRepository(null);
						Integer id = userPoolRepository.getNextId(UserPoolType.DocDetail);
						userPoolRepository.setNextId(UserPoolType.DocDetail, id + 1);
						detail.setDocumentDetailId(id);
					}
					query.setQueryTemplate(InsertQuery);
					query.setParameterList(createParams(detail));
					_connector.executeNonQuery(query);
					break;
				case Changed:
					query.setQueryTemplate(detail.getUpdateDocumentPos() ? UpdateQuery : UpdatePositionQuery);
					query.setParameterList(createParams(detail));
					_connector.executeNonQuery(query);
					break;
				case Deleted:
					List<DbParameter> parameters = new ArrayList<DbParameter>();
					parameters.add(createParameter("@DocumentDetailId", DbType.Integer, detail.getDocumentDetailId()));
					query.setQueryTemplate(DeleteQuery);
					query.setParameterList(parameters);
					_connector.executeNonQuery(query);
					break;
				case Unchanged:
					break;
				default:
					throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
							"Nieobsługiwany stan encji.", ContextType.Error));
			}
			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}
		if (state == EntityState.Deleted)
			return null;
		detail.setState(EntityState.Unchanged);
		return detail;
	}

	private List<DbParameter> createParams(DocumentDetail detail) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentDetailId", DbType.Integer, detail.getDocumentDetailId()));
		parameters.add(createParameter("@TradeDocumentId", DbType.Integer, detail.getTradeDocumentId()));
		parameters.add(createParameter("@WarehouseDocumentId", DbType.Integer, detail.getWarehouseDocumentId()));
		parameters.add(createParameter("@OrderDocumentId", DbType.Integer, detail.getOrderDocumentId()));
		parameters.add(createParameter("@DocumentPos", DbType.Integer, detail.getDocumentPos()));
		parameters.add(createParameter("@ProductUniqueId", DbType.Integer, detail.getProductUniqueId()));
		parameters.add(createParameter("@WarehouseId", DbType.Integer, detail.getWarehouseId()));
		parameters.add(createParameter("@ProductType", DbType.Integer, detail.getProductType()));
		parameters.add(createParameter("@StockChange", DbType.Boolean, detail.isStockChange()));
		parameters.add(createParameter("@TaxCode", DbType.Text, detail.getTaxCode()));
		parameters.add(createParameter("@TaxValue", DbType.Text, text(detail.getTaxValue())));
		parameters.add(createParameter("@NetPrice", DbType.Text, text(detail.getNetPrice())));
		parameters.add(createParameter("@GrossPrice", DbType.Text, text(detail.getGrossPrice())));
		parameters.add(createParameter("@Discount", DbType.Text, text(detail.getDiscount())));
		parameters.add(createParameter("@DiscountTotal", DbType.Text, text(detail.getDiscountTotal())));
		parameters.add(createParameter("@NetPriceDiscount", DbType.Text, text(detail.getNetPriceDiscount())));
		parameters.add(createParameter("@GrossPriceDiscount", DbType.Text, text(detail.getGrossPriceDiscount())));
		parameters.add(createParameter("@Quantity", DbType.Text, text(detail.getQuantity())));
		parameters.add(createParameter("@Reserved", DbType.Text, text(detail.getReserved())));
		parameters.add(createParameter("@Realised", DbType.Text, text(detail.getRealised())));
		parameters.add(createParameter("@UnitId", DbType.Integer, detail.getSaveUnitId()));
		parameters.add(createParameter("@ConversionRate", DbType.Text, text(detail.getSaveConversionRate())));
		parameters.add(createParameter("@WorthNet", DbType.Text, text(detail.getWorthNet())));
		parameters.add(createParameter("@WorthGross", DbType.Text, text(detail.getWorthGross())));
		parameters.add(createParameter("@Remarks", DbType.Text, detail.getRemarks()));
		parameters.add(createParameter("@PriceType", DbType.Integer, detail.getPriceType()));
		parameters.add(createParameter("@SynchState", DbType.Integer, detail.getsynchState()));
		parameters.add(createParameter("@CurrencyPriceNet", DbType.Text, text(detail.getCurrencyPriceNet())));
		parameters.add(createParameter("@CurrencyPriceGross", DbType.Text, text(detail.getCurrencyPriceGross())));
		parameters.add(createParameter("@CurrencyWorthNet", DbType.Text, text(detail.getCurrencyWorthNet())));
		parameters.add(createParameter("@CurrencyWorthGross", DbType.Text, text(detail.getCurrencyWorthGross())));
		return parameters;
	}

	private static String text(BigDecimal value)
	{
		return value == null ? null : value.toPlainString();
	}

	private static BigDecimal real(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getReal(ordinal);
	}

	private static Integer integer(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
	}

	private static BigDecimal realOrZero(IDataReader reader, String column) throws Exception
	{
		BigDecimal value = real(reader, column);
		return value == null ? BigDecimal.ZERO : value;
	}

	/**
	 * The line class follows the document type given, or the line's own links when none is given.
	 */
	private DocumentDetail createEntity(IDataReader reader, Integer documentType) throws Exception
	{
		int remarks = reader.getOrdinal("Remarks");
		int taxCode = reader.getOrdinal("TaxCode");
		int stockChange = reader.getOrdinal("StockChange");
		Integer priceType = integer(reader, "PriceType");
		DocumentDetailParameter parameter = new DocumentDetailParameter(integer(reader, "DocumentDetailId"), integer(reader, "TradeDocumentId"),
				integer(reader, "WarehouseDocumentId"), integer(reader, "DocumentPos"), integer(reader, "ProductUniqueId"),
				integer(reader, "WarehouseId"), integer(reader, "ProductType"), !reader.isDBNull(stockChange) && reader.getBoolean(stockChange),
				reader.isDBNull(taxCode) ? null : reader.getString(taxCode), realOrZero(reader, "TaxValue"), realOrZero(reader, "NetPrice"),
				realOrZero(reader, "GrossPrice"), realOrZero(reader, "Discount"), realOrZero(reader, "DiscountTotal"),
				realOrZero(reader, "NetPriceDiscount"), realOrZero(reader, "GrossPriceDiscount"), realOrZero(reader, "Quantity"),
				realOrZero(reader, "Reserved"), integer(reader, "UnitId"), real(reader, "ConversionRate"), realOrZero(reader, "WorthNet"),
				realOrZero(reader, "WorthGross"), reader.isDBNull(remarks) ? null : reader.getString(remarks),
				priceType != null ? priceType : new DocumentDetailParameter()._priceType, integer(reader, "OrderDocumentId"),
				integer(reader, "SynchState"), real(reader, "CurrencyPriceNet"), real(reader, "CurrencyPriceGross"),
				real(reader, "CurrencyWorthNet"), real(reader, "CurrencyWorthGross"), real(reader, "Realised"));
		parameter._baseQuantity = parameter._quantity;
		DocumentDetail detail = new DocumentDetailFactory().createDocumentDetail(documentType, parameter);
		detail.setState(EntityState.Unchanged);
		return detail;
	}
}
