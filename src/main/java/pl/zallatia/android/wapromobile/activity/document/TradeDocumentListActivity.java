/*
 * Sets up the trade document list on top of BaseListDocumentActivity. It adds status, customer,
 * net and gross columns, restores the remembered sort and filters from pManager, and wires
 * selection mode to swap the visible menu items. A tap opens either the document editor or a
 * read-only summary card, guarded by the inherited cardWasOpened flag, and summarize totals the
 * currently filtered rows by document type. In onCreate the columns and document types are
 * prepared before initializeList, and the saved sort and filters are applied only after it.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataSource;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Trade document list (Paragon, Faktura), in the form of its sibling lists: restored sort and
 * filters, a card for the selected document and the net/gross totals per type.
 */
public class TradeDocumentListActivity extends BaseListDocumentActivity
{
	final private String TradeDocumentListTitle = "Dokumenty handlowe";

	/**
	 * A single Gson instance reads the JSON stored in preferences, for both the status filter and
	 * the date filters.
	 */
	private final Gson gson = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setWindowTitle(TradeDocumentListTitle);
		_activityName = "TradeDocumentListActivity";
		try
		{
			_listView.setTitle(TradeDocumentListTitle);
			_columnsCreator.addTextColumn("SysStatus", "Status sys.:", 2, FieldType.String, -2, "Number",
					false, true, null, 8F, 0, false, false, null, ColumnType.Text);

			_columnsCreator.addTextColumn("Name", "Kontrahent", 3, FieldType.String, -1, "Number",
					false, false, null, null, 0, false, true, null, ColumnType.ChooseFromTheList)
					.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

			// Net and gross are decimal columns with the "C" format, aligned to the end and
			// sharing width with the customer column by weight 1.0.
			ColumnAttributes columnAttributes = _columnsCreator.addTextColumn("WorthNet", "Netto:", 2, FieldType.Decimal, -1, "Number",
					true, false, null, 8F, 1, false, false, "C").getColumnAttributes();
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

			columnAttributes = _columnsCreator.addTextColumn("WorthGross", "Brutto:", 3, FieldType.Decimal, -1, "Number",
					true, false, null, 8F, 1, false, false, "C").getColumnAttributes();
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
			columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

			ColumnsData columnsData = _columnsCreator.getColumnsData();

			setDocumentTypeList(getDocumentTypeList(DocumentListType.TradeList));
			prepareBusinessFilters();

			// Container data left by the window that opened this list, if any, is passed to
			// initializeList as its context.
			EntityData containerData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.TradeDocument.getValue());
			enabledMultiSelection(true);
			setOnSelectionModeMenuItemClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						// Print, copy and e-mail are visible only in multi-selection mode, while
						// new, server delete and summary are visible only outside it, so the two
						// groups always switch in opposite directions.
						handleSelectionMode();
						setVisiblePrintMenuItem(isMultiSelectionMode());
						setVisibleCopyMenuItem(isMultiSelectionMode());
						setVisibleMailMenuItem(isMultiSelectionMode());
						setVisibleNewMenuItem(!isMultiSelectionMode());
						setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
						setVisibleSummariseMenuItem(!isMultiSelectionMode());
					}
					catch (Exception ex)
					{
						ExceptionHandler.handleException(ex);
					}
				}
			});

			createDocumentsContextMenu(MENU_ITEM_PRINT | MENU_ITEM_EMAIL | MENU_ITEM_COPY);
			initializeList(new RepositoryIdentity(RepositoryType.TradeDocumentList.getValue()), 1, columnsData, containerData);

			// Sort choices on these columns are remembered under the activity name, which also
			// prefixes every preference key read below.
			_listView.setRememberChoicesOptions(_activityName, new ArrayList<String>(Arrays.asList("Number", "IssueDate", "StatusOpis", "CreateDate", "Name")));

			String sortedByColumn = pManager.getString(_activityName + "sortedByColumn");
			int sortedDirection = pManager.getInt(_activityName + "sortedDirection");
			// A stored direction of -1 is taken as no saved sort, and the list falls back to
			// newest created first.
			if (sortedDirection != -1)
				sort(sortedByColumn, SortDirection.getType(sortedDirection));
			else
				sort("CreateDate", SortDirection.Descending);

			_listView.setRememberFilterChoicesOptions(_activityName, new ArrayList<String>(Arrays.asList("IssueDate", "CreateDate", "StatusOpis")));

			String chosenFilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");
			// An empty string means no status filter was saved; otherwise the JSON list of
			// statuses becomes an IsContainedIn filter on StatusOpis.
			if (!Objects.equals(chosenFilterStatusOpis, ""))
			{
				ArrayList<Integer> statuses = gson.fromJson(chosenFilterStatusOpis, ArrayList.class);
				HashMap<FilterOperation, FilterValue> filterMap = new HashMap<>();
				filterMap.put(FilterOperation.IsContainedIn, new FilterValue(statuses));
				_savedFilterMap.put("StatusOpis", filterMap);
			}
			restoreDateFilter("CreateDate");
			restoreDateFilter("IssueDate");

			// All restored filters are handed over together and applied with a single filter call.
			_listView.setFirstTimeFilterMap(_savedFilterMap);
			_listView.filter();

			// Restored filters that leave nothing to show are dropped.
			if (_listView.getCustomAdapter().getCount() == 0)
			{
				_listView.clearFilters();
				_listView.filter();
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * A saved date range of the column, with "actualDate" as its end meaning "up to now".
	 */
	private void restoreDateFilter(String columnName) throws Exception
	{
		// An empty stored string means no range was saved for this column.
		String chosenFilter = pManager.getString(_activityName + "chosenFilter" + columnName);
		if (Objects.equals(chosenFilter, ""))
			return;

		// The pattern must match the text form in which the dates were written into the stored
		// JSON.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);
		boolean toNow = Objects.equals(pManager.getString(_activityName + "chosenFilterDateTo" + columnName), "actualDate");
		// The stored JSON is a two-element array of date strings: the start, then the end.
		Object[] dates = gson.fromJson(chosenFilter, Object[].class);
		dates[0] = sdf.parse((String) dates[0]);
		// When the end was saved as "actualDate", the stored end is ignored and replaced by the
		// current moment at restore time.
		dates[1] = toNow ? new Date() : sdf.parse((String) dates[1]);

		FilterValue filterValue = new FilterValue(dates);
		// The range is marked as a date value and stored as a Between filter under the column
		// name, replacing any earlier entry for that column.
		filterValue.setTimeDateFormat(TimeDateFormat.Date);
		HashMap<FilterOperation, FilterValue> filterMap = new HashMap<>();
		filterMap.put(FilterOperation.Between, filterValue);
		_savedFilterMap.put(columnName, filterMap);
	}

	/**
	 * Marks the approved trade documents (Paragon, Faktura) not yet flagged.
	 */
	@Override
	protected String PrepareSrvDocDelQuery(SrvDocDelMode mode)
	{
		// The status and type numbers come from DocumentStatus and DocumentType; rows already
		// flagged are excluded, so running the statement again changes no further rows.
		return "UPDATE dbo_Document SET RemoteDelFlag=1 WHERE Status=" + DocumentStatus.KApproved.getValue()
				+ " AND RemoteDelFlag=0 AND Type IN (" + DocumentType.Paragon.getValue() + ", " + DocumentType.Faktura.getValue() + ")";
	}

	/**
	 * Opens the first selected document: the editor when it can be modified, otherwise the
	 * document card as a review at the summary step.
	 */
	@Override
	public void showCard()
	{
		List<DataRow> selectedItems = _listView.getSelectedItems();
		try
		{
			// A tap while cardWasOpened is set opens nothing.
			if (!cardWasOpened && selectedItems.size() > 0)
			{
				Integer documentId = selectedItems.get(0).getValueAsInt("DocumentId");
				Document document = Document.find(documentId);
				// A document that refuses editing opens nothing; its message is shown as a toast
				// only when it is not empty, and the flag stays clear.
				if (!document.canDocumentEdit())
				{
					if (document.getMessage().length() > 0)
						showToast(document.getMessage());
					return;
				}
				cardWasOpened = true;

				WaproMobileApplication application = (WaproMobileApplication) getApplication();
				EntityData containerData = new EntityData();
				// Editable documents go to DocumentEdit with only ids and the trade context;
				// read-only ones go to DocumentCard with the document loaded in the trade context.
				if (!document.isReadOnly())
				{
					Entity entity = new Entity(EntityType.DocumentEdit.getValue());
					containerData.setValue(entity, "DocumentId", documentId);
					containerData.setValue(entity, "CustomerId", _customerId);
					containerData.setValue(entity, "DocumentContext", DocumentContextType.TradeDocument.getValue());
					application.addContainerData(WindowType.DocumentEdit.getValue(), containerData);
					// The editor starts without a result callback; _isDataChanged is set to 1 at
					// launch.
					application.startActivity(WindowType.DocumentEdit);
					_isDataChanged = 1;
				}
				else
				{
					Entity entity = new Entity(EntityType.Document.getValue());
					containerData.addEntityElement(entity, Document.find(documentId, DocumentContextType.TradeDocument));
					containerData.setValue(entity, "IsReview", true);
					containerData.setValue(entity, "StepsCount", _stepsCount);
					containerData.setValue(entity, "CurrentStepIndex", _fakeSummaryStepIndex);
					application.addContainerData(WindowType.DocumentCard.getValue(), containerData);
					// The summary step's value also serves as the request code for the card's
					// result.
					application.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
				}
			}
		}
		catch (Exception ex)
		{
			// Clearing the flag on failure lets the user tap again.
			cardWasOpened = false;
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Net and gross totals of the filtered rows, for invoices and receipts; null when all are 0.
	 */
	@Override
	public CharSequence summarize() throws Exception
	{
		// Index 0 holds the net sum and index 1 the gross sum, one array for invoices and one for
		// receipts.
		double[] invoice = new double[2];
		double[] receipt = new double[2];
		IDataSource dataSource = _listView.getDataSource();
		if (dataSource != null)
		{
			IData items = dataSource.getItems();
			DataTable table = items != null ? items.getData() : null;
			DataRowCollection rows = table != null ? table.getRows() : null;
			if (rows != null)
			{
				// Only rows that pass the current filters are counted.
				for (DataRow row : rows.filteredIterator())
				{
					DocumentType type = DocumentType.getType(row.getValueAsInt("Type"));
					// Rows of any other type are skipped and a null amount counts as 0; for
					// example, two invoices with net 100 and 50 give invoice[0] = 150.
					double[] sums = type == DocumentType.Faktura ? invoice : type == DocumentType.Paragon ? receipt : null;
					if (sums == null)
						continue;
					Double net = row.getValueAsDouble("WorthNet");
					Double gross = row.getValueAsDouble("WorthGross");
					sums[0] += net != null ? net : 0;
					sums[1] += gross != null ? gross : 0;
				}
			}
		}

		// When both types total exactly 0, no summary is returned.
		if (invoice[0] == 0 && invoice[1] == 0 && receipt[0] == 0 && receipt[1] == 0)
			return null;

		SpannableStringBuilder sb = new SpannableStringBuilder();
		// Invoices always come first, then receipts; a type whose sums are both 0 is left out by
		// appendSection.
		appendSection(sb, "Faktury:", invoice);
		appendSection(sb, "Paragony:", receipt);
		return sb;
	}

	private void appendSection(SpannableStringBuilder sb, String header, double[] sums)
	{
		if (sums[0] == 0 && sums[1] == 0)
			return;
		// The blank-line separator goes only between sections, never before the first one.
		if (sb.length() > 0)
			sb.append("\n\n");
		SpannableString string = new SpannableString(header);
		string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), 0);
		sb.append(string);
		// Each section lists net and then gross, formatted with "C" and followed by CurrencyLabel,
		// each on its own line indented by two tabs.
		string = new SpannableString(String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", strNetto, ValueFormatter.getStringValue(sums[0], "C"), CurrencyLabel,
				strBrutto, ValueFormatter.getStringValue(sums[1], "C"), CurrencyLabel));
		string.setSpan(new StyleSpan(Typeface.NORMAL), 0, string.length(), 0);
		sb.append(string);
	}
}
