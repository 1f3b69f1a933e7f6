/*
 * Loads, finds and writes document lines in dbo_DocumentDetail. loadDocumentDetailCollection picks
 * the link column by whether the document is a DocumentWarehouseBL, maps each row through
 * createEntity into a DocumentDetailParameter and then DocumentDetailFactory, and initialises
 * every line against the document before marking it Unchanged. modify goes through the shared
 * write flow, choosing between a full update and one that touches only the three document links.
 * Amounts are stored as plain decimal text and read back as BigDecimal, most of them defaulting to
 * zero when NULL.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailParameter;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * The lines of documents (dbo_DocumentDetail). A line belongs to its trade, order or offer document
 * through TradeDocumentId and to its warehouse document through WarehouseDocumentId; an invoice
 * line realising an order keeps the order in OrderDocumentId. Quantities are stored in the base
 * unit, with the unit and its rate.
 */
public class DocumentDetailRepository extends DocumentEntityRepository<DocumentDetail>
{
	private final static String SelectQuery = "select DocumentDetailId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, "
			+ "ProductUniqueId, WarehouseId, ProductType, StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, "
			+ "NetPriceDiscount, GrossPriceDiscount, Quantity, Reserved, Realised, UnitId, ConversionRate, WorthNet, WorthGross, Remarks, "
			+ "PriceType, SynchState, CurrencyPriceNet, CurrencyPriceGross, CurrencyWorthNet, CurrencyWorthGross from dbo_DocumentDetail";
	/**
	 * Ordered by position and then by id, so lines sharing a position still come back in a fixed
	 * order.
	 */
	private final static String SelectByTradeDocumentQuery = SelectQuery + " where TradeDocumentId = @DocumentId order by DocumentPos, DocumentDetailId";
	/**
	 * Same columns and ordering, but the lines are matched through their warehouse document.
	 */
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
	/**
	 * Used when getUpdateDocumentPos is false: only TradeDocumentId, WarehouseDocumentId and
	 * OrderDocumentId change, and prices, quantities and every other stored column keep their
	 * values.
	 */
	private final static String UpdatePositionQuery = "update dbo_DocumentDetail set TradeDocumentId = @TradeDocumentId, "
			+ "WarehouseDocumentId = @WarehouseDocumentId, OrderDocumentId = @OrderDocumentId where DocumentDetailId = @DocumentDetailId";
	private final static String DeleteQuery = "delete from dbo_DocumentDetail where DocumentDetailId = @DocumentDetailId";

