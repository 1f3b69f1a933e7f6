/*
 * Builds the column layout (a ColumnsData) that the app's list screens use, picking one layout per
 * RepositoryType. createColumnsData switches on the type and calls one private builder. The
 * builder adds text, image, check or progress columns to the shared ColumnsDataCreator and returns
 * what that creator's getColumnsData reports. The result is kept in _columnsData and read back
 * through getColumnsData. setSort adds a sort specification to that stored layout, so it only has
 * an effect after createColumnsData has stored one. Some builders read ParameterManager settings
 * to add or skip columns and attributes.
 */
package pl.zallatia.android.wapromobile.repository;

import android.graphics.Typeface;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.CheckColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.DisplayMeasure;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Holds at most one ColumnsData at a time: the one from the last createColumnsData call that hit a
 * handled case. It also owns a single ColumnsDataCreator that every builder method writes into.
 */
public class ColumnsDataFactory
{
    /**
     * Header texts handed to the creator. Most are fixed Polish literals used as they stand.
     * Several, such as the "Nazwa" values, are shared by builders for unrelated lists, so changing
     * one constant changes every list that uses it.
     */
    private final static String ColumnCustomerNameName = "Nazwa";
    private final static String ColumnSystemName = "Numer kontrahenta";
    private final static String ColumnCityName = "Miasto";
    private final static String ColumnAddressName = "Adres";
    private final static String ColumnDistinguishFeatName = "Wyróżnik";
    private final static String ColumnNipName = "NIP";
    /**
     * A null header, passed for the delete-proposal image column in both the customer list and the
     * barcode list.
     */
    private final static String ColumnDeleteProposalIconName = null;

    /**
     * Header for the ProductTypeIcon image column, which the warehouse list, document detail list
     * and summary detail list all add.
     */
    private final static String ColumnProductTypeIconName = "Typ";
    /**
     * Header of the first "Name" column in the product list, document-details product list and
     * document detail list. The REM summary also uses it for its "FullName" column.
     */
    private final static String ColumnProductNameName = "Nazwa";
    private final static String ColumnCatalogIndexName = "Indeks katalogowy";
    private final static String ColumnTradeIndexName = "Indeks handlowy";
    private final static String ColumnNetPriceName = "Cena netto:";
    private final static String ColumnGrossPriceName = "Cena brutto:";
    private final static String ColumnWarehouseName = "Magazyn";
    private final static String ColumnCategoryName = "Kategoria";
    /**
     * Header of the StockAvailable column in the product warehouse list. The document detail list
     * uses ColumnAvailableName for the same key instead.
     */
    private final static String ColumnStockAvailableName = "s./d.";
    /**
     * Used both for the Available column of the stock list and for the UserQuantity columns of the
     * two summary detail layouts.
     */
    private final static String ColumnAvailableName = "Dostępne";
    private final static String ColumnUnitName = "Jednostka miary";
    private final static String ColumnLocalisation = "Lokalizacja";

    /**
     * Header of the first column in both the contact list and the delivery address list.
     */
    private final static String ColumnContactNameName = "Nazwisko i Imię";
    private final static String ColumnContactPositionName = "Stanowisko:";
    private final static String ColumnContactPhoneNoName = "Tel.:";
    private final static String ColumnContactCellPhoneNoName = "Tel. kom.:";
    /**
     * Not static: the constructor fills it from Dictionary.translate, so each factory instance
     * translates it when it is built. The contact, delivery address and bank account lists all use
     * it for their IsDefault column.
     */
    private final String ColumnContactIsDefaultName;
    private final static String ColumnContactEmailName = "E-mail:";
    /**
     * Static and final, so Dictionary.translate runs once when the class is initialised and every
     * instance shares that one result. The delivery address list uses it for FullName.
     */
    private static final String ColumnContactFullNameName = Dictionary.getInstance().translate("54cf0bd4-6076-4f3e-a1a6-0460e2742755","Imię i nazwisko:", ContextType.UserMessage);

    /**
     * Bank account list headers. AccountNumber and Description refer back to the "BankName" key,
     * not "Name".
     */
    private final static String ColumnAccountBankName = "Bank";
    private final static String ColumnAccountNumberName = "Nr rach.:";
    private final static String ColumnAccountDescriptionName = "Opis:";
    private final static String ColumnStockName = "Stan:";

    /**
     * Price list headers. Net and gross prices are sortable columns with colour mapping; the
     * discount column is sortable without colour mapping.
     */
    private final static String ColumnProductPriceName = "Nazwa";
    private final static String ColumnProductPriceNetPriceName = "Netto:";
    private final static String ColumnProductPriceGrossPriceName = "Brutto:";
    private final static String ColumnProductPriceDiscountName = "Rabat/Narzut:";
    private final static String ColumnProductPriceDescName = "Opis:";

    private final static String ColumnProductUnitName = "Nazwa";
    private final static String ColumnProductUnitDivisibleName = "Podzielna:";
    private final static String ColumnProductUnitConversionRateName = "Przelicznik:";
    /**
     * User message list headers. The date column comes first and the short text refers back to
     * "MessageDate".
     */
    private final static String ColumnMessageDateName = "Data:";
    private final static String ColumnMessageShortName = "Wiadomość";

    /**
     * Document error list headers. The first column's key is "PositionName", which the other two
     * columns pass back as their reference.
     */
    private final static String ColumnDocumentErrorTitle = "Nazwa:";
    private final static String ColumnDocumentErrorName = "Opis błędu:";
    private final static String ColumnDocumentErrorDescription = "Uwagi:";

    /**
     * Target list headers. The date columns of that list use the literals "Od: " and "Do: "
     * instead of the two date constants here.
     */
    private final static String ColumnTargetListName = "Nazwa tagetu: ";
    private final static String ColumnTargetListDescription = "Opis: ";
    private final static String ColumnTargetListDateFrom = "Od dnia: ";
    private final static String ColumnTargetListDateTo = "Do dnia: ";
    private final static String ColumnTargetListCurrentValueInPercent = "% realizacji: ";

    /**
     * Signature assignment list headers. The last one labels an IsDefault column built as a plain
     * text column with a colour argument.
     */
    private final static String ColumnSignatureAssignmentName = "Imię i nazwisko";
    private final static String ColumnSignatureAssignmentPosition = "Stanowisko";
    private final static String ColumnSignatureAssignmentRemarks = "Opis";
    private final static String ColumnSignatureAssignmentEntityTypeName = "Przypisanie";
    private final static String ColumnSignatureIsDefault = "Domyślny";
    // orders producer
    private final static String ColumnOrderProducerNumOrderProd = "Nr zamówienia prod.";
    private final static String ColumnOrderProducerOrderDate = "Data zamówienia";
    
    /**
     * Report list headers. The date columns refer back to "Name" and are aligned right through a
     * gravity attribute.
     */
    private final static String ColumnReportListName = "Nazwa raportu: ";
    private final static String ColumnReportListStatus= "Status: ";
    private final static String ColumnReportListDateFrom = "Od dnia: ";
    private final static String ColumnReportListDateTo = "Do dnia: ";
    
    /**
     * Single column header for the price list layout.
     */
    private final static String ColumnPriceListName = "Nazwa";

    /**
     * Computed once at class initialisation by scaling 10 through DisplayMeasure. Only the
     * document detail list reads it, for the right padding of its quantity column.
     */
    private final static int RightPadding = DisplayMeasure.getInstance().scalePixelLength(10);

    /**
     * Single column header for the product category list layout.
     */
    private final static String ColumnProductCategoryListName = "Nazwa";
    
