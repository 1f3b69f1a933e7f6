/*
 * Reads the predefined remarks of one document type and turns them into a combo on a wizard step.
 * createDocRemarksControl loads the list through getDocRemarks. The combo's selection listener
 * passes the chosen text to addRemarks, which appends it to the remarks of the Document or
 * FinancialDocument given. The document type passed to the constructor is the only state.
 */
package pl.zallatia.android.wapromobile.entity.docRemarks;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;

/**
 * Predefined remarks of a document type (dbo_DocRemarks): a combo on the header step whose chosen
 * text is added to the document's remarks. Types without predefined remarks get no combo.
 */
public class DocRemarksService
{
	private static final String LabelText = "Uwagi predefiniowane";
	/**
	 * Rows come in ascending DocRemarksId order, and the combo shows them in that order.
	 */
	private final static String SelectQuery = "select Remarks from dbo_DocRemarks where DocType = @DocType order by DocRemarksId";

	private final Integer _documentType;

	public DocRemarksService(Integer documentType)
	{
		_documentType = documentType;
	}

	public List<String> getDocRemarks() throws Exception
	{
		IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(new DbParameterSingleValue("@DocType", DbType.Integer, _documentType));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		query.setParameterList(parameters);
		List<String> result = new ArrayList<String>();
		IDataReader reader = connector.executeReader(query);
		while (reader.nextResult())
		{
			// Rows whose Remarks value is NULL are skipped, so the list can be shorter than the
			// number of rows.
			if (!reader.isDBNull(0))
				result.add(reader.getString(0));
		}
		reader.close();
		return result;
	}

	/**
	 * Adds the combo at the index of the container; the last argument is the label (null: the
	 * default one).
	 */
	public ComboBox createDocRemarksControl(Context context, IControlContainer container, int verticalIndex, final BasePersistanceEntityElement document,
			String labelText) throws Exception
	{
		List<String> remarks = getDocRemarks();
		// A type with no remarks gets no combo at all; the caller receives null and must handle
		// it.
		if (remarks.isEmpty())
			return null;
		// The same array serves as both the shown texts and the values of the combo.
		String[] names = remarks.toArray(new String[0]);
		final ComboBox comboBox = WizardHelper.addComboBoxControl(context, container, verticalIndex, null, null,
				labelText != null ? labelText : LabelText, names, names, false, true, true);
		// The listener cannot throw, so any failure while updating the remarks goes to
		// ExceptionHandler instead of to the caller.
		comboBox.addOnSelectedChanged(() -> {
			try
			{
				addRemarks(document, comboBox.getSelectedText());
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		});
		return comboBox;
	}

	/**
	 * Appends the text on a new line of the remarks, unless they hold it already.
	 */
	public static void addRemarks(BasePersistanceEntityElement document, String text) throws Exception
	{
		if (text == null || text.length() == 0)
			return;
		// Any element that is not a Document is cast to FinancialDocument.
		String remarks = document instanceof Document ? ((Document) document).getRemarks() : ((FinancialDocument) document).getRemarks();
		// The check is a substring test: with remarks 'Deliver before noon' and text 'noon',
		// nothing is added.
		if (remarks != null && remarks.contains(text))
			return;
		// Example: remarks A and text B give A, a line break, then B; null or empty remarks give
		// just B.
		String newRemarks = remarks == null || remarks.length() == 0 ? text : remarks + "\n" + text;
		if (document instanceof Document)
			((Document) document).setRemarks(newRemarks);
		else
			((FinancialDocument) document).setRemarks(newRemarks);
	}
}
