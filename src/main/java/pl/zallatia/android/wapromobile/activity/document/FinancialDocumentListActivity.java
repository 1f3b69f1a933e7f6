/*
 * Shows a list of cash documents and restores the user's last sort and saved filters from
 * preferences before the first load. If the restored filters match no rows, the list is reloaded
 * with no filters. A tap on a selected row opens either the edit window or a read-only summary
 * card, depending on the document's state. summarize() totals the amounts of the currently
 * filtered rows by document type and currency. It turns those totals into styled text with an
 * intake section, an outgo section and their balance.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Builds on BaseListDocumentActivity, whose fields (_listView, _columnsCreator, pManager,
 * _savedFilterMap, cardWasOpened) are used throughout. This class supplies the columns, the filter
 * restoration, the card opening and the summary.
 */
public class FinancialDocumentListActivity extends BaseListDocumentActivity {

    /**
     * Used both as the window title and as the list view title in onCreate.
     */
    final private String FinanceDocumentListTitle = "Dokumenty kasowe";
    final private String PayerHeader 		= "P\u0142atnik";
    final private String AmountHeader 		= "Kwota:";
    final private String CashHeader 		= "Kasa:";
    final private String strBilans 			= "Bilans:";

    /**
     * Parses the JSON-encoded filter choices kept in preferences, which onCreate reads back.
     */
    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstaceState) {
        // Runs first, so the inherited list view, column creator and preferences are in place
        // before the setup below uses them.
        super.onCreate(savedInstaceState);

        setWindowTitle(FinanceDocumentListTitle);
        _activityName = "FinancialDocumentListActivity";
        try {
            _listView.setTitle(FinanceDocumentListTitle);
            // Every column must be registered before getColumnsData is read and passed to
            // initializeList. Columns added later would not reach the list.
            _columnsCreator.addTextColumn("Cash",    CashHeader,     2,  FieldType.String,   -2, "Number", false, true, null, 8f, null, false, false, null, ColumnType.Text);
            // Attributes added to the collection returned here belong to the column just created.
            // The code relies on this to give each column its weight and gravity.
            ColumnAttributes columnAttributes = _columnsCreator.addTextColumn("Payer",   PayerHeader,       3, FieldType.String, -1, "Number", false, false, null, null, 0, false, true, null, ColumnType.ChooseFromTheList).getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            columnAttributes = _columnsCreator.addTextColumn("AmountInformation","Kwota",    2,  FieldType.String,   -1, "Number", true, false, null, 8.6f, 1, false, false, "C2").getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),	    Integer.toString(5)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            columnAttributes = _columnsCreator.addTextColumn("CurrencySymbol","Waluta ",3,  FieldType.String,   -1, "Number", true, false, null, 8.6f, 1, false).getColumnAttributes();
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),	    Integer.toString(5)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(),        Integer.toString(80)));
            // The currency column's header colour and text colour are both taken from the "Color"
            // value mapping rather than fixed.
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(),"Color"));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(),  "Color"));

            ColumnsData columnsData  = _columnsCreator.getColumnsData();

            // The finance document types are set before business filters are prepared and before
            // the list is initialised, which both come after this call.
            setDocumentTypeList(getDocumentTypeList(DocumentListType.FinanceList));
            prepareBusinessFilters();
            // Reads the container data that the application holds for the finance document window
            // and hands it to initializeList.
            EntityData containerData = (EntityData) ((WaproMobileApplication) this.getApplication()).getContainerData(WindowType.FinanceDocument.getValue());
            enabledMultiSelection(true);
            // The listener is defined in the field below. It switches menu items whenever
            // selection mode is toggled.
            setOnSelectionModeMenuItemClickListener(_onSelectionModeClick);

            createDocumentsContextMenu(3);
            initializeList(new RepositoryIdentity(RepositoryType.FinancialDocumentList.getValue()), 1, columnsData, containerData);

            /* obsługa zapamiętywania wyborów w znacznikach */
            ArrayList<String> visibleRememberColumns = new ArrayList<String>(Arrays.asList("Number", "IssueDate", "StatusOpis", "CreateDate", "Payer", "CurrencySymbol"));
            // Remembered column choices are stored under the activity name. The same name prefixes
            // every preference key read below.
            _listView.setRememberChoicesOptions(_activityName, visibleRememberColumns);

            String sortedByColumn = pManager.getString(_activityName + "sortedByColumn");
            int sortedDirection = pManager.getInt(_activityName + "sortedDirection");
            // A stored direction of -1 means no sort was saved. In that case the list falls back
            // to CreateDate, newest first.
            if (sortedDirection != -1) {
                sort(sortedByColumn, SortDirection.getType(sortedDirection));
            } else {
                sort("CreateDate", SortDirection.Descending);
            }
            /* obsługa zapamiętywania wyborów w filtrach */
            ArrayList<String> visibleRememberFilters = new ArrayList<String>(Arrays.asList("IssueDate", "CreateDate","StatusOpis"));
            _listView.setRememberFilterChoicesOptions(_activityName, visibleRememberFilters);
            // Parses the date strings stored in the saved filters. The English locale makes month
            // abbreviations parse the same way on any device language.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

            // An empty string means no filter was saved for that column. Each non-empty value
            // becomes a one-entry operation map in _savedFilterMap, keyed by column name.
            String chosenFilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");
            String chosenFilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");
            String chosenFilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");

            if (!Objects.equals(chosenFilterStatusOpis, "")) {
                // Status filters are stored as a JSON array of values, and the list is matched
                // with IsContainedIn.
                ArrayList<Integer> filter = gson.fromJson(chosenFilterStatusOpis, ArrayList.class);
                FilterValue filterValue = new FilterValue(filter);

                FilterOperation fop = FilterOperation.IsContainedIn;
                HashMap<FilterOperation, FilterValue> chosenFilterStatusOpisMap = new HashMap<FilterOperation, FilterValue>();
                chosenFilterStatusOpisMap.put(fop, filterValue);
                _savedFilterMap.put("StatusOpis", chosenFilterStatusOpisMap);
            }

            if (!Objects.equals(chosenFilterCreateDate, "")) {
                String chosenFilterDateToCreateDate = pManager.getString(_activityName + "chosenFilterDateToCreateDate");
                boolean actualDateToCreateDateFilter = Objects.equals(chosenFilterDateToCreateDate, "actualDate");
                // The stored value is a two-element JSON array of formatted dates: index 0 is the
                // start and index 1 the end. A failed parse throws to the catch below and skips
                // the rest of the setup, including the first filter() call.
                Object[] filter = gson.fromJson(chosenFilterCreateDate, Object[].class);
                filter[0] = sdf.parse((String) filter[0]);
                // When the companion key holds "actualDate", the saved end date is ignored and
                // replaced with the current time. The range then always reaches up to now.
                if (actualDateToCreateDateFilter) {
                    filter[1] = new Date();
                } else {
                    filter[1] = sdf.parse((String) filter[1]);
                }
                FilterValue filterValue = new FilterValue(filter);
                filterValue.setTimeDateFormat(TimeDateFormat.Date);

                FilterOperation fop = FilterOperation.Between;
                HashMap<FilterOperation, FilterValue> chosenFilterCreateDateMap = new HashMap<FilterOperation, FilterValue>();
                chosenFilterCreateDateMap.put(fop, filterValue);
                _savedFilterMap.put("CreateDate", chosenFilterCreateDateMap);
            }

            if (!Objects.equals(chosenFilterIssueDate, "")) {
                String chosenFilterDateToIssueDate = pManager.getString(_activityName + "chosenFilterDateToIssueDate");
                boolean actualDateToIssueDateFilter = Objects.equals(chosenFilterDateToIssueDate, "actualDate");
                // Follows the same steps as the CreateDate filter above, using the IssueDate keys.
                Object[] filter = gson.fromJson(chosenFilterIssueDate, Object[].class);
                filter[0] = sdf.parse((String) filter[0]);
                if (actualDateToIssueDateFilter) {
                    filter[1] = new Date();
                } else {
                    filter[1] = sdf.parse((String) filter[1]);
                }
                FilterValue filterValue = new FilterValue(filter);
                filterValue.setTimeDateFormat(TimeDateFormat.Date);

                FilterOperation fop = FilterOperation.Between;
                HashMap<FilterOperation, FilterValue> chosenFilterIssueDateMap = new HashMap<FilterOperation, FilterValue>();
                chosenFilterIssueDateMap.put(fop, filterValue);
                _savedFilterMap.put("IssueDate", chosenFilterIssueDateMap);
            }
            // The restored map is handed over as the first-time filter set, and filter() then
            // applies it to the loaded rows.
            _listView.setFirstTimeFilterMap(_savedFilterMap);
            _listView.filter();

            // Old choices can leave the list empty. If no row passes, every filter is cleared and
            // the list refiltered, so the user still sees documents.
            if (_listView.getCustomAdapter().getCount() == 0){
                _listView.clearFilters();
                _listView.filter();
            }
        } catch (Exception ex) {
            // Any failure during setup is passed to the shared handler. The activity keeps
            // whatever setup finished before the failure.
            ExceptionHandler.handleException(ex);
        }
    }

    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode srvDocDelMode) {
        // Marks every document whose status is KApproved and whose RemoteDelFlag is not yet set.
        // The mode argument does not change the query.
        return String.format("UPDATE dbo_FinancialDocument SET RemoteDelFlag=1 WHERE Status=%d AND RemoteDelFlag=0", DocumentStatus.KApproved.getValue());
    }

    @Override
    public void showCard() {
        // Only the first selected row is used. When nothing is selected, the method does nothing.
        List<DataRow> dataRows = _listView.getSelectedItems();
        try {
            // cardWasOpened stops a second window from opening on repeated taps. Within this
            // method it is reset only in the catch block.
            if (!cardWasOpened && dataRows.size() > 0) {
                Integer documentId = dataRows.get(0).getValueAsInt("FinDocId");
                FinancialDocument financialDocument = FinancialDocument.find(documentId);
                // A document that cannot be edited is not opened. Its message is shown only when
                // non-empty, and cardWasOpened stays false so another row can be tried.
                if (!financialDocument.canDocumentEdit()) {
                    if (financialDocument.getMessage().length() > 0) {
                        showToast(financialDocument.getMessage());
                    }
                    return;
                }
                cardWasOpened = true;
                WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
                EntityData containerData = new EntityData();
                // An editable document goes to the edit window with only its id. A read-only one
                // is loaded again in the FinancialDocument context and shown as a summary card.
                if (!financialDocument.isReadOnly()) {
                    containerData.setValue(new Entity(EntityType.DocumentEdit.getValue()), "DocumentId", documentId);
                    app.addContainerData(WindowType.FinDocumentEdit.getValue(), containerData);
                    app.startActivity(WindowType.FinDocumentEdit);
                    _isDataChanged = 1;
                } else {
                    Entity summaryEntity = new Entity(EntityType.FinancialDocument.getValue());
                    FinancialDocument fakeSummaryEntityValue = FinancialDocument.find(documentId, DocumentContextType.FinancialDocument);
                    containerData.addEntityElement(summaryEntity, fakeSummaryEntityValue);
                    // IsReview, StepsCount and CurrentStepIndex are stored on the same entity that
                    // holds the document, for the card window to read.
                    containerData.setValue(summaryEntity, "IsReview", true);
                    containerData.setValue(summaryEntity, "StepsCount", _stepsCount);
                    containerData.setValue(summaryEntity, "CurrentStepIndex", _fakeSummaryStepIndex);
                    app.addContainerData(WindowType.DocumentCard.getValue(), containerData);
                    // Started for result with the DOCUMENT_SUMMARY value as the request code, so
                    // the returning result can be told apart.
                    app.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                }
            }
        } catch (Exception ex) {
            cardWasOpened = false;
            ExceptionHandler.handleException(ex);
        }
    }

    private View.OnClickListener _onSelectionModeClick = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // handleSelectionMode runs first, so the isMultiSelectionMode checks below see the
                // new mode. Print and mail are visible only in multi-selection mode; new and
                // server delete are visible only outside it.
                handleSelectionMode();
                setVisiblePrintMenuItem(isMultiSelectionMode());

                setVisibleMailMenuItem(isMultiSelectionMode());
                setVisibleNewMenuItem(!isMultiSelectionMode());
                setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    @Override
    public CharSequence summarize() throws Exception {
        // valOgolem holds one row per type group: 0 for Kp, 1 for Kw, 2 for every other type. Each
        // row has four columns: column 0 is the total Amount; column 1 is Amount for PLN or a
        // missing symbol; column 2 is CurrencyAmount for EUR; column 3 is CurrencyAmount for USD.
        double[][] valOgolem = new double[3][4];
        IDataSource ds = this._listView.getDataSource();
        // Any missing link in the chain from data source to rows leaves every total at zero, and
        // the method then returns null.
        if (ds != null) {
            IData items = ds.getItems();
            if (items != null) {
                DataTable dt = items.getData();
                if (dt != null) {
                    DataRowCollection dataRowColl = dt.getRows();
                    if (dataRowColl != null) {
                        DocumentType docType;
                        int ind = 2;
                        // Only rows that pass the current filter are counted, so the summary
                        // follows what the list shows.
                        for (DataRow row : dataRowColl.filteredIterator()) {
                            docType = DocumentType.getType(row.getValueAsInt("Type"));
                            Double amount = row.getValueAsDouble("Amount");
                            Double currAmount = row.getValueAsDouble("CurrencyAmount");
                            String currSymbol   = row.getValueAsString("CurrencySymbol");
                            ind = docType == DocumentType.Kp ? 0 : docType == DocumentType.Kw ? 1 : 2;

                            valOgolem[ind][0] += amount != null ? amount : 0;
                            // A foreign currency other than EUR or USD adds to column 0 only and
                            // never to a detail column. A null amount counts as zero.
                            if (currSymbol!=null && !"PLN".equals(currSymbol))
                            {
                                if ("EUR".equals(currSymbol)) {
                                    valOgolem[ind][2] += currAmount != null ? currAmount : 0;
                                } else if ("USD".equals(currSymbol)) {
                                    valOgolem[ind][3] += currAmount != null ? currAmount : 0;
                                }
                            } else {
                                valOgolem[ind][1] += amount != null ? amount : 0;
                            }
                        }
                    }
                }
            }
        }
        // Returns null when both the Kp and the Kw totals are zero, even if rows of other types
        // carry amounts. Row 2 is never displayed. For example: Kp PLN 100; Kp EUR with Amount 430
        // and CurrencyAmount 100; Kw USD with Amount 200 and CurrencyAmount 50. These give row 0 =
        // [530, 100, 100, 0] and row 1 = [200, 0, 0, 50].
        if ((valOgolem[0][0] == 0 && valOgolem[1][0] == 0))
        {
            return null;
        }
        else
        {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

            // A section is added only when its total is non-zero. The balance section below is
            // always added once the method gets this far.
            if (valOgolem[0][0] != 0)
            {
                spannableStringBuilder.append(getSpanString("Kasa przyjmie\n", new StyleSpan(Typeface.BOLD)));
                spannableStringBuilder.append(getSpanString("Og\u00f3\u0142em: ", new StyleSpan(Typeface.BOLD)));
                spannableStringBuilder.append(getSpanString(String.format(" %s %s", ValueFormatter.getStringValue(valOgolem[0][0], "C"), "z\u0142") + "\n", new StyleSpan(Typeface.NORMAL)));
                spannableStringBuilder.append(getSpanString("Szczeg\u00f3\u0142owo:", new StyleSpan(Typeface.BOLD)));
                String str = String.format(" %s %s", ValueFormatter.getStringValue(valOgolem[0][1], "C"), "z\u0142");
                str += String.format("   |    %s %s", "\u20ac", ValueFormatter.getStringValue(valOgolem[0][2], "C"));
                str += String.format("   |    %s %s", "$", ValueFormatter.getStringValue(valOgolem[0][3], "C"));
                spannableStringBuilder.append(getSpanString(str + "\n\n", new StyleSpan(Typeface.NORMAL)));
            }
            if (valOgolem[1][0] != 0)
            {
                spannableStringBuilder.append(getSpanString("Kasa wyda\n", new StyleSpan(Typeface.BOLD)));
                spannableStringBuilder.append(getSpanString("Og\u00f3\u0142em: ", new StyleSpan(Typeface.BOLD)));
                spannableStringBuilder.append(getSpanString(String.format(" %s %s", ValueFormatter.getStringValue(valOgolem[1][0], "C"), "z\u0142") + "\n", new StyleSpan(Typeface.NORMAL)));
                spannableStringBuilder.append(getSpanString("Szczeg\u00f3\u0142owo:", new StyleSpan(Typeface.BOLD)));
                String str = String.format(" %s %s", ValueFormatter.getStringValue(valOgolem[1][1], "C"), "z\u0142");
                str += String.format("   |    %s %s", "\u20ac", ValueFormatter.getStringValue(valOgolem[1][2], "C"));
                str += String.format("   |    %s %s", "$", ValueFormatter.getStringValue(valOgolem[1][3], "C"));
                spannableStringBuilder.append(getSpanString(str + "\n\n", new StyleSpan(Typeface.NORMAL)));
            }

            // The balance subtracts row 1 from row 0 in each column. In the example above that
            // gives 330 overall, 100 PLN, 100 EUR and -50 USD.
            spannableStringBuilder.append(getSpanString("Bilans\n", new StyleSpan(Typeface.BOLD)));
            spannableStringBuilder.append(getSpanString("Og\u00f3\u0142em: ", new StyleSpan(Typeface.BOLD)));
            spannableStringBuilder.append(getSpanString(String.format(" %s %s", ValueFormatter.getStringValue(valOgolem[0][0]-valOgolem[1][0], "C"), "z\u0142")+"\n", new StyleSpan(Typeface.NORMAL)));
            spannableStringBuilder.append(getSpanString("Szczeg\u00f3\u0142owo:", new StyleSpan(Typeface.BOLD)));
            String str = String.format(" %s %s", ValueFormatter.getStringValue(valOgolem[0][1]-valOgolem[1][1], "C"), "z\u0142");
            str += String.format("   |    %s %s", "\u20ac", ValueFormatter.getStringValue(valOgolem[0][2]-valOgolem[1][2], "C"));
            str += String.format("   |    %s %s", "$", ValueFormatter.getStringValue(valOgolem[0][3]-valOgolem[1][3], "C"));
            spannableStringBuilder.append(getSpanString(str, new StyleSpan(Typeface.NORMAL)));

            return spannableStringBuilder;
        }
    }

    /**
     * Wraps the whole text in one style span with no span flags. The caller appends the pieces in
     * order to build the styled summary.
     */
    private SpannableString getSpanString(String text, StyleSpan style)
    {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(style, 0, spannableString.length(), 0);
        return spannableString;
    }
}
