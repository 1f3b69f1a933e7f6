/*
 * Builds a property-card table for one product in a warehouse context, made of general properties,
 * simple attribute values and one group per barcode. getData takes the first ProductWarehouse from
 * the request and requires both it and its Product through Validate.notNull. It then resolves
 * category and unit names through the cached dictionary. Trade-related rows are added only for the
 * MobileTrader and MobileStorekeeper variants. Attributes found for the product's unique id become
 * rows that may open a URL when tapped. Barcodes, stored as one semicolon-separated string, are
 * each looked up with BarcodeRepository and UnitRepository to add unit, default quantity and
 * description rows.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.util.List;
import java.util.Objects;

import pl.asscecobs.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;
import pl.zallatia.android.wapromobile.utils.UrlHelper;
import pl.zallatia.android.wapromobile.utils.Validate;

public class ProductWarehouseCardInfoListRepository extends BaseListDbDataRepository {


    public ProductWarehouseCardInfoListRepository(RepositoryIdentity repositoryIdentity) {
        setIdentity(repositoryIdentity);
    }

    /**
     * Delegates with null sort and filter managers; the full overload does not read them anyway.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification,
                         SortManager sortManager, FilterManager filterManager) throws Exception {

        ProductWarehouse productWarehouse = (ProductWarehouse) entityData.getFirstElement(new Entity(EntityType.ProductWarehouse.getValue()));
        // The check fails with the translated message when the request holds no ProductWarehouse;
        // the Product check below reuses the same translation key with its own default text.
        Validate.notNull(productWarehouse, Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji ProductWarehouse w żądanych danych", ContextType.Error));

        Product product = productWarehouse.getProduct();
        Validate.notNull(product, Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Product w żądanych danych", ContextType.Error));

        final ApplicationVariant applicationVariant = Variant.getVariant();
        // Only these two variants show the trade index, stock change, discounting, purchase and
        // sale units, and both VAT rows.
        final boolean isTradeVariant = applicationVariant == ApplicationVariant.MobileTrader || applicationVariant == ApplicationVariant.MobileStorekeeper;

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        // Boolean flags are shown as the text "Tak" or "Nie".
        String stockChange = product.isStockChange() ? "Tak" : "Nie";

        String isDiscount = product.isDiscountable() ? "Tak" : "Nie";

        String vatSale = product.getTaxSale();

        String vatPurchase = product.getTaxPurchase();

        // kategoria
        String categoryName = null;
        // Each dictionary name stays null if its id is null or the cached dictionary has no
        // element for it, and the matching row is then created with a null value.
        if (product.getCategoryId() != null) {
            ProductCategory productCategory = (ProductCategory) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.ProductCategory, product.getCategoryId());
            if (null != productCategory)
                categoryName = productCategory.getName();
        }

        // jednostka magazynowa
        String unitName = null;
        // The storage unit comes from the warehouse record's unit id, while the purchase and sale
        // units below use their own ids on the same record.
        if (productWarehouse.getUnitId() != null) {
            MeasureUnit measureUnit = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, productWarehouse.getUnitId());
            if (null != measureUnit)
                unitName = measureUnit.getName();
        }

        // jednostka zakupu
        String purchaseUnitName = null;
        if (productWarehouse.getPurchaseUnitId() != null) {
            MeasureUnit measureUnit = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, productWarehouse.getPurchaseUnitId());
            if (null != measureUnit)
                purchaseUnitName = measureUnit.getName();
        }

        // jednostka sprzedazy
        String saleUnitName = null;
        if (productWarehouse.getSaleUnitId() != null) {
            MeasureUnit measureUnit = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, productWarehouse.getSaleUnitId());
            if (null != measureUnit)
                saleUnitName = measureUnit.getName();
        }

        // Full name, producer index, CN code, country and producer get a row only when they are
        // non-null and non-empty; the other fields always get a row, even when null.
        if (product.getFullName() != null && !Objects.equals(product.getFullName(), ""))
            createRow(dataTable, "Nazwa cała", product.getFullName(), 1, "Właściwości");

        createRow(dataTable, "Nazwa oryginalna", product.getOriginalName(), 1, "Właściwości");

        createRow(dataTable, "Kategoria", categoryName, 1, "Właściwości");

        createRow(dataTable, "Indeks katalogowy", product.getCatalogIndex(), 1, "Właściwości");

        if (isTradeVariant)
            createRow(dataTable, "Indeks handlowy", product.getTradeIndex(), 1, "Właściwości");

        if (product.getIndexProducer() != null && !Objects.equals(product.getIndexProducer(), ""))
            createRow(dataTable, "Indeks producenta", product.getIndexProducer(), 1, "Właściwości");

        createRow(dataTable, "PKWiU", product.getPKWIU(), 1, "Właściwości");

        createRow(dataTable, "SWWKU", product.getSWWKU(), 1, "Właściwości");

        if (product.getCN_Code() != null && !Objects.equals(product.getCN_Code(), ""))
            createRow(dataTable, "Kod CN", product.getCN_Code(), 1, "Właściwości");

        createRow(dataTable, "Lokalizacja", product.getLocalisation(), 1, "Właściwości");

        if (isTradeVariant) {

            createRow(dataTable, "Zm. stany magazynowe", stockChange, 1, "Właściwości");

            createRow(dataTable, "Rabatowanie", isDiscount, 1, "Właściwości");
        }


        createRow(dataTable, "Jednostka magazynowa", unitName, 1, "Właściwości");

        if (isTradeVariant) {

            createRow(dataTable, "Jednostka zakupu", purchaseUnitName, 1, "Właściwości");

            createRow(dataTable, "Jednostka sprzedaży", saleUnitName, 1, "Właściwości");

            createRow(dataTable, "VAT sprzedaż", vatSale, 1, "Właściwości");

            createRow(dataTable, "VAT zakup", vatPurchase, 1, "Właściwości");
        }

        if (product.getCountry() != null && !Objects.equals(product.getCountry(), ""))
            createRow(dataTable, "Kraj", product.getCountry(), 1, "Właściwości");

        if (product.getProducer() != null && !Objects.equals(product.getProducer(), ""))
            createRow(dataTable, "Producent", product.getProducer(), 1, "Właściwości");


        // Scoped to product-card attributes. If getSimpleAttributes returns null, or the product
        // has no unique id, no attribute rows are added.
        AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.Product);

        List<Attribute> attributes = attributeBL.getSimpleAttributes();

        if (attributes != null && productWarehouse.getProductUniqueId() != null) {

            UrlHelper urlHelper = new UrlHelper();

            for (Attribute attribute : attributes) {

                StringBuffer value = new StringBuffer();

                // getAttributeValue fills value and returns false when there is nothing to show,
                // which skips the row.
                if (attributeBL.getAttributeValue(attribute, productWarehouse.getProductUniqueId(), value)) {

                    StringBuffer url = new StringBuffer();

                    // The click action is chosen as follows: Hyperlink-typed attributes open the
                    // trimmed value without a check, other values open only if IsUrl recognises
                    // them and writes the address into url, and everything else gets NoAction with
                    // an empty url.
                    AttributeListClickAction operation = AttributeListClickAction.NoAction;
                    //jezeli typ atrybutu jest hiperlinkiem
                    if (attribute.getAttributeTypeId() == AttributeType.Hyperlink.getValue()) {
                        operation = AttributeListClickAction.ShowUrlWithoutCheck;
                        url.append(value.toString().trim());
                    }
                    //sprawdzenie czy wartosc atrybutu jest URLem
                    else if (urlHelper.IsUrl(value.toString(), url)) {
                        operation = AttributeListClickAction.ShowUrl;
                    }

                    // Attribute rows share group 1 with the properties and pass the click action
                    // and url through the longer createRow overload.
                    createRow(dataTable, attribute.getName(), value.toString(), 1, "Właściwości", -1, operation, url.toString());
                }
            }
        }

        // Both repositories are built with a null identity and are used only for find lookups.
        BarcodeRepository barcodeRepository = new BarcodeRepository(null);

        UnitRepository unitRepository = new UnitRepository(null);

        Integer productId = product.getProductId();

        String barcodes = product.getBarCode();
        // A null or empty barcode string adds no groups. split drops trailing empty parts, so
        // "A;B;" yields two barcode groups.
        if (barcodes != null && barcodes.length() > 0) {

            String[] barcodesList = barcodes.split(";");

            int i = 1;

            for (String barcode : barcodesList) {

                // Each barcode record is looked up by its code together with the product id.
                EntityIdentity barCodeIdentity = new EntityIdentity("Barcode", barcode);
                barCodeIdentity.addValue("ProductId", productId);
                Barcode barCodeObject = (Barcode) barcodeRepository.find(barCodeIdentity);

                String caption = "Kod kreskowy " + i;
                // i is incremented before the rows are created, so the caption number and group id
                // differ: the first barcode is captioned "Kod kreskowy 1" but uses group id 2,
                // which keeps it apart from the property group 1.
                i++;

                // The code row is added even when no Barcode record is found; the detail rows
                // below need that record.
                createRow(dataTable, "Kod kreskowy", barcode, i, caption);

                if (barCodeObject != null) {

                    Unit unit = (Unit) unitRepository.find(new EntityIdentity("UnitId", barCodeObject.getUnitId()));

                    // A unit id of 0 is shown as "domyślna". Other ids show the unit's name only
                    // when UnitRepository finds it, and a null id adds no unit row.
                    if (barCodeObject.getUnitId() != null) {
                        if (barCodeObject.getUnitId() == (0)) {
                            createRow(dataTable, "Jednostka", "domyślna", i, caption);
                        } else if (unit != null)
                            createRow(dataTable, "Jednostka", unit.getName(), i, caption);
                    }

                        // Every found barcode record gets a default quantity row; a description
                        // row is added only when the description is non-empty.
                        createRow(dataTable, "Domyślna ilość", barCodeObject.getDefQuantity(), i, caption);

                    if (barCodeObject.getDescription() != null && barCodeObject.getDescription().length() > 0)
                        createRow(dataTable, "Opis", barCodeObject.getDescription(), i, caption);
                }
            }
        }


        // The table is wrapped with the caller's specification, just as in the other list
        // repositories.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }
    
}