    /**
     * Bill list headers. Number is the first column, and every other bill column passes "Number"
     * back as its reference.
     */
    private final static String ColumnBillNumberName = "Numer:";
    private final static String ColumnBillIssueDateName = "Data wystawienia:";
    private final static String ColumnBillPaymentDateName = "Termin płatności:";
    private final static String ColumnBillOverdueName = "Dni przeterminowania:";
    private final static String ColumnBillWorthGrossName = "Wartość:";
    private final static String ColumnBillWorthToPayName = "Pozostało:";
    private final static String ColumnBillPaidName = "Rozliczone";
    
	/**
	 * Shorter price labels used by the document detail list. The warehouse list uses the longer
	 * ColumnNetPriceName and ColumnGrossPriceName for the same keys.
	 */
	private final static String ColumnDetailNetPriceName = "C. netto:";
	private final static String ColumnDetailGrossPriceName = "C. brutto:";
	private final static String ColumnDetailCatalogIndexName = "Indeks katalogowy";
	private final static String ColumnDetailTradeIndexName = "Indeks handlowy";
	/**
	 * Headers of the three-state check columns in the document detail list.
	 */
	private final static String ColumnDetailInStockName = "Produkty na stanie";
	private final static String ColumnDetailActivePromotionName = "Produkty promowane";
    private final static String ColumnDetailSelectedPositionsName = "Wybrane pozycje";
    private final static String ColumnDetailFlagName = "Błędne pozycje";
	private final static String ColumnDetailQuantity	= "Ilość";
	/**
	 * Of these, only ColumnFindDocCurrencySymbol and ColumnFindDocTitleName are read by the
	 * financial document layout. AmountInformation there gets the literal "Kwota".
	 */
	private final static String ColumnFindDocCurrencyAmount = "Kwota w walucie: ";
	private final static String ColumnFindDocCurrencySymbol = "Waluta ";
	private final static String ColumnFindDocTitleName = "Tytułem";
	private final static String ColumnFindDocAmountName = "PLN: ";
	private final static String ColumnDetailRemarksName = "Uwagi:";
	private final static String ColumnDetailAttributeValue = "Wart. atr.:";

    /**
     * Headers for the value and discount columns of the summary detail layout. The boolean flag
     * and the ShowDiscountViewOnDocumentDetail parameter decide whether these columns are added.
     */
    private final static String ColumnWorthNetName = "Netto:";
    private final static String ColumnWorthGrossName = "Brutto:";
    private final static String ColumnDiscountName = "R./N.:";
    /**
     * Translated once at class initialisation, like ColumnContactFullNameName. The delivery
     * address list uses it, but the contact list passes its own literal "Uwagi: ".
     */
    private static final String ColumnRemarksName = Dictionary.getInstance().translate("d812efbd-c979-4329-a814-c11297dd2397","Uwagi:", ContextType.UserMessage);
	
	/**
	 * Survey list headers. The date columns pass an extra Boolean.TRUE argument that no other list
	 * passes.
	 */
	private final static String ColumnSurveyListName = "Nazwa";
	private final static String ColumnSurveyListStatus = "Status";
	private final static String ColumnSurveyListValidFrom = "Od dnia";
	private final static String ColumnSurveyListValidTo = "Do dnia";
	private final static String ColumnSurveyListSurveyDate = "Data wypełnienia";

    /**
     * Shared by the customer and barcode lists for a PESEL column that stays hidden when empty.
     */
    private final static String ColumnPESELName = "PESEL";
    
    /**
     * Stays null until createColumnsData reaches a case that assigns it. An unhandled type leaves
     * whatever value was there before.
     */
    private ColumnsData _columnsData = null;

    /**
     * Returns the stored layout as it is; it is null if createColumnsData has not yet stored one.
     */
    public ColumnsData getColumnsData()
    {
        return _columnsData;
    }

    /**
     * Wraps the column key in an ElementDescription and a SortSpecification and appends that to
     * the stored layout. When nothing is stored yet, the call does nothing and reports nothing.
     */
    public void setSort(String name, SortDirection sortDirection)
    {
        try
        {
            // Without this check a call made before createColumnsData would dereference null. With
            // it, such a call is dropped silently, so sorts must be set after the layout exists.
            if (_columnsData != null)
            {
                ElementDescription elementDescription = new ElementDescription(name);
                SortSpecification sortSpecification = new SortSpecification(elementDescription, sortDirection);
                // Each call appends one more specification. Nothing here clears earlier ones, so
                // calling setSort twice leaves both in the layout.
                _columnsData.addSortSpecification(sortSpecification);
            }
        }
        catch (LibraryException ex)
        {
            // A LibraryException from building or adding the specification goes to
            // ExceptionHandler, and the method then returns normally. The caller cannot tell that
            // the sort was not added.
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Chooses the builder for the given list type and stores its result in _columnsData. Builders
     * always go through the same _columnsCreator instance, so what that creator holds between
     * calls decides what a second call on this factory returns.
     */
    public void createColumnsData(RepositoryType repositoryType)
    {
        // Switching on a null enum throws NullPointerException in Java, so repositoryType must not
        // be null.
        switch (repositoryType)
        {
            case CustomerList:
                _columnsData = getCustomerListColumnsData();
                break;

            case BarcodeList:
                _columnsData = getBarcodeListColumnsData();
                break;

            case Product:
                _columnsData = getProductListColumnsData();
                break;

            case DocumentDetailsProductList:
            	_columnsData = getDocumentDetailsProductListColumnsData();
            	break;

            case ProductWarehouseList:
                _columnsData = getProductWarehouseListColumnsData();
                break;

            case CustomerContactList:
                _columnsData = getCustomerContactListColumnsData();
                break;

            // The delivery address list and the delivery address card share one layout.
            case DeliveryAddressList:
            case DataCustomerCardDeliveryAddress:
                _columnsData = getDeliveryAddressListColumnsData();
                break;

            case CustomerBankAccountList:
                _columnsData = getCustomerBankAccountListColumnsData();
                break;

            case ProductStockList:
                _columnsData = getProductStockListColumnsData();
                break;

            // The product price list and the product card price view share one layout.
            case ProductPriceList:
            case DataProductCardPrice:
                _columnsData = getProductPriceListColumnsData();
                break;

            // All four unit-related list types get the same unit layout, with the conversion rate
            // and divisibility columns.
            case ProductUnitList:
            case ProductUnitSale:
            case ProductUnitPurchase:
            case ProductUnitForWerify:
                _columnsData = getProductUnitListColumnsData();
                break;

            case UserMessageList:
                _columnsData = getUserMessageListColumnsData();
                break;

            case DocumentDetailList:
                _columnsData = getDocumentDetailListColumnsData();
                break;

            // The same builder serves both detail summaries. Here false keeps the value columns;
            // the case below passes true to drop them.
            case DataDocumentDetailList:
                _columnsData = getDocumentSummaryDetailListColumnsData(false);
                break;

            case DataDocumentDetailListWithNoPrices:
                _columnsData = getDocumentSummaryDetailListColumnsData(true);
                break;

            // The REM variant has its own builder with no value, icon or trade index columns.
            case DataDocumentDetailListREM:
                _columnsData = getDocumentSummaryDetailListREMColumnsData();
                break;

            case DataFinancialDocDetailList:
            	_columnsData = getFinancialDocSummaryDetailListColumnsData();
                break;

            case BillsList:
                _columnsData = getBillsListColumnsData();
                break;

            case DocumentErrorList:
                _columnsData = getDocumentErrorListColumnsData();
            	break;
            	
            case OrderProducerList:
                _columnsData = getOrderProducerListColumnsData();
            	break;

            case ReportList:
                _columnsData = getReportListColumnsData();
                break;

			case TargetList:
                _columnsData = getTargetListColumnsData();
                break;

            case SurveyList:
                _columnsData = getSurveyListColumnsData();
                break;                

            case ProductCategoryList:
            	_columnsData = getProductCategoryListColumnsData();
                break;

            case UnitList:
                _columnsData = getUnitListColumnsData();
            	break;

            case PriceList:
                _columnsData = getPriceListColumnsData();
            	break;

            case SignatureAssignmentList:
                _columnsData = getSignatureAssignmentListColumnsData();
            	break;

            // Any other type assigns nothing, so _columnsData keeps its previous value, or null on
            // a fresh factory.
            default:
                break;
        }
    }
    
    /**
     * One creator per factory, shared by every builder. Columns added by one builder call go into
     * this same object that later builder calls use.
     */
    final ColumnsDataCreator _columnsCreator;

    /**
     * Translates the instance-level IsDefault header and creates the shared column creator. Both
     * must be set before createColumnsData runs, which the constructor guarantees.
     */
    public ColumnsDataFactory()
    {
        ColumnContactIsDefaultName = Dictionary.getInstance().translate("c7cbed96-6345-46ae-99d0-88ad03c27567","Domyślny", ContextType.UserMessage);
        _columnsCreator = new ColumnsDataCreator();
    }

    /**
     * One text column keyed "Name", with no reference key and 9.8f as its size value, passing
     * ColumnType.Text.
     */
    private ColumnsData getPriceListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnPriceListName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text);

        return _columnsCreator.getColumnsData();
    }

