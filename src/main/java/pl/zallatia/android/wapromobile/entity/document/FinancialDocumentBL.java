/*
 * Business layer for KP and KW cash documents, built on FinancialDocument. createNewDocument
 * resets defaults, sets the type, checks the visit date and fills the header;
 * createFinancialDocument then adds one line per settlement. The validate and checkIfCanBeDeleted
 * methods report failure through setMessage and a false result instead of throwing. Numbering and
 * number editability both come from the numbering repositories, keyed by category, type and till,
 * so the type and till must be set before those calls.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Data.DataRow;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * The rules of cash documents (KP, KW): a new document for the visit, its number by the till's
 * numbering, lines paying settlements, and the checks before saving and deleting.
 */
public class FinancialDocumentBL extends FinancialDocument
{
	/**
	 * These texts are stored through setMessage when a check fails.
	 */
	private static final String FieldReadOnlyMessage = "Dokument zablokowany. Usuwanie zabronione.";
	private static final String FieldCustomerMessage = "Proszę wybrać kontrahenta.";
	private static final String FieldTillMessage = "Proszę wybrać kasę.";
	private static final String FieldAmountMessage = "Kwota dokumentu kasowego musi być większa od zera.";
	private static final String FieldDetailsMessage = "Dokument kasowy nie ma pozycji.";

	public FinancialDocumentBL(Date visitDate)
	{
		super();
		setVisitDate(visitDate);
	}

	public FinancialDocumentBL(Integer finDocId, Integer type, Integer status, Integer customerId, Integer payerId, Integer userId,
			Integer tillId, String number, Date issueDate, Date createDate, BigDecimal amount, String remarks,
			Integer remoteDelFlag, Integer printCount, Integer numberValue, BigDecimal currencyAmount,
			String currencySymbol, BigDecimal currencyConverter, Integer attributeValueBinarySignatureCustomerId,
			Integer attributeValueBinarySignatureUserId)
	{
		super(finDocId, type, status, customerId, payerId, userId, tillId, number, issueDate, createDate, amount, remarks, remoteDelFlag,
				printCount, numberValue, currencyAmount, currencySymbol, currencyConverter, attributeValueBinarySignatureCustomerId,
				attributeValueBinarySignatureUserId);
	}

	/**
	 * A number is given once the type and the till are known.
	 */
	@Override
	protected void generateDocumentNumber() throws Exception
	{
		DocumentType type = DocumentType.getType(getType());
		// Any other type, including an unset one that maps to InvalidDocType, returns without
		// changing the number.
		if (type != DocumentType.Kp && type != DocumentType.Kw)
			return;
		// The visit date takes priority, and the creation date is used only when no visit date is
		// set.
		Date date = getVisitDate() != null ? getVisitDate() : getCreateDate();
		setDocNumber(new DocNumerationRepository(null).getNumber(getCustomer(), DocumentCategory.FinancialDocument, getType(), getTillId(), date, null));
	}

