/*
 * Resolves a RepositoryIdentity to loaded list data by trying three sources in a fixed order: an
 * in-memory list repository, then a QueryFactory query, then one of the three report queries. If
 * none applies it throws LibraryException. For a query, the rows are read into a DataTable through
 * a reader that is always closed, and the caller's DataSpecification is set on the result. Both
 * helper methods pick their branch through RepositoryType.getType on the identity id.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.DataSource.IDataSourceProvider;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerBankAccountCardListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardAddressListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardBlockadeListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardDetailListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardSaleListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardVerificationsListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerContactCardListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.DeliveryAddressListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.document.DocumentDetailDataListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.document.DocumentHeaderListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.financialDocument.FinancialDocumentDetailListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.financialDocument.FinancialDocumentHeaderListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductCardPriceListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductWarehouseCardInfoListRepository;
import pl.zallatia.android.wapromobile.repository.query.QueryFactory;
import pl.zallatia.android.wapromobile.repository.report.ReportDetailListQuery;
import pl.zallatia.android.wapromobile.repository.report.ReportListQuery;
import pl.zallatia.android.wapromobile.repository.report.TargetListQuery;

/**
 * Loads a list's data: card sections built in memory come from their list repository, the other
 * lists from the query QueryFactory gives for the identity, run on the application's database.
 */
public class DataSourceProvider implements IDataSourceProvider
{
	@Override
	public IData getData(RepositoryIdentity identity, EntityData contextData, DataSpecification specification) throws Exception
	{
		// In-memory repositories are tried first, so an id handled in createListRepository never
		// reaches QueryFactory, even if QueryFactory had a case for it.
		BaseListDbDataRepository repository = createListRepository(identity);
		if (repository != null)
		{
			// The list repositories take no request info: the data is local.
			return repository.getData(null, contextData, specification);
		}

		// The report queries are tried only when QueryFactory returns null. For example, id 42
		// (ReportList) reaches createReportQuery only that way.
		DbExecuteSingleQuery query = QueryFactory.getQuery(identity, contextData);
		if (query == null)
		{
			query = createReportQuery(identity, contextData);
		}
		if (query == null)
		{
			// Reached for ids that have neither a repository nor a query, including ids with no
			// RepositoryType at all. The message carries the id.
			throw new LibraryException("Brak źródła danych dla repozytorium " + identity.getId());
		}

		// Opens a reader on the connector of the configured database, reaching DataBaseManager
		// through the Android application context.
		IDataReader reader = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName())
				.getDbConnector()
				.executeReader(query);
		DataTable table = new DataTable();
		try
		{
			// The whole result is loaded into the table before the reader is released.
			table.load(reader);
		}
		finally
		{
			// The finally block closes the reader even when load throws; the exception still
			// propagates to the caller.
			reader.close();
		}
		// The specification is set unchanged, the same one the repository branch passes on.
		Data data = new Data(table);
		data.setSpecification(specification);
		return data;
	}

	/**
	 * The report screens' lists, which QueryFactory has no case for.
	 */
	private static DbExecuteSingleQuery createReportQuery(RepositoryIdentity identity, EntityData contextData) throws LibraryException
	{
		// getType gives null for unknown ids. The == comparisons below then all fail and null is
		// returned, without an exception.
		RepositoryType type = RepositoryType.getType(identity.getId());
		if (type == RepositoryType.ReportList)
		{
			return new ReportListQuery(contextData);
		}
		if (type == RepositoryType.ReportDetailList)
		{
			return new ReportDetailListQuery(contextData);
		}
		if (type == RepositoryType.TargetList)
		{
			return new TargetListQuery(contextData);
		}
		return null;
	}

	private static BaseListDbDataRepository createListRepository(RepositoryIdentity identity)
	{
		RepositoryType type = RepositoryType.getType(identity.getId());
		// A switch on a null enum throws NullPointerException, so an unknown id must return here,
		// before the switch.
		if (type == null)
		{
			return null;
		}
		switch (type)
		{
			case DataCustomerCardDetail:
				return new CustomerCardDetailListRepository(identity);
			case DataCustomerCardAddress:
				return new CustomerCardAddressListRepository(identity);
			case DataCustomerCardSale:
				return new CustomerCardSaleListRepository(identity);
			case DataCustomerCardBlockade:
				return new CustomerCardBlockadeListRepository(identity);
			case DataCustomerCardContact:
				return new CustomerContactCardListRepository(identity);
			case DataCustomerCardBankAccount:
				return new CustomerBankAccountCardListRepository(identity);
			case DataCustomerVerificationList:
				return new CustomerCardVerificationsListRepository(identity);
			case DataCustomerCardDeliveryAddress:
				return new DeliveryAddressListRepository(identity);
			// Ids 58, 59 and 60 share one repository class; only the identity passed to it differs
			// between them.
			case DataDocumentDetailList:
			case DataDocumentDetailListWithNoPrices:
			case DataDocumentDetailListREM:
				return new DocumentDetailDataListRepository(identity);
			case DataDocumentHeader:
				return new DocumentHeaderListRepository(identity);
			case DataFinancialDocumentHeader:
				return new FinancialDocumentHeaderListRepository(identity);
			case DataFinancialDocDetailList:
				return new FinancialDocumentDetailListRepository(identity);
			case DataProductCardInfo:
				return new ProductWarehouseCardInfoListRepository(identity);
			case DataProductCardPrice:
				return new ProductCardPriceListRepository(identity);
			// Every other type, including the report lists 42 to 44 and all plain lists, returns
			// null and is served by a query.
			default:
				return null;
		}
	}
}
