/*
 * Hands out and records document numbers, keyed by document type, source and year in
 * dbo_DocNumeration. getNumber reads the stored last number and formats last+1 without writing
 * anything. commit writes last+1 when the document is saved. rollback lowers the counter when the
 * numbers being handed back are the newest. All three use createParams, which folds trade
 * documents onto source 0 and takes the year from the date, so every call for one document must
 * pass the same type, source and date.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.GenericDataDbRepository;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;

/**
 * Document numbering (dbo_DocNumeration): per document type, source (warehouse, till or 0) and
 * year the last number given (trade documents have one numbering for all warehouses). getNumber proposes the next number by the definition's template
 * without storing it; commit stores it when the document is saved, rollback hands the last
 * numbers back when their document is deleted.
 */
public class DocNumerationRepository extends GenericDataDbRepository
{
	private final static String SelectLastNumberQuery = "select LastNumber from dbo_DocNumeration "
			+ "where DocType = @DocType and SourceId = @SourceId and Year = @Year";
	private final static String InsertQuery = "insert into dbo_DocNumeration (DocType, SourceId, Year, LastNumber) "
			+ "values (@DocType, @SourceId, @Year, @LastNumber)";
	private final static String UpdateQuery = "update dbo_DocNumeration set LastNumber = @LastNumber "
			+ "where DocType = @DocType and SourceId = @SourceId and Year = @Year";

	/**
	 * The connector is fetched once, in the constructor, from the configured database and reused
	 * by every query.
	 */
	private final IDbConnector _connector;

	public DocNumerationRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The next number of the type for the source in the year of the date, laid out by the
	 * definition's template. The customer and the last argument do not take part in the number.
	 */
	public DocumentNumber getNumber(Customer customer, DocumentCategory category, Integer docType, Integer sourceId, Date date, Object extra)
			throws Exception
	{
		// A null date means now, and it decides both the year row and the RRRR/MM parts of the
		// text.
		Date forDate = date != null ? date : new Date();
		int next = getLastNumber(docType, sourceId, forDate) + 1;
		// The definition is looked up with the source as given. The counter row uses the source
		// after getSourceId, so a trade document's counter is shared across warehouses even if its
		// template is not.
		String template = new DocNumerationDefRepository(null).getNumerationDef(category, sourceId, docType).templateMask;
		return new DocumentNumber(format(template, next, forDate), next);
	}

	/**
	 * Stores the next number as given (called when the numbered document is inserted).
	 */
	public void commit(DocumentType documentType, Integer docType, Integer sourceId, Date date) throws Exception
	{
		Date forDate = date != null ? date : new Date();
		// The stored value is read again at commit time, so the number written is one past
		// whatever is stored then, not necessarily the number getNumber proposed.
		Integer last = readLastNumber(docType, sourceId, forDate);
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(last == null ? InsertQuery : UpdateQuery);
		// No row yet inserts LastNumber 1 (0 + 1). An existing row with last 7 is updated to 8.
		query.setParameterList(createParams(docType, sourceId, forDate, (last == null ? 0 : last) + 1));
		_connector.executeNonQuery(query);
	}

	/**
	 * Hands back the numbers from..to when they are the last ones given, so that the next document
	 * takes them again; a number followed by later ones (or no number) is kept.
	 */
	public void rollback(Integer docType, Integer sourceId, Date date, Integer from, Integer to) throws Exception
	{
		// A document with no number range has nothing to hand back.
		if (from == null || to == null)
			return;
		Date forDate = date != null ? date : new Date();
		Integer last = readLastNumber(docType, sourceId, forDate);
		// Only when the newest number given is the range's end does the counter move. For example,
		// with from 5, to 7 and last 7 it becomes 4; with last 8 it is left at 8.
		if (last != null && last.intValue() == to.intValue())
		{
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			query.setQueryTemplate(UpdateQuery);
			// The row already exists here, since last was read from it, so an update is enough.
			query.setParameterList(createParams(docType, sourceId, forDate, from - 1));
			_connector.executeNonQuery(query);
		}
	}

	/**
	 * The template with its run of '&' replaced by the counter (zero padded to the run's length),
	 * RRRR by the year and MM by the month; a template without '&' gets the counter at its end.
	 */
	public static String format(String template, int number, Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The year and month are filled in before the '&' run is searched, so the search sees the
		// final text. For example, "&&&/MM" with number 7 in month 3 gives "007/03".
		String text = template.replace("RRRR", String.format("%04d", calendar.get(Calendar.YEAR)))
				.replace("MM", String.format("%02d", calendar.get(Calendar.MONTH) + 1));
		int first = text.indexOf('&');
		// Without '&' the counter is appended unpadded, so "A/" with 12 gives "A/12".
		if (first == -1)
			return text + number;
		int last = text.lastIndexOf('&') + 1;
		// The width is the span from the first '&' to the last, and any other characters between
		// them are replaced too. A number longer than the run is not cut: 1234 in "&&&" gives
		// "1234".
		String counter = String.format("%0" + (last - first) + "d", number);
		return text.substring(0, first) + counter + text.substring(last);
	}

	private int getLastNumber(Integer docType, Integer sourceId, Date date) throws Exception
	{
		Integer last = readLastNumber(docType, sourceId, date);
		return last == null ? 0 : last;
	}

	private Integer readLastNumber(Integer docType, Integer sourceId, Date date) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectLastNumberQuery);
		query.setParameterList(createParams(docType, sourceId, date, null));
		DataRow row = _connector.executeOneRow(query);
		// No stored row gives null, which getLastNumber turns into 0 and commit turns into an
		// insert.
		return row == null ? null : row.getValueAsInt("LastNumber");
	}

	/**
	 * Trade documents are numbered apart from any warehouse (source 0), whatever source the caller
	 * gives.
	 */
	private static int getSourceId(Integer docType, Integer sourceId)
	{
		// A null source also maps to 0, so the parameter is never null.
		if (sourceId == null || DocumentCategory.getCategory(DocumentType.getType(docType)) == DocumentCategory.TradeDocument)
			return 0;
		return sourceId;
	}

	private List<DbParameter> createParams(Integer docType, Integer sourceId, Date date, Integer lastNumber)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(new DbParameterSingleValue("@DocType", DbType.Integer, docType));
		parameters.add(new DbParameterSingleValue("@SourceId", DbType.Integer, getSourceId(docType, sourceId)));
		parameters.add(new DbParameterSingleValue("@Year", DbType.Integer, calendar.get(Calendar.YEAR)));
		// The select passes null here and gets no @LastNumber parameter. Insert and update always
		// pass one.
		if (lastNumber != null)
			parameters.add(new DbParameterSingleValue("@LastNumber", DbType.Integer, lastNumber));
		return parameters;
	}
}