	/**
	 * Starts a cash document of the type (KP or KW) when a visit can be made on the visit date.
	 */
	@Override
	public boolean createNewDocument(int type) throws Exception
	{
		// Defaults are reset before the type is set, so the chosen type survives whatever
		// setDefaults resets.
		setDefaults();
		setType(type);
		StringBuffer message = new StringBuffer();
		if (getVisitDate() == null)
			setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());
		// canCreateVisit writes its reason for refusing into message. That text becomes the
		// document message, and no header data is set.
		if (!canCreateVisit(getVisitDate(), message))
		{
			setMessage(message.toString());
			return false;
		}
		setHeaderDataForNewDocument();
		return true;
	}

	/**
	 * Adds a line for each settlement (a Bill, or a row of the bills list with BillId), paying its
	 * rest with payRest, with an amount to enter otherwise.
	 */
	public void createFinancialDocument(List bills, boolean payRest) throws Exception
	{
		for (Object element : bills)
		{
			Bill bill = null;
			if (element instanceof Bill)
				bill = (Bill) element;
			else if (element instanceof DataRow)
				bill = Bill.find(((DataRow) element).getValueAsInt("BillId"), null);
			// Elements that are neither a Bill nor a DataRow, and ids that Bill.find does not
			// resolve, are skipped without an error.
			if (bill == null)
				continue;
			FinancialDocumentDetail detail = new FinancialDocumentDetail();
			detail.setBillId(bill.getBillId());
			detail.setDocumentId(bill.getDocumentId());
			detail.setCurrencySymbol(getCurrencySymbol());
			// With payRest, the line pays the bill's remaining worth rounded to two places by
			// DocumentMath (a remaining 120.5 becomes 120.50). Otherwise the amount starts at zero
			// so it can be entered by hand.
			detail.setAmount(payRest ? DocumentMath.roundToBigDecimal(new BigDecimal(bill.WorthToPay()), 2) : BigDecimal.ZERO);
			detail.setCurrencyAmount(BigDecimal.ZERO);
			addDetail(detail);
			// Only the first settlement added becomes the header's bill and base document. A
			// header that already has a bill keeps it.
			if (getBillId() == null)
			{
				setBillId(bill.getBillId());
				setBaseDocumentId(bill.getDocumentId());
			}
		}
	}

	@Override
	public boolean checkIfCanBeDeleted() throws Exception
	{
		// The read-only check comes first, so a locked document reports the lock message even when
		// the delete right is also missing.
		if (isReadOnly())
		{
			setMessage(FieldReadOnlyMessage);
			return false;
		}
		StringBuffer message = new StringBuffer();
		// The delete right is checked per document type with the KUsuwanie range, and the
		// repository's refusal text becomes the message.
		if (!(new AccessDefinitionRepository(null)).CheckAccessDefinition(DocumentType.getType(getType()), AccessRange.KUsuwanie, null, message))
		{
			setMessage(message.toString());
			return false;
		}
		return true;
	}

	@Override
	public void setHeaderDataForNewDocument() throws Exception
	{
		setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
		setIssueDate(Cloner.clone(getVisitDate()));
		setCreateDate(Cloner.clone(getVisitDate()));
		// The number becomes editable only when the numbering definition for this type and till
		// allows it.
		if (new DocNumerationDefRepository(null).IsNumberEditable(DocumentCategory.FinancialDocument, getType(), getTillId()))
			SetNumberEditable();
	}

	@Override
	public void editDocument() throws Exception
	{
		// A read-only document never gets an editable number, even when the numbering definition
		// allows one.
		if (!isReadOnly() && new DocNumerationDefRepository(null).IsNumberEditable(DocumentCategory.FinancialDocument, getType(), getTillId()))
			SetNumberEditable();
	}

	/**
	 * A stored document that is not read-only is marked for deletion.
	 */
	@Override
	public void deleteDocument() throws Exception
	{
		// Status 0 is KDocumentNotExists; a document with that status, and a read-only one, keep
		// their current state.
		if (getStatus() != DocumentStatus.KDocumentNotExists.getValue() && !isReadOnly())
			setState(EntityState.Deleted);
	}

	@Override
	public boolean validateDocHeader()
	{
		// The checks run in the order customer, till, amount and stop at the first failure, so
		// only that check's message is set.
		if (getCustomerId() == null)
		{
			setMessage(FieldCustomerMessage);
			return false;
		}
		// A till id of 0 counts as no till, the same as null.
		if (getTillId() == null || getTillId() == 0)
		{
			setMessage(FieldTillMessage);
			return false;
		}
		// Amounts below DocumentMath.OneHundredth fail. compareTo ignores scale, so 2.0 and 2.00
		// compare as equal.
		if (getAmount() == null || getAmount().compareTo(DocumentMath.OneHundredth) < 0)
		{
			setMessage(FieldAmountMessage);
			return false;
		}
		return true;
	}

	@Override
	public boolean validateDocPosition()
	{
		if (!hasDetails())
		{
			setMessage(FieldDetailsMessage);
			return false;
		}
		return true;
	}

	/**
	 * Both hooks are empty, so changing the customer or the warehouse updates no other field of a
	 * cash document.
	 */
	@Override
	protected void setDataAfterSetCustomer() throws Exception
	{
	}

	@Override
	protected void setDataAfterSetWarehouse() throws Exception
	{
	}
}
