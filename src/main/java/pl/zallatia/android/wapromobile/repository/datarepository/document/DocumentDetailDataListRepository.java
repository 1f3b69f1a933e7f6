/*
 * Turns a document's line items into a display table. getData reads the WithoutDetails and
 * IsOrderDocument flags from the DocumentDetail entity data and reads quantity precision and the
 * attribute-display setting from ParameterManager. It then builds the columns through
 * createColumns and fills one row array per kept DocumentDetail, placing each value by the index
 * constants. getAttributes joins a line's attribute values for the AttributeValue column. The two
 * instance flags are assigned inside getData only under conditions, so a value set by one call
 * remains for later calls on the same instance.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormatSymbols;
import java.util.List;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class DocumentDetailDataListRepository extends BaseListDbDataRepository {

    /**
     * Each index constant must equal the position of its column in createColumns; for example
     * "Discount" is the 22nd column added, so DiscountIndex is 21.
     */
    private final static int ProductUniqueIdIndex = 0;
    private final static int ProductTypeIndex = 1;
    private final static int CategoryIdIndex = 2;
    private final static int NameIndex = 3;
    private final static int CatalogIndexIndex = 4;
    private final static int TradeIndexIndex = 5;
    private final static int WarehouseNameIndex = 6;
    private final static int UnitNameIndex = 7;
    private final static int WarehouseIdIndex = 8;
    private final static int ProductTypeIconIndex = 9;
    private final static int NetPriceIndex = 10;
    private final static int GrossPriceIndex = 11;
    private final static int DocumentDetailIdIndex = 12;
    private final static int TradeDocumentIdIndex = 13;
    private final static int WarehouseDocumentIdIndex = 14;
    private final static int DocumentPosIndex = 15;
    private final static int UserQuantityIndex = 16;
    private final static int WorthNetIndex = 17;
    private final static int WorthGrossIndex = 18;
    private final static int RemarksIndex = 19;
    private final static int AttributeValueIndex = 20;
    private final static int DiscountIndex = 21;
    private final static int FullNameIndex = 22;


    /**
     * Holds the default-locale symbols; only the decimal separator is used, when formatting user
     * quantities.
     */
    private static final DecimalFormatSymbols DecimalSymbols;

    static {
        DecimalSymbols = new DecimalFormatSymbols();
    }

    /**
     * Set only for order documents and read by getAttributes; when false, the AttributeValue
     * column stays null.
     */
    private boolean _showAttributeValue = false;
    /**
     * Together with hasAttributeValue, this lets a line with attribute values be kept even when it
     * fails the quantity test.
     */
    private boolean _withoutDetails = false;

    public DocumentDetailDataListRepository(RepositoryIdentity repIdentity) {
        super();
        // Ustalenie, poprzez które repozytoria obsługiwane są pobierane dane.
        setIdentity(repIdentity);
    }

    @Override
    protected DataColumnCollection createColumns() {
        // The order of the add calls fixes the column indexes, 0 through 22, that getData relies
        // on when filling rows.
        DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("ProductUniqueId"));
        columns.add(new DataColumn("ProductType"));
        columns.add(new DataColumn("CategoryId"));
        columns.add(new DataColumn("Name"));
        columns.add(new DataColumn("CatalogIndex"));

        columns.add(new DataColumn("TradeIndex"));
        columns.add(new DataColumn("WarehouseName"));
        columns.add(new DataColumn("UnitName"));
        columns.add(new DataColumn("WarehouseId"));
        columns.add(new DataColumn("ProductTypeIcon"));

        columns.add(new DataColumn("NetPrice"));
        columns.add(new DataColumn("GrossPrice"));
        columns.add(new DataColumn("DocumentDetailId"));
        columns.add(new DataColumn("TradeDocumentId"));
        columns.add(new DataColumn("WarehouseDocumentId"));

        columns.add(new DataColumn("DocumentPos"));
        columns.add(new DataColumn("UserQuantity"));
        columns.add(new DataColumn("WorthNet"));
        columns.add(new DataColumn("WorthGross"));
        columns.add(new DataColumn("Remarks"));
        columns.add(new DataColumn("AttributeValue"));
        columns.add(new DataColumn("Discount"));
        columns.add(new DataColumn("FullName"));
        return columns;
    }

    @Override
    public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpec) throws Exception {
        Entity documentDetail = new Entity(EntityType.DocumentDetail.getValue());
        // A missing flag leaves _withoutDetails at its current value rather than resetting it to
        // false.
        Boolean withoutDetails = (Boolean) entityData.getValue(documentDetail, "WithoutDetails");
        if (withoutDetails != null)
            _withoutDetails = withoutDetails;

        Boolean isOrderDocument = (Boolean) entityData.getValue(documentDetail, "IsOrderDocument");
        boolean isOrder = isOrderDocument != null ? isOrderDocument : false;

        Integer decimalPlaces;
        // The whole try falls back to 2 decimal places on any exception, even one thrown by
        // getBoolean after getInteger has succeeded, which overwrites the value already read.
        try {
            decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            // Wartości cech pokazywane są tylko dla dokumentów zamówień.
            if (isOrder) {
                _showAttributeValue = ParameterManager.getBoolean(ParameterType.ShowAttributeValueInOrderSumaryDocument, false);
            }
        } catch (Exception ex) {
            decimalPlaces = 2;
        }

        DataTable dataTable = new DataTable();
        DataColumnCollection columns = createColumns();
        dataTable.loadColumns(columns);
        // Every row array is sized to this count, so each column exists even where no value is
        // written.
        int colCount = columns.size();

        List<? extends IEntityElement> documentDetailList = entityData.getEntityElementList(documentDetail);

        for (final IEntityElement el : documentDetailList) {
            // Null elements are skipped by the check below rather than causing a failure.
            final DocumentDetail detail = (DocumentDetail) el;

            if (detail != null) {
                // Dla zamówień w wariancie magazyniera pokazywane są wszystkie pozycje.
                final boolean showAllDetails = isOrder && Variant.getVariant() == ApplicationVariant.MobileStorekeeper;

                // Na podstawie ustawienia pokazywania pozycji dokumentu ustalamy, czy wstawiamy wiersz.
                if (_withoutDetails && detail.hasAttributeValue() || (detail.getUserQuantity() != null
                        && ((detail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0) || (detail.getDocumentType() == DocumentType.REM.getValue())))
                        || showAllDetails) {

                    // A line gets here when (_withoutDetails and it has attribute values), or its
                    // user quantity is non-null and either non-zero or the document type is REM,
                    // or showAllDetails holds. For example, a non-REM line with quantity 0 in a
                    // non-order document without attributes is dropped.
                    Product product = detail.getProductWarehouse().getProduct();
                    Integer unitMeasureId = detail.getUnitId();

                    MeasureUnit measureUnit = null;

                    // With no unit id, or no unit found, UnitName is written as null.
                    if (unitMeasureId != null) {
                        measureUnit = MeasureUnit.find(unitMeasureId);
                    }

                    // Values are placed by index constant, so the order of the assignments below
                    // does not matter.
                    Object[] row = new Object[colCount];
                    row[ProductUniqueIdIndex] = detail.getProductUniqueId();
                    row[ProductTypeIndex] = detail.getProductType();
                    row[CategoryIdIndex] = product.getCategoryId();
                    row[NameIndex] = product.getName();
                    row[FullNameIndex] = product.getFullName();
                    row[CatalogIndexIndex] = product.getCatalogIndex();
                    row[TradeIndexIndex] = product.getTradeIndex();
                    row[WarehouseNameIndex] = detail.getWarehouseName();
                    row[UnitNameIndex] = (measureUnit != null) ? measureUnit.getName() : null;
                    row[WarehouseIdIndex] = detail.getWarehouseId();
                    // The icon column receives the same product type value as ProductTypeIndex.
                    row[ProductTypeIconIndex] = detail.getProductType();
                    // Prices are narrowed from BigDecimal to float for the table.
                    row[NetPriceIndex] = detail.getNetPrice().floatValue();
                    row[GrossPriceIndex] = detail.getGrossPrice().floatValue();
                    row[DocumentDetailIdIndex] = detail.getDocumentDetailId();
                    row[TradeDocumentIdIndex] = detail.getTradeDocumentId();
                    row[WarehouseDocumentIdIndex] = detail.getWarehouseDocumentId();

                    row[DocumentPosIndex] = detail.getDocumentPos();

                    BigDecimal userQuantity = detail.getUserQuantity();
                    // The quantity is rounded to text with the configured decimal places, its '.'
                    // is replaced by the locale's separator, and the result goes through
                    // Conversion.trimTrailingZeros. For example, with 3 places and a comma
                    // separator, 2.5 rounds to "2.500", which becomes "2,500" before trimming.
                    row[UserQuantityIndex] = (userQuantity != null) ? Conversion.trimTrailingZeros(DocumentMath.roundToText(userQuantity, decimalPlaces.intValue()).replace('.', DecimalSymbols.getDecimalSeparator())) : null;
                    // Net and gross worth include all discounts; a null worth is shown as zero,
                    // and both are formatted with the "C" format.
                    row[WorthNetIndex] = ValueFormatter.formatDoubleValue(((detail.getWorthNetAllDiscounts() != null) ? detail.getWorthNetAllDiscounts() : BigDecimal.ZERO).doubleValue(), "C");
                    row[WorthGrossIndex] = ValueFormatter.formatDoubleValue(((detail.getWorthGrossAllDiscounts() != null) ? detail.getWorthGrossAllDiscounts() : BigDecimal.ZERO).doubleValue(), "C");
                    row[RemarksIndex] = detail.getRemarks();
                    row[AttributeValueIndex] = getAttributes(detail);
                    // The discount is divided by 100 before the "P" format is applied, so a stored
                    // 15 becomes 0.15, and null becomes 0. DECIMAL128 keeps the division from
                    // failing on a non-terminating result.
                    row[DiscountIndex] = ValueFormatter.getStringValue((detail.getDiscount() == null ? BigDecimal.ZERO : detail.getDiscount()).divide(new BigDecimal(100), MathContext.DECIMAL128), "P");

                    dataTable.loadDataRow(row);
                }
            }
        }

        // The filled table is wrapped together with the caller's specification, which is passed
        // through unchanged.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpec);

        return data;
    }

    /**
     * Joins the non-blank attribute values of the line, separated by ", ", and returns null when
     * there is nothing to show.
     */
    private String getAttributes(DocumentDetail detail) {
        StringBuilder attrCollection = null;

        if (_showAttributeValue) {
            List<? extends AttributeValue> dav = detail.getDocAttributeValueList();

            if (dav != null) {
                for (AttributeValue av : dav) {
                    String value = av.getValue();

                    // Values that are empty or whitespace-only are skipped. The builder is created
                    // on the first kept value, so the separator goes only between values: "red", "
                    // ", "XL" gives "red, XL".
                    if (value != null && value.trim().length() > 0) {
                        if (attrCollection != null) {
                            attrCollection.append(", ");
                        } else {
                            attrCollection = new StringBuilder();
                        }
                        attrCollection.append(value);
                    }
                }
            }
        }

        // The result is null when the flag is off, when the list is null, or when every value is
        // blank, so the column is never an empty string.
        return (attrCollection != null) ? attrCollection.toString() : null;
    }

}
