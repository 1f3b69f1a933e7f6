/*
 * Maps a repository identity to the query object that serves it. The identity id is converted to a
 * RepositoryType, and a switch constructs the matching DbExecuteSingleQuery subclass, passing it
 * the same EntityData. Because each query prepares its SQL in its constructor, every call yields a
 * new query built from the values the entity data holds at that moment. Types without a case
 * produce null.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.document.bills.BillsListQuery;
import pl.zallatia.android.wapromobile.repository.document.financeDoc.FinanceDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.orderDoc.OrderDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.tradeDoc.TradeDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.document.warehouseDoc.WarehouseDocumentListQuery;

public class QueryFactory {

	/**
	 * identity must not be null, because its id is read straight away. The returned query has
	 * already bound its parameters, so entityData must hold the wanted values before this call.
	 */
	public static DbExecuteSingleQuery getQuery(RepositoryIdentity identity, EntityData entityData){
		// Stays null for any type not handled below, and that null is what the caller receives.
		DbExecuteSingleQuery query = null;
		// Switching on a null enum value throws NullPointerException, so getType must return a
		// constant for this to reach any case.
		switch (RepositoryType.getType(identity.getId())) {
		case CustomerList:
			query = new CustomerListQuery(entityData);
			break;
		case BarcodeList:
			query = new BarcodeListQuery(entityData);
			break;
		case ProductWarehouseList:
			query = new ProductWarehouseListQuery(entityData);
			break;
		case ProductStockList:
			query = new ProductStockListQuery(entityData);
			break;
		case ProductPriceList:
			query = new ProductPriceListQuery(entityData);
			break;
		case ProductUnitList:
			query = new ProductUnitListQuery(entityData);
			break;
		// Sale and purchase lists each return the single unit stored on the warehouse product row.
		case ProductUnitSale:
			query = new ProductUnitSaleQuery(entityData);
			break;
		case ProductUnitPurchase:
			query = new ProductUnitPurchaseQuery(entityData);
			break;
		// Which of its two SQL forms is used depends on the CanChangeUnitWhileWerify parameter,
		// read at construction.
		case ProductUnitForWerify:
			query = new ProductUnitWerifyListQuery(entityData);
			break;
		case ProductTypeList:
			query = new ProductTypeListQuery(entityData);
			break;
		case FinancialDocumentList:
			query = new FinanceDocumentListQuery(entityData);
			break;
		case WarehouseDocumentList:
			query = new WarehouseDocumentListQuery(entityData);
			break;
		case TradeDocumentList:
			query = new TradeDocumentListQuery(entityData);
			break;
		case OrderDocumentList:
			query = new OrderDocumentListQuery(entityData);
			break;
		case OrderProducerList:
			query = new OrderProducerDocumentListQuery(entityData);
			break;
		case WarehouseList:
			query = new WarehouseListQuery(entityData);
			break;
		case BillsList:
			query = new BillsListQuery(entityData);
			break;
		case ProductCategoryList:
			query = new ProductCategoryListQuery(entityData);
			break;
		case CustomerClassificationList:
			query = new CustomerClassifacitionListQuery(entityData);
			break;
		case CustomerGroupList:
			query = new CustomerGroupListQuery(entityData);
			break;
		case CountryRegion:
			query = new CountryRegionListQuery(entityData);
			break;
		case UserMessageList:
			query = new UserMessageListQuery(entityData);
			break;
		case PaymentFormList:
			query = new PaymentFromListQuery(entityData);
			break;
		case PaymentFormListAudited:
			query = new PaymentFormListAuditedQuery(entityData);
			break;
		case PaymentFormListActive:
			query = new PaymentFormListActiveQuery(entityData);
			break;
		case CustomerContactList:
			query = new CustomerContactListQuery(entityData);
			break;
		case DeliveryAddressList:
			query = new DeliveryAddressListQuery(entityData);
			break;
			case CustomerBankAccountList:
			query = new CustomerBankAccountListQuery(entityData);
			break;
			case RouteKindList:
			query = new RouteKindListQuery( entityData );
			break;
			case TillList:
				query = new TillListQuery( entityData );
				break;
			// Its SQL end times depend on the route plan hour increment parameter, read when the
			// object is built.
			case DataCalendarRoutesList:
				query = new CalendarRoutesListQuery( entityData );
				break;
			case UnitList:
				query=new UnitListQuery(entityData);
				break;
			case PriceList:
				query = new PriceListQuery(entityData);
				break;
			case IndividualPriceSource:
				query = new IndividualPriceSourceListQuery(entityData);
				break;
			case TaxList:
				query = new TaxListQuery(entityData);
				break;
			case CurrencyList:
				query = new CurrencyListQuery(entityData);
				break;
			case SignatureAssignmentList:
				query = new SignatureAssignmentListQuery(entityData);
				break;
			}
		// The caller must check for null, which is returned for any type not matched above.
		return query;
	}
}
