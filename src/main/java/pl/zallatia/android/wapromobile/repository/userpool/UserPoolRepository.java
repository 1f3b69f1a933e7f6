/*
 * Hands out record ids for the current user from a per-user block of 1,000,000 ids, keeping the
 * latest counter for each kind of record in dbo_UserPool. getNextId reads the counter in effect
 * now and the highest id already stored in the matching table inside the user's block. It returns
 * whichever is higher, and seeds a new counter row when none exists. setNextId writes a new value
 * back onto that same counter row. The block comes from the user's global autoincrement, read once
 * in the constructor; every statement runs on one shared connector, and each write has its own
 * transaction.
 */
package pl.zallatia.android.wapromobile.repository.userpool;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.entity.userpool.UserPool;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class UserPoolRepository extends BaseDbEntityRepository<EntityElement>
{

	/**
	 * Width of each user's id block: a global autoincrement g owns ids from g*1,000,000+1 up to
	 * but not including (g+1)*1,000,000, so g=3 gives 3,000,001 to 3,999,999.
	 */
	private final static Integer PARTITION_SIZE = 1000000;

	/**
	 * Has no filter of its own; find passes it to bindParameters together with the entity identity
	 * to build the query that is actually run.
	 */
	private final static String SelectQuery = "select UserId, Type, FromDate, NextValue from dbo_UserPool";

	private final static String InsertQuery = "insert into dbo_UserPool( UserId, Type, FromDate, NextValue ) "
			+ "values( @UserId, @Type, @FromDate, @NextValue )";

	/**
	 * Keyed on UserId, Type and FromDate together, so only the row with that exact start date
	 * changes; NextValue is the only column written.
	 */
	private final static String UpdateQuery = "update dbo_UserPool set NextValue = @NextValue "
			+ "where UserId = @UserId and Type = @Type and FromDate = @FromDate ";

	/**
	 * Same statement as UpdateQuery, used by setUserPoolValue, where FromDate arrives as text read
	 * from the stored row.
	 */
	private final static String UpdateUserPoolQuery = "update dbo_UserPool set NextValue = @NextValue "
			+ "where UserId = @UserId and Type = @Type and FromDate = @FromDate ";

	private final static String SelectUserPoolQuery = "select UserId, Type, FromDate, NextValue from dbo_UserPool "
			+ "where UserId = @UserId and Type = coalesce( @Type, Type ) and FromDate <= @FromDate order by FromDate desc limit 1";

	private final static String SelectCompanyIdQuery = "select max(CompanyId) from dbo_Company where CompanyId >= @MinId and CompanyId < @MaxId";
	private final static String SelectProductIdQuery = "select max(ProductId) from dbo_Product where ProductId >= @MinId and ProductId < @MaxId";
	private final static String SelectAttributeBinaryValueIdQuery = "select max(AttributeValueBinaryId) from dbo_AttributeValueBinary"
			+ " where AttributeValueBinaryId >= @MinId and AttributeValueBinaryId < @MaxId";
	private final static String SelectAttributeBinaryValueSignatureIdQuery = "select max(AttributeValueBinarySignatureId) from dbo_AttributeValueBinarySignature"
			+ " where AttributeValueBinarySignatureId >= @MinId and AttributeValueBinarySignatureId < @MaxId";
	private final static String SelectSignatureAssignmentIdQuery = "select max(SignatureAssignmentId) from dbo_SignatureAssignment"
			+ " where SignatureAssignmentId >= @MinId and SignatureAssignmentId < @MaxId";
	private final static String SelectPriceHistoryIdQuery = "select max(PriceHistoryId) from dbo_PriceHistory where PriceHistoryId >= @MinId and PriceHistoryId < @MaxId";
	private final static String SelectPriceIdQuery = "select max(PriceId) from dbo_Price where PriceId >= @MinId and PriceId < @MaxId";
	private final static String SelectProductCategoryIdQuery = "select max(CategoryId) from dbo_ProductCategory"
			+ " where CategoryId >= @MinId and CategoryId < @MaxId";
	private final static String SelectUnitIdQuery = "select max(UnitId) from dbo_Unit where UnitId >= @MinId and UnitId < @MaxId";
	private final static String SelectProductWarehouseIdQuery = "select max(ProductUniqueId) from dbo_ProductWarehouse"
			+ " where ProductUniqueId >= @MinId and ProductUniqueId < @MaxId";
	private final static String SelectMaxCustomerIdQuery = "select max(CustomerId) from dbo_Customer where CustomerId >= @MinId"
			+ " and CustomerId < @MaxId";
	private final static String SelectMaxContactIdQuery = "select max(ContactId)"
			+ " from dbo_CustomerContact where ContactId >= @MinId and ContactId < @MaxId";
	private final static String SelectMaxRouteIdQuery = "select max(RouteId)" + " from dbo_Route where RouteId >= @MinId and RouteId < @MaxId";
	private final static String SelectMaxDayReportIdQuery = "select max(DayReportId)"
			+ " from dbo_DayReport where DayReportId >= @MinId and DayReportId < @MaxId";
	private final static String SelectMaxBankAccountIdQuery = "select max(AccountId)"
			+ " from dbo_CustomerBankAccount where AccountId >= @MinId and AccountId < @MaxId";
	private final static String SelectMaxDocumentIdQuery = "select max(DocumentId)"
			+ " from dbo_Document where DocumentId >= @MinId and DocumentId < @MaxId";
	private final static String SelectMaxDocumentDetailIdQuery = "select max(DocumentDetailId)"
			+ " from dbo_DocumentDetail where DocumentDetailId >= @MinId and DocumentDetailId < @MaxId";
	private final static String SelectMaxFinDocumentIdQuery = "select max(FinDocId) from dbo_FinancialDocument where FinDocId >= @MinId and FinDocId < @MaxId";
	private final static String SelectMaxBillIdQuery = "select max(BillId)" + " from dbo_Bill where BillId >= @MinId and BillId < @MaxId";
	private final static String SelectMaxFinDocDetailIdQuery = "select max(FinDocDetailId)"
			+ " from dbo_FinancialDocDetail where FinDocDetailId >= @MinId and FinDocDetailId < @MaxId";
	private final static String SelectMaxGeolocationLogIdQuery = "select max(GeolocationLogId)"
			+ " from dbo_GeolocationLog where GeolocationLogId >= @MinId and GeolocationLogId < @MaxId";
	private final static String SelectMaxSurveyResultIdQuery = "select max(SurveyResultId)"
			+ " from dbo_SurveyResult where SurveyResultId >= @MinId and SurveyResultId < @MaxId";

	/**
	 * Connector, user id and global autoincrement are fixed at construction, and every query and
	 * transaction in this class runs on this one connector.
	 */
	private final IDbConnector _connector;
	private final Integer _userId;
	/**
	 * Block number g that, multiplied by PARTITION_SIZE, places this user's ids.
	 */
	private final Integer _globalAutoIncrement;

	/**
	 * Resolves the connector for the configured database, then the current user id, and uses that
	 * id to look up the cached User for its global autoincrement, so _userId must be set before
	 * the lookup; if the lookup returns null, reading the autoincrement throws
	 * NullPointerException.
	 */
	public UserPoolRepository( RepositoryIdentity identity ) throws Exception
	{
		super( identity );
		_connector = DataBaseManager.getInstance( Application.getInstance()
				.getApplication().getApplicationContext() ).getDbManager( Configuration.getDatabaseName() ).getDbConnector();
		_userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
		Log.i("Dumper","UserPoolRepository/UserPoolRepository _userId.intValue()=" + _userId);
		User my_user = (User)CachedDictionaryManager.getInstance().getDictionaryElement( EntityType.User, _userId );
		_globalAutoIncrement = my_user.getGlobalAutoincrement();
	}

	/**
	 * Looks up the four column positions by name, so the select's column order does not matter,
	 * and builds a UserPool from the reader's current row.
	 */
	private UserPool createEntity( IDataReader reader ) throws Exception
	{
		int userIdIdx = reader.getOrdinal( "UserId" );
		int typeIdx = reader.getOrdinal( "Type" );
		int fromDateIdx = reader.getOrdinal( "FromDate" );
		int nextValueIdx = reader.getOrdinal( "NextValue" );

		Integer userId = reader.getInt32( userIdIdx );
		Integer type = reader.getInt32( typeIdx );
		Date fromDate = reader.getDateTime( fromDateIdx );
		Integer nextValue = reader.getInt32( nextValueIdx );

		return new UserPool( userId, type, fromDate, nextValue );
	}

	/**
	 * Builds the four named parameters shared by InsertQuery and UpdateQuery; the names must match
	 * the @ placeholders in those statements.
	 */
	private List<DbParameter> createParams( Integer userId, Integer type, Date fromDate, Integer nextValue )
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add( createParameter( "@UserId", DbType.Integer, userId ) );
		params.add( createParameter( "@Type", DbType.Integer, type ) );
		params.add( createParameter( "@FromDate", DbType.DateTime, fromDate ) );
		params.add( new DbParameterSingleValue( "@NextValue", DbType.Integer, nextValue ) );

		return params;
	}

	/**
	 * Inserts a new counter row in its own transaction and copies the key fields onto value,
	 * marking it Unchanged only after the commit; any failure rolls back and is rethrown.
	 * NextValue is not copied onto value here, so callers pass an entity already built with it, as
	 * getMaxSafeValue does.
	 */
	protected UserPool insertUserPool( UserPool value, Integer userId, Integer type, Date fromDate, Integer nextValue )
			throws Exception
	{
		try
		{
			_connector.beginTransaction( "UserPoolRepository/inserUserPool" );
			DbExecuteSingleQuery sqlTemplate = new DbExecuteSingleQuery();
			sqlTemplate.setQueryTemplate( InsertQuery );
			sqlTemplate.setParameterList( createParams( userId, type, fromDate, nextValue ) );
			_connector.executeNonQuery( sqlTemplate );
			value.setUserId( userId );
			value.setType( type );
			value.setFromDate( fromDate );

			Logger.logMessage( Logger.LogType.Warning, Integer.toString( type ) );

			_connector.commitTransaction();

			value.setState( EntityState.Unchanged );

			return value;
		}
		catch( Exception e )
		{
			_connector.rollbackTransaction();
			throw e;
		}
	}

	/**
	 * Writes value's NextValue onto the row matching its UserId, Type and FromDate, all taken from
	 * the entity itself.
	 */
	protected UserPool updateUserPool( UserPool value ) throws Exception
	{
		try
		{
			_connector.beginTransaction( "UserPoolRepository/updateUserPool" );

			Integer userId = value.getUserId();
			Integer type = value.getType();
			Date fromDate = value.getFromDate();
			Integer nextValue = value.getNextValue();

			DbExecuteSingleQuery sqlTemplate = new DbExecuteSingleQuery();
			sqlTemplate.setQueryTemplate( UpdateQuery );
			sqlTemplate.setParameterList( createParams( userId, type, fromDate, nextValue ) );
			_connector.executeNonQuery( sqlTemplate );

			value.setState( EntityState.Unchanged );
			_connector.commitTransaction();

			return value;
		}
		catch( Exception e )
		{
			_connector.rollbackTransaction();
			throw e;
		}
	}

	/**
	 * Runs SelectQuery narrowed by the identity and maps only the first row; returns null when no
	 * row matches.
	 */
	@Override
	public EntityElement find( EntityIdentity id ) throws Exception
	{
		UserPool result = null;
		DbExecuteSingleQuery sqlTemplate = new DbExecuteSingleQuery();
		ArrayList<DbParameter> sqlParameters = new ArrayList<DbParameter>();
		String queryString = bindParameters( SelectQuery, id, sqlParameters );
		sqlTemplate.setQueryTemplate( queryString );
		sqlTemplate.setParameterList( sqlParameters );
		IDataReader reader = _connector.executeReader( sqlTemplate );

		if( reader.nextResult() )
		{
			result = createEntity( reader );
		}

		reader.close();

		return result;
	}

	@Override
	public EntityElement modify( EntityElement instance ) throws Exception
	{
		return null;
	}

	/**
	 * Updates NextValue of the counter row whose FromDate equals the given text, passed as Text so
	 * it is compared with the value exactly as setNextId read it. On failure the transaction is
	 * rolled back and the exception is not passed on, so the caller sees no error.
	 */
	private void setUserPoolValue( UserPoolType type, Integer nextValue, String fromDate )
	{
		try
		{
			_connector.beginTransaction( "UserPoolRepository/setUserValue" );
			List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
			parameters.add( new DbParameterSingleValue( "@NextValue", DbType.Integer, nextValue ) );
			parameters.add( new DbParameterSingleValue( "@UserId", DbType.Integer, _userId ) );
			parameters.add( new DbParameterSingleValue( "@Type", DbType.Integer, type.getValue() ) );
			parameters.add( new DbParameterSingleValue( "@FromDate", DbType.Text, fromDate ) );

			DbExecuteSingleQuery updateTemplate = new DbExecuteSingleQuery();
			updateTemplate.setQueryTemplate( UpdateUserPoolQuery );
			updateTemplate.addParameterListWithValue( parameters );
			_connector.executeNonQuery( updateTemplate );
			_connector.commitTransaction();
		}
		catch( Exception e )
		{
			_connector.rollbackTransaction();
		}
	}

	/**
	 * Returns NextValue of the counter in effect now for this user and kind, or -1 when no row has
	 * started yet; getMaxSafeValue treats -1, like any value not above 0, as having no counter.
	 */
	private int getUserPoolValue( UserPoolType type ) throws Exception
	{
		int result = -1;
		List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
		parameters.add( new DbParameterSingleValue( "@UserId", DbType.Integer, _userId ) );
		parameters.add( new DbParameterSingleValue( "@Type", DbType.Integer, type.getValue() ) );
		parameters.add( new DbParameterSingleValue( "@FromDate", DbType.DateTime, new Date() ) );

		DbExecuteSingleQuery sqlTemplate = new DbExecuteSingleQuery();
		sqlTemplate.setQueryTemplate( SelectUserPoolQuery );
		sqlTemplate.addParameterListWithValue( parameters );
		DataRow row = _connector.executeOneRow( sqlTemplate ); // pobieramy
		// pierwszy
		// wiersz
		// czyli
		// najnowszj
		// daty
		if( row != null )
		{
			result = row.getValueAsInt( "NextValue" );
		}

		return result;
	}

	/**
	 * Reconciles the stored counter with ids already in the table. With a counter (nextId > 0), it
	 * is raised to maxId + 1 only when the table has already reached it, and nothing is saved.
	 * Without one, it starts at maxId + 1, or at the block's first id when the block is empty, and
	 * a counter row dated now is inserted. For g=3, a counter of 3,000,010 and a max id of
	 * 3,000,015 give 3,000,016; no counter and an empty table give 3,000,001, which is stored.
	 */
	private Integer getMaxSafeValue( UserPoolType type, int nextId, int maxId ) throws Exception
	{
		if( nextId > 0 )
		{
			// the pool value must stay above the highest id already used in the table
			if( maxId >= 0 && maxId >= nextId )
			{
				nextId = maxId + 1;
			}
		}
		else
		{
			// maxId is -1 when the block is empty, so only a real stored id moves the start past
			// it.
			if( maxId > 0 )
			{
				nextId = maxId + 1;
			}
			else
			{
				nextId = (_globalAutoIncrement * PARTITION_SIZE) + 1;
			}
			// Dated now, so the next getUserPoolValue, which looks for a FromDate not after the
			// current time, finds this row.
			Date updateDate = new Date();
			UserPool userPool = new UserPool( _userId, type.getValue(), updateDate, nextId );
			insertUserPool( userPool, _userId, type.getValue(), updateDate, nextId );
		}

		return nextId;
	}

	/**
	 * Chooses the max-id query for the pool type and runs it with the user's block bounds; returns
	 * -1 when that table holds no ids in the block. Unknown, Barcode and UserCustomer fall to the
	 * default branch, which sets no query.
	 */
	private int getMaxId( UserPoolType userPoolType ) throws LibraryException
	{
		String queryStatement = null;
		switch( userPoolType )
		{
			case Company:
				queryStatement = SelectCompanyIdQuery;
				break;
			case Product:
				queryStatement = SelectProductIdQuery;
				break;
			case AttributeBinaryValue:
				queryStatement = SelectAttributeBinaryValueIdQuery;
				break;
			case AttributeBinaryValueSignature:
				queryStatement = SelectAttributeBinaryValueSignatureIdQuery;
				break;
			case SignatureAssignment:
				queryStatement = SelectSignatureAssignmentIdQuery;
				break;
			case PriceHistory:
				queryStatement = SelectPriceHistoryIdQuery;
				break;
			case Price:
				queryStatement = SelectPriceIdQuery;
				break;
			case ProductCategory:
				queryStatement = SelectProductCategoryIdQuery;
				break;
			case Unit:
				queryStatement = SelectUnitIdQuery;
				break;
			case ProductWarehouse:
				queryStatement = SelectProductWarehouseIdQuery;
				break;
			case Customer:
				queryStatement = SelectMaxCustomerIdQuery;
				break;
			case Contact:
				queryStatement = SelectMaxContactIdQuery;
				break;
			case Route:
				queryStatement = SelectMaxRouteIdQuery;
				break;
			case DayReport:
				queryStatement = SelectMaxDayReportIdQuery;
				break;
			case BankAccount:
				queryStatement = SelectMaxBankAccountIdQuery;
				break;
			case Document:
				queryStatement = SelectMaxDocumentIdQuery;
				break;
			case DocDetail:
				queryStatement = SelectMaxDocumentDetailIdQuery;
				break;
			case FinDoc:
				queryStatement = SelectMaxFinDocumentIdQuery;
				break;
			case Bill:
				queryStatement = SelectMaxBillIdQuery;
				break;
			case FinDocDetail:
				queryStatement = SelectMaxFinDocDetailIdQuery;
				break;
			case GeolocationLog:
				queryStatement = SelectMaxGeolocationLogIdQuery;
				break;
			case SurveyResult:
				queryStatement = SelectMaxSurveyResultIdQuery;
				break;
			default:
				queryStatement = null;
				break;
		}

		// The bounds are computed in int, so a global autoincrement of 2147 or more makes (g + 1)
		// * 1,000,000 overflow.
		Integer minId = _globalAutoIncrement * PARTITION_SIZE + 1;
		Integer maxId = (_globalAutoIncrement + 1) * PARTITION_SIZE;

		List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();
		params.add( createParameter( "@MinId", DbType.Integer, minId ) );
		params.add( createParameter( "@MaxId", DbType.Integer, maxId ) );

		DbExecuteSingleQuery dbExecuteSingleQuery;
		Integer max;
		dbExecuteSingleQuery = new DbExecuteSingleQuery();
		dbExecuteSingleQuery.setQueryTemplate( queryStatement );
		dbExecuteSingleQuery.addParameterListWithValue( params );
		// max() over an empty range yields null, which is mapped to -1 below.
		max = (Integer) _connector.executeScalar( dbExecuteSingleQuery );

		return max != null ? (int) max : -1;
	}

	/**
	 * Metoda zwraca następny identyfikator
	 */
	public Integer getNextId( UserPoolType type ) throws Exception
	{
		int nextValue = getUserPoolValue( type );
		int maxId = getMaxId( type );
		nextValue = getMaxSafeValue( type, nextValue, maxId );
		return nextValue;
	}

	/**
	 * Uaktualnia pulę dla danego typu
	 */
	public void setNextId( UserPoolType type, Integer nextValue ) throws Exception
	{
		// Finds the counter row in effect now and reads its FromDate back as text so the update
		// hits that exact row; throws LibraryException when the user has no counter yet for this
		// kind.
		List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
		String updateDate;
		parameters.add( new DbParameterSingleValue( "@UserId", DbType.Integer, _userId ) );
		parameters.add( new DbParameterSingleValue( "@Type", DbType.Integer, type.getValue() ) );
		parameters.add( new DbParameterSingleValue( "@FromDate", DbType.DateTime, new Date() ) );

		DbExecuteSingleQuery sqlTemplate = new DbExecuteSingleQuery();
		sqlTemplate.setQueryTemplate( SelectUserPoolQuery );
		sqlTemplate.addParameterListWithValue( parameters );
		DataRow row = _connector.executeOneRow( sqlTemplate ); // pobieramy
																// pierwsza date
																// do pola
																// Text
		if( row != null )
		{
			updateDate = row.getValueAsString( "FromDate" );
		}
		else
		{
			throw new LibraryException( "Nie udało się zaktualizowac puli dla tabeli." );
		}
		setUserPoolValue( type, nextValue, updateDate );
	}
}
