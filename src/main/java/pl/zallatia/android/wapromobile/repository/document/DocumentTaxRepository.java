/*
 * Reads and writes the tax rows of documents, each keyed by DocumentId and TaxCode.
 * loadDocumentTaxCollection and find map rows through the static createEntity, which marks each
 * row Unchanged. modify hands the row and the three statements to write from
 * DocumentEntityRepository, and createParams supplies the values those statements bind.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;

/**
 * The VAT rows of documents (dbo_DocumentTax), one per document and tax code.
 */
public class DocumentTaxRepository extends DocumentEntityRepository<DocumentTax>
{
	private final static String SelectQuery = "select DocumentId, TaxCode, TaxValue, WorthNet, WorthGross, WorthTax from dbo_DocumentTax";
	/**
	 * Rows are sorted by TaxCode, so one document's rows come back in a stable order.
	 */
	private final static String SelectByDocumentQuery = SelectQuery + " where DocumentId = @DocumentId order by TaxCode";
	private final static String InsertQuery = "insert into dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthGross, WorthTax) "
			+ "values (@DocumentId, @TaxCode, @TaxValue, @WorthNet, @WorthGross, @WorthTax)";
	/**
	 * The key columns DocumentId and TaxCode appear only in the where clause, so an update cannot
	 * move a row to another document or tax code.
	 */
	private final static String UpdateQuery = "update dbo_DocumentTax set TaxValue = @TaxValue, WorthNet = @WorthNet, WorthGross = @WorthGross, "
			+ "WorthTax = @WorthTax where DocumentId = @DocumentId and TaxCode = @TaxCode";
	private final static String DeleteQuery = "delete from dbo_DocumentTax where DocumentId = @DocumentId and TaxCode = @TaxCode";

	public DocumentTaxRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
	}

	public List<DocumentTax> loadDocumentTaxCollection(Document document) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));
		return readList(SelectByDocumentQuery, parameters, DocumentTaxRepository::createEntity);
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		// The select has no where clause; the identity handed to findFirst is what picks the row.
		return findFirst(SelectQuery, entityIdentity, DocumentTaxRepository::createEntity);
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		return write((DocumentTax) element, InsertQuery, UpdateQuery, DeleteQuery);
	}

	@Override
	protected List<DbParameter> createParams(DocumentTax tax)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, tax.getDocumentId()));
		// Every value except DocumentId is bound as text. TaxCode goes as it is, TaxValue goes
		// through plain, and the three worths go through DocumentMath.roundToText, so the stored
		// amounts carry that method's rounding rather than the raw BigDecimal.
		parameters.add(createParameter("@TaxCode", DbType.Text, tax.getTaxCode()));
		parameters.add(createParameter("@TaxValue", DbType.Text, plain(tax.getTaxValue())));
		parameters.add(createParameter("@WorthNet", DbType.Text, DocumentMath.roundToText(tax.getWorthNet())));
		parameters.add(createParameter("@WorthGross", DbType.Text, DocumentMath.roundToText(tax.getWorthGross())));
		parameters.add(createParameter("@WorthTax", DbType.Text, DocumentMath.roundToText(tax.getWorthTax())));
		return parameters;
	}

	private static DocumentTax createEntity(IDataReader reader) throws Exception
	{
		// The rate and the three worths are all read with readReal, so a loaded row may hold null
		// in any of them.
		DocumentTax tax = new DocumentTax(readInteger(reader, "DocumentId"), readText(reader, "TaxCode"), readReal(reader, "TaxValue"),
				readReal(reader, "WorthNet"), readReal(reader, "WorthGross"), readReal(reader, "WorthTax"));
		tax.setState(EntityState.Unchanged);
		return tax;
	}
}