    /**
     * The first column, "Name", has no reference key. The next four pass "Name" back. Position,
     * Remarks and IsDefault are marked hidden when empty, and IsDefault receives
     * ColorManager.InfoColorText as its colour argument.
     */
    private ColumnsData getSignatureAssignmentListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnSignatureAssignmentName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text);

        _columnsCreator.addTextColumn("EntityTypeName", ColumnSignatureAssignmentEntityTypeName, 2,
                FieldType.String, -1, "Name", false, false, null, 8f, 0, false, true, null, ColumnType.Text);

        _columnsCreator.addTextColumn("Position", ColumnSignatureAssignmentPosition, 3,
                FieldType.String, -1, "Name", true, false, null, 8f, 0, false, true, null, ColumnType.Text)
                .setHiddenIfEmpty(true);

        _columnsCreator.addTextColumn("Remarks", ColumnSignatureAssignmentRemarks ,4,
                FieldType.String, -1, "Name", true, false, null, 8f, 0, false, true, null, ColumnType.Text)
                .setHiddenIfEmpty(true);

        _columnsCreator.addTextColumn("IsDefault", ColumnSignatureIsDefault, 5,
                FieldType.String, -1, "Name", false, false, ColorManager.InfoColorText, 8f, 1, false, true, null, ColumnType.Text)
                .setHiddenIfEmpty(true);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Uses the short addTextColumn overload for "Name". DivisibleText refers back to "Name" and
     * passes ColumnType.Text with null for the size and following Integer arguments.
     */
    private ColumnsData getUnitListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnProductUnitName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false);
        _columnsCreator.addTextColumn("DivisibleText", ColumnProductUnitDivisibleName, 2,
                FieldType.String, -2, "Name", true, false, null, null, null, false, true, null ,ColumnType.Text);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Same single-column shape as the price list, only with its own header constant.
     */
    private ColumnsData getProductCategoryListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnProductCategoryListName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Column for column, the same layout as getCustomerListColumnsData. The two are separate code,
     * so an edit to one does not reach the other.
     */
    private ColumnsData getBarcodeListColumnsData()
    {
        ColumnAttributes attributes = _columnsCreator.addTextColumn("Name", ColumnCustomerNameName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false).getColumnAttributes();
        // The header colour is always mapped to the "Color" field. The value colour is added only
        // when the CustomerColor parameter reads true, with true given to getBoolean as its second
        // argument.
        attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));

        if(ParameterManager.getBoolean(ParameterType.CustomerColor, true))
            attributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

        // Image column with a null header, an Int field and the gravity the code marks RIGHT. Its
        // two padding attributes are passed as the string "3".
        ColumnAttributes attributes2 = _columnsCreator.addImageColumn("DeleteProposalIcon", ColumnDeleteProposalIconName, 1,
                FieldType.Int, -2, null, false, false, false, 8388613 /* RIGHT */, 16).getColumnAttributes();
        attributes2.add(new ColumnAttribute(ColumnAttributeType.LeftColumnPadding.getValue(), "3"));
        attributes2.add(new ColumnAttribute(ColumnAttributeType.RightColumnPadding.getValue(), "3"));

        // SystemId, City and Address all pass 2 as their third argument and "Name" as their
        // reference. Only City passes ColumnType.ChooseFromTheList.
        _columnsCreator.addTextColumn("SystemId", ColumnSystemName, 2,
			    FieldType.String, -2, "Name", false, false, null, null, null, false ,true, null ,ColumnType.Text );
        _columnsCreator.addTextColumn("City", ColumnCityName, 2,
                FieldType.String, -2, "Name", false, false, null, null, null, false, true, null, ColumnType.ChooseFromTheList);
        _columnsCreator.addTextColumn("Address", ColumnAddressName, 2,
                FieldType.String, -2, "Name", false, true, null, null, null, false);
        // NIP and PESEL are both hidden when empty. PESEL differs from NIP only in the second
        // boolean after the reference key.
        _columnsCreator.addTextColumn("NIP", ColumnNipName, 3,
                FieldType.String, -2, "Name", true, false, null, null, null, false)
                .setHiddenIfEmpty(true);
        _columnsCreator.addTextColumn("PESEL", ColumnPESELName , 3,
                FieldType.String, -2, "Name", true, true, null, null, null, false)
                .setHiddenIfEmpty(true);
        // Passes an explicit colour integer and an 8f size, and is hidden when empty.
        _columnsCreator.addTextColumn("DistinguishFeature", ColumnDistinguishFeatName, 4,
                FieldType.String, -2, "Name", true, false, -15315574, 8f, null, false)
                .setHiddenIfEmpty(true);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Starts with the Name column and its colour attributes, then the delete-proposal icon, then
     * the detail columns that refer back to "Name".
     */
    private ColumnsData getCustomerListColumnsData()
    {
        ColumnAttributes attributes = _columnsCreator.addTextColumn("Name", ColumnCustomerNameName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false).getColumnAttributes();
        attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));

        // The value colour mapping depends on the CustomerColor parameter, while the header colour
        // mapping two lines above is added unconditionally.
        if(ParameterManager.getBoolean(ParameterType.CustomerColor, true))
            attributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

        // Same image column as in the barcode list: a null header, the RIGHT-marked gravity, 16,
        // and "3" for left and right padding.
        ColumnAttributes attributes2 = _columnsCreator.addImageColumn("DeleteProposalIcon", ColumnDeleteProposalIconName, 1,
                FieldType.Int, -2, null, false, false, false, 8388613 /* RIGHT */, 16).getColumnAttributes();
        attributes2.add(new ColumnAttribute(ColumnAttributeType.LeftColumnPadding.getValue(), "3"));
        attributes2.add(new ColumnAttribute(ColumnAttributeType.RightColumnPadding.getValue(), "3"));

        _columnsCreator.addTextColumn("SystemId", ColumnSystemName, 2,
                FieldType.String, -2, "Name", false, false, null, null, null, false ,true, null ,ColumnType.Text );
        _columnsCreator.addTextColumn("City", ColumnCityName, 2,
                FieldType.String, -2, "Name", false, false, null, null, null, false, true, null, ColumnType.ChooseFromTheList);
        _columnsCreator.addTextColumn("Address", ColumnAddressName, 2,
                FieldType.String, -2, "Name", false, true, null, null, null, false);
        // NIP, PESEL and DistinguishFeature are hidden when empty. The City, SystemId and Address
        // columns before them are not.
        _columnsCreator.addTextColumn("NIP", ColumnNipName, 3,
                FieldType.String, -2, "Name", true, false, null, null, null, false)
                .setHiddenIfEmpty(true);
        _columnsCreator.addTextColumn("PESEL", ColumnPESELName , 3,
                FieldType.String, -2, "Name", true, true, null, null, null, false)
                .setHiddenIfEmpty(true);
        _columnsCreator.addTextColumn("DistinguishFeature", ColumnDistinguishFeatName, 4,
                FieldType.String, -2, "Name", true, false, -15315574, 8f, null, false)
                .setHiddenIfEmpty(true);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Name first. CatalogIndex, TradeIndex, WarehouseName and Localisation follow, all referring
     * back to "Name" and using ColumnType.Text.
     */
    private ColumnsData getProductListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnProductNameName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false);

        _columnsCreator.addTextColumn("CatalogIndex", ColumnDetailCatalogIndexName, 2,
                FieldType.String, -2, "Name", true, false, null, null, null, false ,true, null ,ColumnType.Text );

        _columnsCreator.addTextColumn("TradeIndex", ColumnDetailTradeIndexName, 3,
                FieldType.String, -2, "Name", true, false, null, null, null, false ,true, null ,ColumnType.Text );

        _columnsCreator.addTextColumn("WarehouseName", ColumnWarehouseName, 3,
                FieldType.String, -2, "Name", true, false, null, null, null, false ,true, null ,ColumnType.Text );

        _columnsCreator.addTextColumn("Localisation", ColumnLocalisation, 3,
                FieldType.String, -2, "Name", true, true, null, null, null, false ,true, null ,ColumnType.Text );

        return _columnsCreator.getColumnsData();
    }

    /**
     * Differs from getProductListColumnsData only in WarehouseName, which passes true instead of
     * false as the second boolean after the reference key.
     */
    private ColumnsData getDocumentDetailsProductListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnProductNameName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false);

        _columnsCreator.addTextColumn("CatalogIndex", ColumnDetailCatalogIndexName, 2,
                FieldType.String, -2, "Name", true, false, null, null, null, false ,true, null ,ColumnType.Text );

        _columnsCreator.addTextColumn("TradeIndex", ColumnDetailTradeIndexName, 3,
                FieldType.String, -2, "Name", true, false, null, null, null, false ,true, null ,ColumnType.Text );

        _columnsCreator.addTextColumn("WarehouseName", ColumnWarehouseName, 3,
                FieldType.String, -2, "Name", true, true, null, null, null, false ,true, null ,ColumnType.Text );

        _columnsCreator.addTextColumn("Localisation", ColumnLocalisation, 3,
                FieldType.String, -2, "Name", true, true, null, null, null, false ,true, null ,ColumnType.Text );

        return _columnsCreator.getColumnsData();
    }    

    /**
     * Builds the warehouse product list. The icon, net price and gross price columns share the
     * value 2. Prices are Decimal with format "C", and the two index columns pass -1 where most
     * detail columns pass -2.
     */
    private ColumnsData getProductWarehouseListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnProductNameName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false);

        _columnsCreator.addImageColumn("ProductTypeIcon", ColumnProductTypeIconName, 2,
                FieldType.Int, -2, "Name", false, false, false, 8388611 /* LEFT */, 48);

        _columnsCreator.addTextColumn("NetPrice", ColumnNetPriceName, 2,
                FieldType.Decimal, -2, "Name", true, false, null, 8f, null, false, false, "C" );

        _columnsCreator.addTextColumn("GrossPrice", ColumnGrossPriceName, 2,
                FieldType.Decimal, -2, "Name", true, true, null, 8f, null, false, false, "C" );

        _columnsCreator.addTextColumn("CatalogIndex", ColumnDetailCatalogIndexName, 3,
                FieldType.String , -1, "Name", true, false, null, 8f, null, false ,true, null);

        _columnsCreator.addTextColumn("TradeIndex", ColumnDetailTradeIndexName, 4,
                FieldType.String , -1, "Name", true, false, null, 8f, null, false ,true, null);

        // UnitName passes false as the boolean right after the reference, unlike the price and
        // index columns around it, and 8.6f as its size.
        _columnsCreator.addTextColumn("UnitName", ColumnUnitName, 4,
                FieldType.String, -2, "Name", false, false, null, 8.6f, null, false, false, null);

        // WarehouseName passes ColumnType.ChooseFromTheList and 1 as its Integer argument.
        _columnsCreator.addTextColumn("WarehouseName", ColumnWarehouseName, 5,
                FieldType.String, -1, "Name", false, false, null, 8.6f, 1, false ,true, null, ColumnType.ChooseFromTheList);

        // The flat category column is added only when MultiLevelProductCategories reads false,
        // with false given as the second argument.
        if(!ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false))
        {
            _columnsCreator.addTextColumn("ProductCategoryName", ColumnCategoryName, 5,
                FieldType.String, -1, "Name", false, false, null, 8.6f, 1, true ,true, null, ColumnType.ChooseFromTheList);
        }

        // Keeps the column reference so that colour attributes can be attached to it after
        // creation.
        TextColumn column = _columnsCreator.addTextColumn("StockAvailable", ColumnStockAvailableName, 5,
                FieldType.String,-2, "Name", false, false, null, 8.6f, null, false, false, null);

        ColumnAttributes attributes = column.getColumnAttributes();
        // Both the header colour and the value colour of StockAvailable are mapped to the row's
        // "Color" field.
        attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

        return _columnsCreator.getColumnsData();
    }

    /**
     * Contact list: the name comes first, and every detail column except IsDefault is hidden when
     * empty and refers back to "Name".
     */
    private ColumnsData getCustomerContactListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnContactNameName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false);

        _columnsCreator.addTextColumn("Position", ColumnContactPositionName, 2,
                FieldType.String, -2, "Name", true, false, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);

        _columnsCreator.addTextColumn("PhoneNo", ColumnContactPhoneNoName, 3,
                FieldType.String, -2, "Name", true, false, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);

        _columnsCreator.addTextColumn("CellPhoneNo", ColumnContactCellPhoneNoName, 3,
                FieldType.String, -2, "Name", true, true, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);

        _columnsCreator.addTextColumn("Email", ColumnContactEmailName, 4,
                FieldType.String, -2, "Name", true, true, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);

        // Uses the literal "Uwagi: " as the header, not the translated ColumnRemarksName that the
        // delivery address list uses.
        _columnsCreator.addTextColumn("Remarks", "Uwagi: ", 5,
                FieldType.String, -2, "Name", true, true, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);

        // IsDefault is a Bool field shown as ColumnType.CheckBox, with no reference key. It shares
        // 4 as its third argument with Email.
        _columnsCreator.addTextColumn("IsDefault", ColumnContactIsDefaultName, 4,
                FieldType.Bool, -2, null, false, false, null, null, null, true, true, null, ColumnType.CheckBox);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Delivery address list: the name first, then firm name, phone, full name, remarks and the
     * default marker, each hidden when empty.
     */
    private ColumnsData getDeliveryAddressListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnContactNameName, 1,
                FieldType.String, -1, null, false, false, null,9.8f, 1, false);

        // The "Nazwa Firmy:" and "Telefon:" headers are literals, not class constants.
        _columnsCreator.addTextColumn("FirmName", "Nazwa Firmy:", 2,
                FieldType.String, -2, "Name", true, true, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);

        _columnsCreator.addTextColumn("PhoneNo", "Telefon:", 3,
                FieldType.String, -2, "Name", true, true, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);
        _columnsCreator.addTextColumn("FullName", ColumnContactFullNameName, 4,
                FieldType.String, -2, "Name", false, true, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);
        _columnsCreator.addTextColumn("Remarks", ColumnRemarksName, 5,
                FieldType.String, -2, "Name", false, true, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);
        // Here IsDefault is a String field shown as ColumnType.Text and hidden when empty. The
        // contact and bank account lists use a Bool CheckBox for the same key and header.
        _columnsCreator.addTextColumn("IsDefault", ColumnContactIsDefaultName, 6,
                FieldType.String, -2, "Name", false, true, null, null, null, false ,true, null ,ColumnType.Text )
                .setHiddenIfEmpty(true);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Bank account list. The detail columns pass "BankName" as their reference, and IsDefault is a
     * Bool CheckBox column with no reference, as in the contact list.
     */
    private ColumnsData getCustomerBankAccountListColumnsData()
    {
        _columnsCreator.addTextColumn("BankName", ColumnAccountBankName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false);

        _columnsCreator.addTextColumn("AccountNumber", ColumnAccountNumberName, 2,
                FieldType.String, -2, "BankName", true, false, null, null, null, false ,true, null, ColumnType.Text );

        _columnsCreator.addTextColumn("Description", ColumnAccountDescriptionName, 3,
                FieldType.String, -2, "BankName", true, false, null, null, null, false ,true, null ,ColumnType.Text );

        _columnsCreator.addTextColumn("IsDefault", ColumnContactIsDefaultName, 4,
                FieldType.Bool, -2, null, false, false, null, null, null, true, true, null, ColumnType.CheckBox);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Stock list keyed by WarehouseName. Each Decimal amount, Available and then LocalStock, is
     * followed by a UnitName column with the same third argument (2, then 3).
     */
    private ColumnsData getProductStockListColumnsData()
    {
        _columnsCreator.addTextColumn("WarehouseName", ColumnWarehouseName, 1,
                FieldType.String, -1, null, false, false, null,9.8f, 1, false);

        _columnsCreator.addTextColumn("Available", ColumnAvailableName, 2,
                FieldType.Decimal, -2, "WarehouseName", true, false, null, 8.6f, null, false, false,  "UA");

        _columnsCreator.addTextColumn("UnitName", ColumnUnitName, 2,
                FieldType.String, -2, "WarehouseName", false, false, null, 8.6f, null, false, false, null);

        _columnsCreator.addTextColumn("LocalStock", ColumnStockName, 3,
                FieldType.Decimal,-2, "WarehouseName", true, false, null, 8.6f, null, false, false,  "UA");

        // The same "UnitName" key is added a second time with 3 as its third argument, so the unit
        // appears next to both amounts.
        _columnsCreator.addTextColumn("UnitName", ColumnUnitName, 3,
                FieldType.String, -2, "WarehouseName", false, false, null, 8.6f, null, false, false, null);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Price list: PriceName first, then three Decimal columns on 2 and a description on 3.
     */
    private ColumnsData getProductPriceListColumnsData()
    {
        _columnsCreator.addTextColumn("PriceName", ColumnProductPriceName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null);

        TextColumn netPriceColumn =  _columnsCreator.addTextColumn("NetPrice", ColumnProductPriceNetPriceName, 2,
                FieldType.Decimal, -2, "PriceName", true, false, null, 8f, null, false, false, "C" );
        // Net price is made user-sortable, and its value colour is mapped to the "Color" field.
        netPriceColumn.setCanUserSort(true);
        netPriceColumn.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

        TextColumn grossPriceColumn = _columnsCreator.addTextColumn("GrossPrice", ColumnProductPriceGrossPriceName, 2,
                FieldType.Decimal, -2, "PriceName", true, true, null, 8f, null, false, false, "C" );
        // Gross price gets the same sorting and value colour mapping as net price.
        grossPriceColumn.setCanUserSort(true);
        grossPriceColumn.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

        // The discount column uses format "P" rather than "C". It is sortable but gets no colour
        // mapping.
        TextColumn discountColumn = _columnsCreator.addTextColumn("Discount", ColumnProductPriceDiscountName, 2,
                FieldType.Decimal, -2, "PriceName", true, true, null, 8f, null, false, false, "P" );
        discountColumn.setCanUserSort(true);

        _columnsCreator.addTextColumn("Description", ColumnProductPriceDescName, 3,
                FieldType.String, -2, "PriceName", true, false, null, 8f, null, false ,true, null);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Unit list for products: UnitName first, then ConversionRate as a Decimal with format "C",
     * then DivisibleText as ColumnType.Text.
     */
    private ColumnsData getProductUnitListColumnsData()
    {
        _columnsCreator.addTextColumn("UnitName", ColumnProductUnitName, 1,
                FieldType.String, -1, null, false, false, null,9.8f, 1, false);

        _columnsCreator.addTextColumn("ConversionRate", ColumnProductUnitConversionRateName, 2,
                FieldType.Decimal, -1, "UnitName", true, false, null, 8f, null, false, false, "C" );

        _columnsCreator.addTextColumn("DivisibleText", ColumnProductUnitDivisibleName, 3,
                FieldType.String, -2, "UnitName", true, false, null, null, null, false ,true, null ,ColumnType.Text );

        return _columnsCreator.getColumnsData();
    }

    /**
     * The first column is the message date, a Datetime with format "DS" and ColumnType.Date. The
     * short text refers back to "MessageDate" rather than to a "Name" key.
     */
    private ColumnsData getUserMessageListColumnsData()
    {
        _columnsCreator.addTextColumn("MessageDate", ColumnMessageDateName, 1,
                FieldType.Datetime, -1, null, true, false, null,9.8f, 1, false, true, "DS", ColumnType.Date);

        _columnsCreator.addTextColumn("MessageShort", ColumnMessageShortName, 2,
                FieldType.String, -1, "MessageDate", false, false, null, 8f, null, false ,true, null);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Builds the editable document detail list. It adds the name, hidden-style index columns, the
     * editable quantity, the icon and category, warehouse, unit, prices, stock, four three-state
     * check columns and a CanModify flag, all referring back to "Name".
     */
    private ColumnsData getDocumentDetailListColumnsData()
    {
        // A local copy of the static RightPadding, used both in setRightPadding and in the
        // RightColumnPadding attribute of the quantity column.
        final int rightPaddingPos = RightPadding;

        _columnsCreator.addTextColumn("Name", ColumnProductNameName, 1,
                FieldType.String,-1, null, false, false, null,9.8f, 1, false);

        // CatalogIndex and TradeIndex pass true as the boolean before the optional arguments. Each
        // is then made filterable but not sortable by the user.
        TextColumn catalogIndexColumn = _columnsCreator.addTextColumn("CatalogIndex", ColumnDetailCatalogIndexName, 5,
                FieldType.String, -2, "Name", true, false, null, 8f,  null, true ,true, null);
        catalogIndexColumn.setCanUserSort(false);
        catalogIndexColumn.setCanUserFilter(true);

        TextColumn tradeIndexColumn = _columnsCreator.addTextColumn("TradeIndex", ColumnDetailTradeIndexName, 5,
                FieldType.String, -2, "Name", true, false, null, 8f,  null, true ,true, null);
        tradeIndexColumn.setCanUserSort(false);
        tradeIndexColumn.setCanUserFilter(true);

        // UserQuantity passes 72 where the other columns pass -1 or -2. It is the only column in
        // this file made editable and not read-only.
        TextColumn userQuantityColumn = _columnsCreator.addTextColumn("UserQuantity", ColumnDetailQuantity, 1,
                FieldType.String, 72 , "Name", false, false, null, null,  null, false, false, null );
        userQuantityColumn.setIsEditable(true);
        userQuantityColumn.setIsReadOnly(false);
        userQuantityColumn.setCanUserSort(true);
        // The padding is set twice: once through setRightPadding and once as a RightColumnPadding
        // attribute, both with rightPaddingPos. The alignment is the RIGHT gravity 8388613 given
        // as a string.
        userQuantityColumn.setRightPadding(rightPaddingPos);
        ColumnAttributes userQuantityColumnAttributes = userQuantityColumn.getColumnAttributes();
        userQuantityColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(8388613))); //RIGHT
        userQuantityColumnAttributes.add(new ColumnAttribute(ColumnAttributeType.RightColumnPadding.getValue(), Integer.toString(rightPaddingPos)));

        // The icon gets a left padding of 3 through setLeftPadding. The customer list's icon gets
        // its padding through attributes instead.
        _columnsCreator.addImageColumn("ProductTypeIcon", ColumnProductTypeIconName, 2,
                FieldType.Int, -2, "Name", false, false, false, 8388611 /* LEFT */, 48).setLeftPadding(3);

        // As in the warehouse list, the flat category column appears only when
        // MultiLevelProductCategories reads false.
        if (!ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false))
        {
            _columnsCreator.addTextColumn("ProductCategoryName", ColumnCategoryName, 2,
                FieldType.String, -1, "Name", false, false, null, 8.6f, 1, true ,true, null, ColumnType.ChooseFromTheList);
        }

        _columnsCreator.addTextColumn("WarehouseName", ColumnWarehouseName, 2,
                FieldType.String, -1, "Name", false, false, null,  8.6f, 1, false, true, null ,ColumnType.ChooseFromTheList );

        _columnsCreator.addTextColumn("UnitName", ColumnUnitName, 2,
                FieldType.String, -2, "Name", false, false, null, 8.6f, null, false, false, null );

        // NetPrice and GrossPrice are Decimal columns with format "C"; they pass 3 and 4 as the
        // third argument.
        _columnsCreator.addTextColumn("NetPrice", ColumnDetailNetPriceName, 3,
                FieldType.Decimal, -2, "Name", true, false, null, 8f,  null, false, false, "C" );

        _columnsCreator.addTextColumn("GrossPrice", ColumnDetailGrossPriceName, 4,
                FieldType.Decimal, -1, "Name", true, false, null,8f,  null, false, false, "C" );

        // StockAvailable here is headed by ColumnAvailableName and cannot be sorted by the user.
        TextColumn availableStockColumn = _columnsCreator.addTextColumn("StockAvailable", ColumnAvailableName , 4,
                FieldType.String, -2, "Name", false, false, null, 8.6f, null, false, false, null );

        availableStockColumn.setCanUserSort(false);

        // Each of the four check columns is three-state and shows "0" as its empty value text.
        // InStock and ActivePromotion pass -1 where SelectedPosition and Flag pass -2.
        CheckColumn inStockColumn = _columnsCreator.addCheckColumn("InStock", ColumnDetailInStockName, 5,
                FieldType.Bool, -1, "Name", true, false, null, null, null, true, true, null);
        inStockColumn.setEmptyValueText("0");
        inStockColumn.setIsThreeState(true);

        CheckColumn productActivePromotionColumn = _columnsCreator.addCheckColumn("ActivePromotion", ColumnDetailActivePromotionName, 5,
                FieldType.Bool, -1, "Name", true, false, null, null, null, true, true, null);
        productActivePromotionColumn.setEmptyValueText("0");
        productActivePromotionColumn.setIsThreeState(true);

        CheckColumn selectedPositionColumn = _columnsCreator.addCheckColumn("SelectedPosition", ColumnDetailSelectedPositionsName, 5,
        	FieldType.Bool, -2, "Name", true, false, null, null, null, true, true, null );
        selectedPositionColumn.setEmptyValueText("0");
        selectedPositionColumn.setIsThreeState(true);

        CheckColumn flagColumn = _columnsCreator.addCheckColumn("Flag",ColumnDetailFlagName,5,
        	FieldType.Bool, -2, "Name", true, false, null, null, null, true, true, null );
        flagColumn.setEmptyValueText("0");
        flagColumn.setIsThreeState(true);

        // CanModify has an empty header and is a Bool field that takes no further setup here.
        _columnsCreator.addTextColumn("CanModify", "", 5,
                FieldType.Bool, -2, "Name", false, false, null, null, null, true, false, null);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Builds the read-only summary of document lines. A true withoutPriceColumns drops WorthNet,
     * WorthGross and Discount. For example, DataDocumentDetailListWithNoPrices passes true, so
     * those three never appear, whatever the discount parameter says.
     */
    private ColumnsData getDocumentSummaryDetailListColumnsData(boolean withoutPriceColumns)
    {
    	// A local false used for the boolean after the reference key in every column of this
    	// layout.
    	final boolean disabled = false;
        // The gravity values the file elsewhere marks RIGHT and BOTTOM, named once here and
        // converted to strings for the attributes.
        final int RIGHT = 8388613;
        final int BOTTOM = 80;

        // FullName uses the literal header "Nazwa cała" and 8.8f as its size value.
        ColumnAttributes fullNameAttributes = _columnsCreator.addTextColumn("FullName", "Nazwa cała", 1,
                FieldType.String, -1, null, false, disabled, null, 8.8f, 1, false).getColumnAttributes();

        // The MaxTextLength attribute for FullName comes from the ProductNameLength parameter,
        // with 80 given as the second argument to getInteger.
        int maxShosenLength = ParameterManager.getInteger(ParameterType.ProductNameLength, 80);
        fullNameAttributes.add(new ColumnAttribute(ColumnAttributeType.MaxTextLength.getValue(),
                String.valueOf(maxShosenLength)));

        // FullName is given a LineCount of "2".
        fullNameAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));

        if(!withoutPriceColumns)
        {
            TextColumn worthNetColumn = _columnsCreator.addTextColumn("WorthNet", ColumnWorthNetName, 1,
                  FieldType.String, -2, "FullName", true, disabled, null, 8.6f, 1, false, false, null);

            // WorthNet gets setHeight(-1) and right and bottom gravity attributes; this is the
            // only call to setHeight in this builder.
            worthNetColumn.setHeight(-1);

            ColumnAttributes worthNetAttributes = worthNetColumn.getColumnAttributes();
              worthNetAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(RIGHT)));
              worthNetAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(BOTTOM)));
          }

        _columnsCreator.addImageColumn("ProductTypeIcon", ColumnProductTypeIconName, 2,
             FieldType.Int, -2, "FullName", false, disabled, false, 8388611 /* LEFT */, 48).setLeftPadding(3);

        // The quantity is headed by ColumnAvailableName and passes null for the size and following
        // Integer arguments.
        _columnsCreator.addTextColumn("UserQuantity", ColumnAvailableName, 2,
             FieldType.String, -2, "FullName", false, disabled, null, null, null, false, false, null);

        _columnsCreator.addTextColumn("UnitName", ColumnUnitName, 2,
             FieldType.String, -1, "FullName", false, disabled, null, 8.6f, null, false, false, null);

        if(!withoutPriceColumns)
        {
            // WorthGross is added only with prices, aligned right by a HorizontalGravity
            // attribute.
            _columnsCreator.addTextColumn("WorthGross", ColumnWorthGrossName, 2,
                FieldType.String, -2, "FullName", true, disabled, null, 8.6f, 1, false, false, null)
                .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(RIGHT)));
        }

        _columnsCreator.addTextColumn("TradeIndex", ColumnDetailTradeIndexName, 3,
         FieldType.String, -1, "FullName", true, disabled, null, 8.6f, null, false, false, null);

        // Discount needs both the ShowDiscountViewOnDocumentDetail parameter set to true (false is
        // given as the second argument) and the price columns enabled.
        if(ParameterManager.getBoolean(ParameterType.ShowDiscountViewOnDocumentDetail, false) && !withoutPriceColumns)
        {
         _columnsCreator.addTextColumn("Discount", ColumnDiscountName, 3,
             FieldType.String, -2, "FullName", true, disabled, null, 8.6f, 1, false, false, null)
             .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(RIGHT)));
        }

        _columnsCreator.addTextColumn("CatalogIndex", ColumnDetailCatalogIndexName, 4,
             FieldType.String, -1, "FullName", true, disabled, null, 8.6f, null, false, false, null);

        // Remarks is hidden when empty and gets a LineCount of "2", like FullName.
        TextColumn remarksColumn = _columnsCreator.addTextColumn("Remarks", ColumnDetailRemarksName, 5,
             FieldType.String, -1, "FullName", true, disabled, null, 8.6f, null, false, false, null);

        remarksColumn.setHiddenIfEmpty(true);
        remarksColumn.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));

        // AttributeValue passes an explicit colour integer and is hidden when empty.
        _columnsCreator.addTextColumn("AttributeValue", ColumnDetailAttributeValue, 6,
                 FieldType.String, -1,"FullName" , false, disabled, -16777216, 8.6f, null, false, false, null)
                 .setHiddenIfEmpty(true);

        return _columnsCreator.getColumnsData();
    }

    /**
     * A reduced summary for the REM type: FullName with a line count of 2, then the quantity, unit
     * and catalog index. There are no icon, price, discount, remarks or attribute columns.
     */
    private ColumnsData getDocumentSummaryDetailListREMColumnsData()
    {
        final boolean disabled = false;
    	
        // Unlike the full summary, FullName here uses ColumnProductNameName as its header and gets
        // no MaxTextLength attribute.
        ColumnAttributes fullNameAttributes = _columnsCreator.addTextColumn("FullName", ColumnProductNameName, 1,
                FieldType.String, -1, null, false, disabled, null, 8.8f, 1, false).getColumnAttributes();

        fullNameAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));

        _columnsCreator.addTextColumn("UserQuantity", ColumnAvailableName, 2,
             FieldType.String, -2, "FullName", false, disabled, null, null, null, false, false, null);

        _columnsCreator.addTextColumn("UnitName", ColumnUnitName, 2,
             FieldType.String, -1, "FullName", false, disabled, null, 8.6f, null, false, false, null);

        _columnsCreator.addTextColumn("CatalogIndex", ColumnDetailCatalogIndexName, 3,
             FieldType.String, -1, "FullName", true, disabled, null, 8.6f, null, false, false, null);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Financial document summary: a title, a currency symbol and an amount. Every column gets a
     * Weight of "1.0" and both header and value colour mapped to "Color".
     */
    private ColumnsData getFinancialDocSummaryDetailListColumnsData()
    {
    	final boolean disabled = false;

        // The title takes 1 as its third argument, has no reference key and gets a LineCount of
        // "2".
        final ColumnAttributes headerAttributes =  _columnsCreator.addTextColumn("Title", ColumnFindDocTitleName, 1,
                FieldType.String, -1, null, false, disabled, null, 8.8f, 1, false)
                .getColumnAttributes();

        headerAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
        headerAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        headerAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
        headerAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));

        // CurrencySymbol also takes 1 as its third argument, passes true after the null reference,
        // and is aligned right and to the bottom by attributes.
        final ColumnAttributes sameValueAttributes = _columnsCreator.addTextColumn("CurrencySymbol", ColumnFindDocCurrencySymbol, 1,
                FieldType.String, -1, null, true, disabled, null, 8.6f, 1, false)
                .getColumnAttributes();

        sameValueAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
        sameValueAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(8388613) /*RIGHT*/));
        sameValueAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(80) /*BOTTOM*/));
        sameValueAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        sameValueAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

        // AmountInformation refers back to "CurrencySymbol", not to the first column. It uses the
        // literal header "Kwota", is aligned right and has its header text style set to
        // Typeface.NORMAL.
        final ColumnAttributes sameValue2Attributes = _columnsCreator.addTextColumn("AmountInformation", "Kwota", 2,
                FieldType.String, -1, "CurrencySymbol", false, disabled, null, 8.6f, 1, false )
                .getColumnAttributes();

        sameValue2Attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(8388613) /*RIGHT*/));
        sameValue2Attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextStyle.getValue(), Integer.toString(Typeface.NORMAL)));
        sameValue2Attributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
        sameValue2Attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        sameValue2Attributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

        return _columnsCreator.getColumnsData();
    }

    /**
     * Bill list: the number and issue date both take 1 as their third argument, followed by the
     * payment date, overdue days, gross value, amount left to pay and a three-state paid check.
     */
    private ColumnsData getBillsListColumnsData()
    {
        _columnsCreator.addTextColumn("Number", ColumnBillNumberName, 1,
                FieldType.String, -1, null, false, false, null,9.8f, 1, false, true, null, ColumnType.Text);

        // The issue date is a Datetime column shown as ColumnType.Date with 9f as its size,
        // aligned right by a gravity attribute.
        _columnsCreator.addTextColumn("IssueDate", ColumnBillIssueDateName, 1,
                FieldType.Datetime, -2, "Number", false, false, null, 9f, null, false, true, null, ColumnType.Date)
                .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(8388613))); //RIGHT

        _columnsCreator.addTextColumn("PaymentDate", ColumnBillPaymentDateName, 2,
                FieldType.String, -1, "Number", true, false, null, 8f, null, false, true, null, ColumnType.Date);

        _columnsCreator.addTextColumn("Overdue", ColumnBillOverdueName, 3 ,
             FieldType.String, -1, "Number", true, true, null, null, 1, false, true, null, ColumnType.Text );

        // WorthGross and WorthToPay are Decimal columns with format "C".
        _columnsCreator.addTextColumn("WorthGross", ColumnBillWorthGrossName, 4,
             FieldType.Decimal, -1, "Number", true, true, null, 8f, null, false, false, "C" );

        _columnsCreator.addTextColumn("WorthToPay", ColumnBillWorthToPayName, 5,
             FieldType.Decimal ,-1, "Number", true, false, null, 8f, null, false, false, "C" );

        // Paid is three-state with "0" as its empty value text, like the check columns of the
        // document detail list.
        CheckColumn billPaid = _columnsCreator.addCheckColumn("Paid", ColumnBillPaidName, 5,
             FieldType.Bool, -2, "Number", true, false, null, null, null, true, true, null );
        billPaid.setEmptyValueText("0");
        billPaid.setIsThreeState(true);

        return _columnsCreator.getColumnsData();
    }

    /**
     * Document error list: PositionName first, then the error name and the remarks, both passing 0
     * as the Integer argument.
     */
    private ColumnsData getDocumentErrorListColumnsData()
    {
        _columnsCreator.addTextColumn("PositionName", ColumnDocumentErrorTitle, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text);

        _columnsCreator.addTextColumn("Name", ColumnDocumentErrorName, 2,
                FieldType.String, -2,"PositionName", true, false, null, 8f, 0, false, true, null, ColumnType.Text);

        _columnsCreator.addTextColumn("Description", ColumnDocumentErrorDescription, 3,
                FieldType.String, -2, "PositionName", true, true, null, null, 0, false, true, null, ColumnType.Text);

        return _columnsCreator.getColumnsData();
    }
    
    /**
     * Order producer list: the order number, then the order date on 1 as well, as a Datetime shown
     * with ColumnType.Date and aligned right.
     */
    private ColumnsData getOrderProducerListColumnsData()
    {
        _columnsCreator.addTextColumn("NumOrderProd", ColumnOrderProducerNumOrderProd, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text);

        _columnsCreator.addTextColumn("OrderDate", ColumnOrderProducerOrderDate, 1,
                FieldType.Datetime, -2, "NumOrderProd", false, false, null, 9f, 1, false, true, null, ColumnType.Date)
                .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(8388613))); //RIGHT

        return _columnsCreator.getColumnsData();
    }

    /**
     * Report list: the name, a status with colour mappings, the two dates aligned right, and a
     * StatusType Int column with an empty header.
     */
    private ColumnsData getReportListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnReportListName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text);

        // Status is ColumnType.ChooseFromTheList, and both its header and value colours come from
        // the "Color" field.
        ColumnAttributes attributes = _columnsCreator.addTextColumn("Status", ColumnReportListStatus, 2,
                FieldType.String, -1, "Name", false, false, null, 8f, 1, false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes();
        
        attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
        			
        // DateFrom and DateTo use format "DS" and ColumnType.Date. They pass 9f and 8.6f as their
        // size values.
        _columnsCreator.addTextColumn("DateFrom", ColumnReportListDateFrom, 1,
                FieldType.Datetime, -2, "Name", true, false, null, 9f, 0, false, true, "DS", ColumnType.Date)
        		.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(8388613))); //RIGHT
        
        _columnsCreator.addTextColumn("DateTo", ColumnReportListDateTo, 2,
                FieldType.Datetime, -2, "Name", true, false, null, 8.6f, 0, false, true, "DS", ColumnType.Date)
        		.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(8388613))); //RIGHT
        
        // StatusType passes an empty header, 3 as the Integer argument, true for the flag before
        // the optional ones, and null as the ColumnType.
        _columnsCreator.addTextColumn("StatusType", "", 2,
                FieldType.Int, -1, "Name", false, false, null, 8.6f, 3, true, false, null, null);

        return _columnsCreator.getColumnsData();
    }

	/**
	 * Target list: a progress column first, then the name, a value string with colour mapping, a
	 * percentage, and the two dates. The last date turns on the separator.
	 */
	private ColumnsData getTargetListColumnsData() 
	{
		// The progress column is keyed "CurrentTimeInPercentNormal", headed "p", a Datetime field
		// with format "DS", and built through addProgressColumn.
		ColumnAttributes progressAttributes = _columnsCreator.addProgressColumn("CurrentTimeInPercentNormal", "p", 1,
                FieldType.Datetime, -2, null, false, false, null, 8.2f, 0, false, false, "DS")
                .getColumnAttributes();
        // The progress column gets a top padding of "25", a bottom padding of "250" and a
        // MinLineCount of "250".
        progressAttributes.add(new ColumnAttribute(ColumnAttributeType.TopColumnPadding.getValue(),"25"));
        progressAttributes.add(new ColumnAttribute(ColumnAttributeType.BottomColumnPadding.getValue(),"250"));
        progressAttributes.add(new ColumnAttribute(ColumnAttributeType.MinLineCount.getValue(),"250"));
		
        // Name gets a bottom padding of "25" and a LineCount of "2".
        ColumnAttributes nameAttributes = _columnsCreator.addTextColumn("Name", ColumnTargetListName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text)
        		.getColumnAttributes();
        nameAttributes.add(new ColumnAttribute(ColumnAttributeType.BottomColumnPadding.getValue(), "25"));
        nameAttributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "2"));
        
        // The combined target and current value string has a Weight of "1.0", and both header and
        // value colour come from the "Color" field.
        ColumnAttributes attributes = _columnsCreator.addTextColumn("TargetValueAndCurrentValueString", ColumnTargetListDescription, 2,
                FieldType.String, -1, "Name", false, false, null, 9f, 1, false)
        		.getColumnAttributes();
        
        attributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
        attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));
        
        // The completion percentage is a Decimal with format "P".
        _columnsCreator.addTextColumn("CurrentValueInPercent", ColumnTargetListCurrentValueInPercent, 3,
                FieldType.Decimal, -2, "Name", true, false, null, 8f, null, false, false, "P");
        
        // The dates use the literal headers "Od: " and "Do: ". Only DateTo, the last column added,
        // calls setShowSeparator(true).
        _columnsCreator.addTextColumn("DateFrom", "Od: ", 4,
                FieldType.Datetime, -2, "Name", true, false, null, 8.2f, 0, false, true, "DS", ColumnType.Date);
        
        _columnsCreator.addTextColumn("DateTo", "Do: ", 4,
                FieldType.Datetime, -2, "Name", true, false, null, 8.2f, 0, false, false, "DS", ColumnType.Date)
        		.setShowSeparator(true);
        
        return _columnsCreator.getColumnsData();
	}    

	/**
	 * Survey list: the name, a status with colour mappings, and three date columns. Each date
	 * column passes Boolean.TRUE as an extra final argument.
	 */
	private ColumnsData getSurveyListColumnsData()
    {
        _columnsCreator.addTextColumn("Name", ColumnSurveyListName, 1,
                FieldType.String, -1, null, false, false, null, 9.8f, 1, false, true, null, ColumnType.Text);

        ColumnAttributes attributes = _columnsCreator.addTextColumn("Status", ColumnSurveyListStatus, 2,
                FieldType.String, -1, "Name", false, false, null, 8f, 1, false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes();
        
        attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

        // ValidFrom and ValidTo use format "DS" and are aligned right through the RIGHT gravity
        // 8388613.
        _columnsCreator.addTextColumn("ValidFrom", ColumnSurveyListValidFrom, 1,
                FieldType.Datetime, -2, "Name", true, false, null, 8.6f, 0, false, true, "DS", ColumnType.Date, Boolean.TRUE).getColumnAttributes()
        		.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
        				Integer.toString(8388613) /*RIGHT*/));

        _columnsCreator.addTextColumn("ValidTo", ColumnSurveyListValidTo, 2,
                FieldType.Datetime, -2, "Name", true, false, null, 8.6f, 0, false, true, "DS", ColumnType.Date, Boolean.TRUE).getColumnAttributes()
        		.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
						Integer.toString(8388613) /*RIGHT*/));

        // SurveyDate uses format "DT" and is hidden when empty through a HideIfEmpty attribute set
        // to "1", not through setHiddenIfEmpty.
        _columnsCreator.addTextColumn("SurveyDate", ColumnSurveyListSurveyDate, 3,
                FieldType.Datetime, -2, "Name", true, false, null, 8.6f, 0, false, false, "DT", ColumnType.Date, Boolean.TRUE).getColumnAttributes()
        		.add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));

        return _columnsCreator.getColumnsData();
    }
}
