/*
 * Meant to be used in order: setDataItem, then checkBeforeStart, then getMessage, which reads the
 * text left by the last check.
 */
package pl.zallatia.android.wapromobile.utils.Mail;

import java.util.List;

import ZallaTia.Data.DataRow;

/**
 * Judges a list selection before its documents are sent by e-mail: one mail goes to one customer,
 * so at least one document must be selected and all of them must belong to the same customer.
 */
public class MailValidate {

	private static final String MsgNothingSelected = "Nie zaznaczono żadnego dokumentu.";
	private static final String MsgDifferentCustomers = "Wysłać e-mailem można tylko dokumenty jednego kontrahenta.";

	/**
	 * Kept by reference, so changes made to the list before checkBeforeStart are seen by it.
	 */
	private List<DataRow> _dataItems = null;
	private String _message = null;

	public void setDataItem(List<DataRow> dataItems) {
		_dataItems = dataItems;
	}

	/**
	 * True when the selection can be sent; otherwise getMessage tells why not.
	 */
	public boolean checkBeforeStart() {
		// Cleared first so a passing check leaves no message from an earlier failed one.
		_message = null;
		if (_dataItems == null || _dataItems.isEmpty()) {
			_message = MsgNothingSelected;
			return false;
		}
		// The first row's CustomerId is the one all rows must match.
		Integer customerId = _dataItems.get(0).getValueAsInt("CustomerId");
		for (DataRow row : _dataItems) {
			Integer rowCustomerId = row.getValueAsInt("CustomerId");
			// Null-aware comparison: two rows without a customer count as the same customer, while
			// null against 5 differs.
			if (customerId == null ? rowCustomerId != null : !customerId.equals(rowCustomerId)) {
				_message = MsgDifferentCustomers;
				return false;
			}
		}
		return true;
	}

	public String getMessage() {
		return _message;
	}
}