	public DocumentDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
	}

	/**
	 * The stored lines of the document (through WarehouseDocumentId for warehouse documents,
	 * TradeDocumentId otherwise), set up for it with their stored prices and quantities.
	 */
	public List<DocumentDetail> loadDocumentDetailCollection(Document document) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));
		// The document's type is handed to createEntity for every row, so the factory builds the
		// line class that matches the loading document.
		List<DocumentDetail> result = readList(document instanceof DocumentWarehouseBL ? SelectByWarehouseDocumentQuery : SelectByTradeDocumentQuery,
				parameters, reader -> createEntity(reader, document.getType()));
		for (DocumentDetail detail : result)
		{
			// Each line is tied to the loaded document and its issue date before it is returned.
			detail.initialize(document, document.getIssueDate(), true);
			// Reset after initialize, so a freshly loaded line stays Unchanged and modify runs no
			// statement for it until it is edited.
			detail.setState(EntityState.Unchanged);
		}
		return result;
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		// find has no document at hand, so it passes null for the type, and the line it returns is
		// not initialised against any document.
		return findFirst(SelectQuery, entityIdentity, reader -> createEntity(reader, null));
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
		// The update statement is chosen here from getUpdateDocumentPos, before write looks at the
		// state; inserts and deletes use the same statements either way.
		return write(detail, InsertQuery, detail.getUpdateDocumentPos() ? UpdateQuery : UpdatePositionQuery, DeleteQuery);
	}

	@Override
	protected void beforeInsert(DocumentDetail detail) throws Exception
	{
		// An id already present is kept; only lines without one draw from the DocDetail pool.
		if (detail.getDocumentDetailId() == null)
			detail.setDocumentDetailId(takeNextId(UserPoolType.DocDetail));
	}

	@Override
	protected List<DbParameter> createParams(DocumentDetail detail) throws Exception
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
		// StockChange is the only value bound as a boolean; a NULL in the column is read back as
		// false.
		parameters.add(createParameter("@StockChange", DbType.Boolean, detail.isStockChange()));
		parameters.add(createParameter("@TaxCode", DbType.Text, detail.getTaxCode()));
		// plain writes the BigDecimal without an exponent, e.g. 1E+3 is stored as "1000", and null
		// stays null.
		parameters.add(createParameter("@TaxValue", DbType.Text, plain(detail.getTaxValue())));
		parameters.add(createParameter("@NetPrice", DbType.Text, plain(detail.getNetPrice())));
		parameters.add(createParameter("@GrossPrice", DbType.Text, plain(detail.getGrossPrice())));
		parameters.add(createParameter("@Discount", DbType.Text, plain(detail.getDiscount())));
		parameters.add(createParameter("@DiscountTotal", DbType.Text, plain(detail.getDiscountTotal())));
		parameters.add(createParameter("@NetPriceDiscount", DbType.Text, plain(detail.getNetPriceDiscount())));
		parameters.add(createParameter("@GrossPriceDiscount", DbType.Text, plain(detail.getGrossPriceDiscount())));
		parameters.add(createParameter("@Quantity", DbType.Text, plain(detail.getQuantity())));
		parameters.add(createParameter("@Reserved", DbType.Text, plain(detail.getReserved())));
		parameters.add(createParameter("@Realised", DbType.Text, plain(detail.getRealised())));
		// Unit and rate are written from the save getters; on reading, a NULL ConversionRate stays
		// null instead of becoming zero.
		parameters.add(createParameter("@UnitId", DbType.Integer, detail.getSaveUnitId()));
		parameters.add(createParameter("@ConversionRate", DbType.Text, plain(detail.getSaveConversionRate())));
		parameters.add(createParameter("@WorthNet", DbType.Text, plain(detail.getWorthNet())));
		parameters.add(createParameter("@WorthGross", DbType.Text, plain(detail.getWorthGross())));
		parameters.add(createParameter("@Remarks", DbType.Text, detail.getRemarks()));
		parameters.add(createParameter("@PriceType", DbType.Integer, detail.getPriceType()));
		parameters.add(createParameter("@SynchState", DbType.Integer, detail.getsynchState()));
		parameters.add(createParameter("@CurrencyPriceNet", DbType.Text, plain(detail.getCurrencyPriceNet())));
		parameters.add(createParameter("@CurrencyPriceGross", DbType.Text, plain(detail.getCurrencyPriceGross())));
		parameters.add(createParameter("@CurrencyWorthNet", DbType.Text, plain(detail.getCurrencyWorthNet())));
		parameters.add(createParameter("@CurrencyWorthGross", DbType.Text, plain(detail.getCurrencyWorthGross())));
		return parameters;
	}

	/**
	 * The line class follows the document type given, or the line's own links when none is given.
	 */
	private static DocumentDetail createEntity(IDataReader reader, Integer documentType) throws Exception
	{
		// The ordinal is looked up once so that the NULL test and the boolean read use the same
		// column.
		int stockChange = reader.getOrdinal("StockChange");
		// A NULL PriceType falls back to the _priceType that a fresh DocumentDetailParameter
		// carries.
		Integer priceType = readInteger(reader, "PriceType");
		// The arguments are positional and must follow the constructor's order. Amounts that enter
		// totals default to zero when NULL, while ConversionRate, Realised and the currency values
		// stay null, so a missing currency price is kept apart from a zero one.
		DocumentDetailParameter parameter = new DocumentDetailParameter(readInteger(reader, "DocumentDetailId"), readInteger(reader, "TradeDocumentId"),
				readInteger(reader, "WarehouseDocumentId"), readInteger(reader, "DocumentPos"), readInteger(reader, "ProductUniqueId"),
				readInteger(reader, "WarehouseId"), readInteger(reader, "ProductType"), !reader.isDBNull(stockChange) && reader.getBoolean(stockChange),
				readText(reader, "TaxCode"), readRealOrZero(reader, "TaxValue"), readRealOrZero(reader, "NetPrice"),
				readRealOrZero(reader, "GrossPrice"), readRealOrZero(reader, "Discount"), readRealOrZero(reader, "DiscountTotal"),
				readRealOrZero(reader, "NetPriceDiscount"), readRealOrZero(reader, "GrossPriceDiscount"), readRealOrZero(reader, "Quantity"),
				readRealOrZero(reader, "Reserved"), readInteger(reader, "UnitId"), readReal(reader, "ConversionRate"), readRealOrZero(reader, "WorthNet"),
				readRealOrZero(reader, "WorthGross"), readText(reader, "Remarks"),
				priceType != null ? priceType : new DocumentDetailParameter()._priceType, readInteger(reader, "OrderDocumentId"),
				readInteger(reader, "SynchState"), readReal(reader, "CurrencyPriceNet"), readReal(reader, "CurrencyPriceGross"),
				readReal(reader, "CurrencyWorthNet"), readReal(reader, "CurrencyWorthGross"), readReal(reader, "Realised"));
		// Stored quantities are already in the base unit, so the base quantity starts equal to the
		// read one; e.g. a stored 12 gives both _quantity and _baseQuantity 12.
		parameter._baseQuantity = parameter._quantity;
		DocumentDetail detail = new DocumentDetailFactory().createDocumentDetail(documentType, parameter);
		// Marked Unchanged here, and again by loadDocumentDetailCollection after initialize.
		detail.setState(EntityState.Unchanged);
		return detail;
	}
}
