/*
 * Reads the numbering definition for a category, document type and source from
 * dbo_DocNumerationDef, preferring a row of the given source over the shared row of source 0, and
 * builds an unsaved default when neither exists. getNumerationDef binds the three parameters and
 * hands them to readDef, which maps the single row; IsNumberEditable only reads the flag from that
 * result. The connector is taken from the application's database manager at construction and
 * reused for every query.
 */
package pl.zallatia.android.wapromobile.repository.docNumerationDef;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.GenericDataDbRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;

/**
 * Numbering definitions (dbo_DocNumerationDef): the template of the numbers of a document type
 * for a source (warehouse, till, 0 for trade documents and orders) and whether the user may edit
 * the number. A source without its own definition uses the type's definition of source 0.
 */
public class DocNumerationDefRepository extends GenericDataDbRepository
{
	/**
	 * '&' marks the digits of the counter (as many as written, zero padded), RRRR the year and MM
	 * the month of the document.
	 */
	public static final String DefaultTemplateMask = "&/MM/RRRR";

	/**
	 * The in-list matches both the source's own row and the shared row, and sorting by the
	 * coalesced source descending puts the positive source ahead of 0 before limit 1 keeps one;
	 * e.g. SourceId 5 with rows for 5 and 0 returns the 5 row, and a stored NULL SourceId counts
	 * as 0.
	 */
	private final static String SelectQuery = "select DocNumerationDefId, TemplateMask, NumberEditable from dbo_DocNumerationDef "
			+ "where Category = @Category and DocType = @DocType and coalesce(SourceId, 0) in (@SourceId, 0) "
			+ "order by coalesce(SourceId, 0) desc limit 1";

	/**
	 * Plain holder of one definition; docNumerationDefId stays null for the default built in code.
	 */
	public static class DocNumerationDef
	{
		public Integer docNumerationDefId;
		public String templateMask;
		public boolean numberEditable;
	}

	private final IDbConnector _connector;

	public DocNumerationDefRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	public Boolean IsNumberEditable(DocumentCategory category, Integer docType, Integer sourceId) throws Exception
	{
		// The lookup takes the source before the document type, so the arguments are passed in a
		// different order from this method's own.
		DocNumerationDef def = getNumerationDef(category, sourceId, docType);
		return def.numberEditable;
	}

	/**
	 * The definition of the document type for the source (warehouse, till or 0); without a stored one, an unsaved one with
	 * the default template (the type's symbol before it) that does not allow editing.
	 */
	public DocNumerationDef getNumerationDef(DocumentCategory category, Integer sourceId, Integer docType) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(new DbParameterSingleValue("@Category", DbType.Integer, category.getValue()));
		parameters.add(new DbParameterSingleValue("@DocType", DbType.Integer, docType));
		// A null source is sent as 0, so only the shared definition can match.
		parameters.add(new DbParameterSingleValue("@SourceId", DbType.Integer, sourceId == null ? 0 : sourceId));
		DocNumerationDef def = readDef(SelectQuery, parameters);
		if (def == null)
		{
			def = new DocNumerationDef();
			DocumentType type = DocumentType.getType(docType);
			// Example: for Faktura the default mask becomes "FV &/MM/RRRR", while InvalidDocType
			// gets the bare mask with no symbol or space.
			def.templateMask = (type == DocumentType.InvalidDocType ? "" : getSymbol(type) + " ") + DefaultTemplateMask;
			def.numberEditable = false;
		}
		return def;
	}

	/**
	 * The short symbol that starts the numbers of the type (an invoice number starts with "FV ",
	 * as the fiscal printout expects), keeping the numbers within the 30 characters of Number.
	 */
	private static String getSymbol(DocumentType type)
	{
		switch (type)
		{
			case Faktura:
				return "FV";
			case Paragon:
				return "PA";
			case Offer:
				return "OF";
			case Mw:
				return "MM";
			case ProformaInvoice:
				return "PRO";
			case ZamowienieOdb:
				return "ZO";
			case ZamowienieDost:
				return "ZD";
			default:
				// Types without a short symbol use their enum name in upper case, e.g. Wz gives
				// "WZ".
				return type.name().toUpperCase();
		}
	}

	private DocNumerationDef readDef(String query, List<DbParameter> parameters) throws Exception
	{
		DbExecuteSingleQuery singleQuery = new DbExecuteSingleQuery();
		singleQuery.setQueryTemplate(query);
		singleQuery.setParameterList(parameters);
		DataRow row = _connector.executeOneRow(singleQuery);
		if (row == null)
			return null;
		DocNumerationDef def = new DocNumerationDef();
		def.docNumerationDefId = row.getValueAsInt("DocNumerationDefId");
		def.templateMask = row.getValueAsString("TemplateMask");
		Integer editable = row.getValueAsInt("NumberEditable");
		// Only a stored 1 allows editing; NULL or any other value leaves the number fixed.
		def.numberEditable = editable != null && editable == 1;
		return def;
	}
}
