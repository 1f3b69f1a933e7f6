/*
 * Mutable holder: every field except the file path is fixed by a constructor, and the file path
 * stays null until setFilePath is called.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import pl.zallatia.android.wapromobile.entity.sku.PriceForm;

/**
 * A document chosen in a list for printing or sending: its id, type, number, customer, price form
 * and the file its print is written to.
 */
public class DocumentCube {

	/**
	 * The ids are boxed Integers and may be null; nothing here checks them.
	 */
	private Integer _documentId;
	private Integer _documentType;
	private String _number;
	private Integer _customerId;
	private PriceForm _priceForm;
	private String _filePath;

	/**
	 * Delegates with a null price form, so getPriceForm then returns null.
	 */
	public DocumentCube(Integer documentId, Integer documentType, String number, Integer customerId) {
		this(documentId, documentType, number, customerId, null);
	}

	public DocumentCube(Integer documentId, Integer documentType, String number, Integer customerId, PriceForm priceForm) {
		_documentId = documentId;
		_documentType = documentType;
		_number = number;
		_customerId = customerId;
		_priceForm = priceForm;
	}

	public Integer getDocumentId() {
		return _documentId;
	}

	public Integer getDocumentType() {
		return _documentType;
	}

	public String getNumber() {
		return _number;
	}

	public Integer getCustomerId() {
		return _customerId;
	}

	public PriceForm getPriceForm() {
		return _priceForm;
	}

	public String getFilePath() {
		return _filePath;
	}

	public void setFilePath(String filePath) {
		_filePath = filePath;
	}
}
