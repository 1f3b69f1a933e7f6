/*
 * Maps rows of the dbo_Company table to Company entities and writes them back. Reads go through
 * one shared SELECT and createEntity, which turns the current reader row into a Company marked
 * Unchanged, so a freshly loaded company is left alone by modify until its state is changed.
 * Writes enter through modify, which opens a transaction, draws a new id from the user pool when
 * the company has none, and dispatches on entity state to insertEntity or updateEntity. Those two
 * open their own named transaction inside modify's, and both build their parameters with
 * createParams. All methods share one connector obtained from the application's configured
 * database.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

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

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class CompanyRepository extends
		BaseDbEntityRepository<ZallaTia.Common.Entity.EntityElement> {

	public CompanyRepository(RepositoryIdentity repositoryIdentity) throws Exception {
		super(repositoryIdentity);
	}

	/**
	 * Field initializers run only after the super constructor returns, so code in the base
	 * constructor cannot use this connector yet.
	 */
	private final IDbConnector _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
			.getDbManager(Configuration.getDatabaseName())
			.getDbConnector();

	/**
	 * Has no WHERE clause: list and collection reads return every company, and find relies on
	 * bindParameters to narrow it. Remarks is selected here but written by neither statement
	 * below.
	 */
	private static final String SelectQuery = "SELECT "+
			"CompanyId, Name ,FullName "+
			",Nip, Regon, PostalCode"+
			", City, Street, LocumNumber"+
			", BankName, AccountNumber"+
			", DefaultTillId"+
			", PrintHeader"+
			", PrintFooter"+
			", BdoNumber, Remarks"+
			" FROM dbo_Company";

	private static final String UpdateQuery = "update dbo_Company set CompanyId=@CompanyId"+
			", Name=@Name"+
			", FullName=@FullName"+
			", Nip=@Nip"+
			", Regon=@Regon"+
			", PostalCode=@PostalCode"+
			", City=@City"+
			", Street=@Street"+
			", LocumNumber=@LocumNumber"+
			", BankName=@BankName"+
			", AccountNumber=@AccountNumber"+
			", DefaultTillId=@DefaultTillId"+
			", PrintHeader=@PrintHeader"+
			", PrintFooter=@PrintFooter"+
			", BdoNumber=@BdoNumber "+
			"where CompanyId = @CompanyId";


	private static final String InsertQuery = "insert into dbo_Company ("+
				"CompanyId, Name ,FullName "+
				",Nip, Regon, PostalCode"+
				", City, Street, LocumNumber"+
				", BankName, AccountNumber"+
				", DefaultTillId"+
				", PrintHeader"+
				", PrintFooter"+
				", BdoNumber"+
			") values ("+
				"@CompanyId, @Name ,@FullName "+
				",@Nip, @Regon, @PostalCode"+
				", @City, @Street, @LocumNumber"+
				", @BankName, @AccountNumber"+
				", @DefaultTillId"+
				", @PrintHeader"+
				", @PrintFooter"+
				", @BdoNumber"+
			")";

	/**
	 * Builds the filtered query from the identity, reads at most the first matching row, and
	 * returns null when nothing matches.
	 */
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception 
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
		// bindParameters, from the base class, derives the final SQL from SelectQuery and the
		// identity, filling parameterList as it goes.
		String sql = bindParameters(SelectQuery, identity, parameterList);

		query.setQueryTemplate(sql);
        query.setParameterList(parameterList);
		IDataReader reader = _connector.executeReader(query);

		Company entity = null;

		if(reader.nextResult())
		{
			entity = createEntity(reader);
			
		}

		reader.close();
		
		return entity;
	}

	/**
	 * Reads the current row only; the caller must already have advanced the reader with
	 * nextResult.
	 */
	private Company createEntity(IDataReader reader)
	{
		int companyIdOrdinal = reader.getOrdinal("CompanyId");
		int companyNameOrdinal = reader.getOrdinal("Name");
		int companyFullNameOrdinal = reader.getOrdinal("FullName");
		int companyNipOrdinal = reader.getOrdinal("Nip");
		int companyRegonOrdinal = reader.getOrdinal("Regon");
		int companyPostalCodeOrdinal = reader.getOrdinal("PostalCode");
		int companyCityOrdinal = reader.getOrdinal("City");
		int companyStreetOrdinal = reader.getOrdinal("Street");
		int companyLocumNumberOrdinal = reader.getOrdinal("LocumNumber");
		int companyLocalNumberOrdinal = reader.getOrdinal("Remarks");
		int companyBankNameOrdinal = reader.getOrdinal("BankName");
		int companyAccountNumberOrdinal = reader.getOrdinal("AccountNumber");
		int companyDefaultTillIdOrdinal = reader.getOrdinal("DefaultTillId");
		int companyPrintHeaderOrdinal = reader.getOrdinal("PrintHeader");
		int companyPrintFooterOrdinal = reader.getOrdinal("PrintFooter");
		int companyBdNumberOrdinal = reader.getOrdinal("BdoNumber");

		// CompanyId and Name are read without a DBNull check, unlike every other column.
		Integer companyId = reader.getInt32(companyIdOrdinal);
		String companyName = reader.getString(companyNameOrdinal);
		String companyFullName = reader.isDBNull(companyFullNameOrdinal) ? null : reader.getString(companyFullNameOrdinal);
		String nip = reader.isDBNull(companyNipOrdinal) ? null : reader.getString(companyNipOrdinal);
		String regon = reader.isDBNull(companyRegonOrdinal) ? null : reader.getString(companyRegonOrdinal);
		String postalCode = reader.isDBNull(companyPostalCodeOrdinal) ? null : reader.getString(companyPostalCodeOrdinal);
		String city = reader.isDBNull(companyCityOrdinal) ? null : reader.getString(companyCityOrdinal);
		String street = reader.isDBNull(companyStreetOrdinal) ? null : reader.getString(companyStreetOrdinal);
		String locumNumber = reader.isDBNull(companyLocumNumberOrdinal) ? null : reader.getString(companyLocumNumberOrdinal);
		// The Remarks column is read into localNumber and passed tenth to the constructor.
		String localNumber = reader.isDBNull(companyLocalNumberOrdinal) ? null : reader.getString(companyLocalNumberOrdinal);
		String bankName = reader.isDBNull(companyBankNameOrdinal) ? null : reader.getString(companyBankNameOrdinal);
		String accountNumber = reader.isDBNull(companyAccountNumberOrdinal) ? null : reader.getString(companyAccountNumberOrdinal);
		Integer defaultTillId = reader.isDBNull(companyDefaultTillIdOrdinal) ? null : Integer.valueOf(reader.getInt32(companyDefaultTillIdOrdinal));
		// Windows line breaks become '#', for example "Shop\r\nMain St" turns into "Shop#Main St";
		// createParams writes the converted text back as it is.
		String printHeader = reader.isDBNull(companyPrintHeaderOrdinal) ? null : reader.getString(companyPrintHeaderOrdinal).replace("\r\n", "#");
		String printFooter = reader.isDBNull(companyPrintFooterOrdinal) ? null : reader.getString(companyPrintFooterOrdinal).replace("\r\n", "#");
		String bdNumber = reader.isDBNull(companyBdNumberOrdinal) ? null : reader.getString(companyBdNumberOrdinal);

		Company company = new Company(companyId, companyName, companyFullName, nip, regon, postalCode, city, street,
				locumNumber, localNumber, bankName, accountNumber, defaultTillId, printHeader, printFooter, bdNumber);

		company.setState(EntityState.Unchanged);

		return company;
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		List<IEntityElement> companies = new ArrayList<IEntityElement>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		
		query.setQueryTemplate(SelectQuery);
		
		IDataReader reader = _connector.executeReader(query);

		while(reader.nextResult())
		{
			companies.add(createEntity(reader));
		}

		reader.close();

		return companies;
	}

	/**
	 * Keys each company by its id. SparseArray.put replaces an existing key, so if two rows shared
	 * an id, the later row would win.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> companies = new SparseArray<IEntityElement>();
		
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		
		query.setQueryTemplate(SelectQuery);
		
		IDataReader reader = _connector.executeReader(query);

		while(reader.nextResult())
		{
			Company company = createEntity(reader);
			companies.put(company.getCompanyId(), company);
		}

		reader.close();

		return companies;
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		try
		{
			_connector.beginTransaction("CompanyRepository/modify");
			Company company = (Company)entity;

			Integer companyId = company.getCompanyId();

			// Only a company without an id draws one. If the pool returns 7, the company is
			// inserted with 7 and the pool is set to 8, inside the transaction opened above.
			if (companyId == null)
			{
				// The drawn companyId is used only by insertEntity; updateEntity reads the id from
				// the entity itself.
				UserPoolRepository pepository = new UserPoolRepository(null);
				companyId = pepository.getNextId(UserPoolType.Company);

				pepository.setNextId(UserPoolType.Company, companyId + 1);
			}

			switch(entity.getState())
			{
				case New:
					entity = insertEntity(company,companyId);
					break;
				case Changed:
					entity = updateEntity(company);
					break;
				case Deleted:
				// Deleted and Unchanged change nothing, but the transaction is still committed and
				// the entity is returned as given.
				case Unchanged:
					break;
				// Any other state throws a translated LibraryException; the catch below rolls back
				// and rethrows it.
				default:
					throw new LibraryException(Dictionary.getInstance().translate(
							"dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
			}

			_connector.commitTransaction();
		} catch(Exception ex)
		{
			_connector.rollbackTransaction();
			throw ex;
		}
		
		return entity;
	}

	/**
	 * The id is assigned to the entity only after the insert runs without error, so a failed
	 * insert leaves the entity without an id.
	 */
	protected Company insertEntity(Company entity, int companyId) throws Exception
	{
		try
		{
			_connector.beginTransaction("CompanyRepository/insertEntity");
		
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			
			query.setQueryTemplate(InsertQuery);

			query.setParameterList(createParams(entity, companyId));

			_connector.executeNonQuery(query);
			
			entity.setCompanyId(companyId);

			// Logs the newly used id at Warning level.
			Logger.logMessage(Logger.LogType.Warning, Integer.toString(companyId));

			_connector.commitTransaction();
			
			// Setting Unchanged after the commit means a later modify call will not insert the
			// same company again.
			entity.setState(EntityState.Unchanged);
			
			return entity;
		} catch(Exception ex)
		{
			ex.printStackTrace();
			_connector.rollbackTransaction();
			throw ex;
		}
	}

	protected Company updateEntity(Company entity) throws Exception
	{
		try
		{
			_connector.beginTransaction("CompanyRepository/updateEntity");
		
			// Unboxing throws a NullPointerException if the company has no id. The catch rolls
			// back and rethrows it.
			int companyId = entity.getCompanyId();

			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			
			query.setQueryTemplate(UpdateQuery);
			query.setParameterList(createParams(entity, companyId));

			_connector.executeNonQuery(query);
		
			entity.setState(EntityState.Unchanged);
			
			_connector.commitTransaction();
		
			return entity;
		} catch(Exception ex)
		{
			_connector.rollbackTransaction();
			throw ex;
		}
	}

	/**
	 * The parameter names match the placeholders in both InsertQuery and UpdateQuery, so one list
	 * serves both statements. The id comes from the argument rather than the entity, because a new
	 * company does not carry its id yet.
	 */
	private List<DbParameter> createParams(Company company, int companyId)
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		
		parameterList.add(createParameter("@CompanyId", DbType.Integer, Integer.valueOf(companyId)));
		parameterList.add(createParameter("@Name", DbType.Text, company.getCompanyName()));
		parameterList.add(createParameter("@FullName", DbType.Text, company.getCompanyFullName()));
		parameterList.add(createParameter("@Nip", DbType.Text, company.getNip()));
		parameterList.add(createParameter("@Regon", DbType.Text, company.getRegon()));
		parameterList.add(createParameter("@PostalCode", DbType.Text, company.getPostalCode()));
		parameterList.add(createParameter("@City", DbType.Text, company.getCity()));
		parameterList.add(createParameter("@Street", DbType.Text, company.getStreet()));
		parameterList.add(createParameter("@LocumNumber", DbType.Text, company.getLocumNumber()));
		parameterList.add(createParameter("@BankName", DbType.Text, company.getBankName()));
		parameterList.add(createParameter("@AccountNumber", DbType.Text, company.getAccountNumber()));
		parameterList.add(createParameter("@DefaultTillId", DbType.Integer, company.getDefaultTillId()));
		parameterList.add(createParameter("@PrintHeader", DbType.Text, company.getPrintHeader()));
		parameterList.add(createParameter("@PrintFooter", DbType.Text, company.getPrintFooter()));
		parameterList.add(createParameter("@BdoNumber", DbType.Text, company.getBdoNumber()));

		return parameterList;
	}
}
