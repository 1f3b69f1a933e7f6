/*
 * Lists the lines of the cash document being edited, one row per line. getData takes the
 * FinancialDocDetail elements from the entity data and skips null or deleted lines. For each
 * remaining line it looks up the paid settlement's number and builds the one-line amount text with
 * getAmountInformation. Everything is gathered into a single DataTable wrapped in Data with the
 * caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.financialDocument;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.graphics.Color;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * The lines of a cash document being edited (the FinancialDocDetail elements given), one row each:
 * Id is the line's local number in the document, Title the number of the settlement it pays.
 */
public class FinancialDocumentDetailListRepository extends BaseListDbDataRepository
{
	/**
	 * These indexes must follow the column order in createColumns. A column added or moved there
	 * needs these constants changed to match.
	 */
	private final static int IdIndex = 0;
	private final static int TitleIndex = 1;
	private final static int AmountIndex = 2;
	private final static int CurrencySymbolIndex = 3;
	private final static int AmountInformationIndex = 4;
	private final static int ColorIndex = 5;

	public FinancialDocumentDetailListRepository(RepositoryIdentity repositoryIdentity)
	{
		setIdentity(repositoryIdentity);
	}

	@Override
	protected DataColumnCollection createColumns()
	{
		DataColumnCollection columns = new DataColumnCollection();
		columns.add(new DataColumn("Id"));
		columns.add(new DataColumn("Title"));
		columns.add(new DataColumn("Amount"));
		columns.add(new DataColumn("CurrencySymbol"));
		columns.add(new DataColumn("AmountInformation"));
		columns.add(new DataColumn("Color"));
		return columns;
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
	{
		DataTable dataTable = new DataTable();
		DataColumnCollection columns = createColumns();
		dataTable.loadColumns(columns);

		// No FinancialDocDetail elements (null) gives an empty table with the columns only.
		List<? extends IEntityElement> details = entityData.getEntityElementList(new Entity(EntityType.FinancialDocDetail.getValue()));
		if (details != null)
		{
			for (IEntityElement element : details)
			{
				FinancialDocumentDetail detail = (FinancialDocumentDetail) element;
				// Removed lines stay in the document until it is saved; they are not shown.
				if (detail == null || detail.getState() == EntityState.Deleted)
				{
					continue;
				}

				// A line without a bill id, or whose bill Bill.find does not return, gets a null
				// Title.
				Bill bill = detail.getBillId() != null ? Bill.find(detail.getBillId(), null) : null;

				Object[] row = new Object[columns.size()];
				row[IdIndex] = detail.getId();
				row[TitleIndex] = bill != null ? bill.getNumber() : null;
				row[AmountIndex] = detail.getAmount();
				row[CurrencySymbolIndex] = detail.getCurrencySymbol();
				row[AmountInformationIndex] = getAmountInformation(detail);
				// Every row gets the same black colour, since this list has no highlighting rule.
				row[ColorIndex] = Color.BLACK;
				dataTable.loadDataRow(row);
			}
		}

		Data data = new Data(dataTable);
		data.setSpecification(dataSpecification);
		return data;
	}

	/**
	 * The line's amount in the form of FinancialDocument.getAmountInformation in one line: the
	 * currency amount first for a currency other than PLN (no symbol counts as PLN, as for the
	 * document's lines), then the amount in zł.
	 */
	private static String getAmountInformation(FinancialDocumentDetail detail)
	{
		// Built up from an empty string, so a PLN line ends up as the zł amount alone.
		String result = "";
		String currencySymbol = detail.getCurrencySymbol();

		// EUR and USD get their sign in front of the currency amount. Any other non-PLN currency
		// shows the amount with no sign.
		if ("EUR".equals(currencySymbol))
		{
			result += "€ " + ValueFormatter.getStringValue(detail.getCurrencyAmount(), "C") + " ";
		}
		else if ("USD".equals(currencySymbol))
		{
			result += "$ " + ValueFormatter.getStringValue(detail.getCurrencyAmount(), "C") + " ";
		}
		else if (!FinancialDocument.isPLN(currencySymbol))
		{
			result += ValueFormatter.getStringValue(detail.getCurrencyAmount(), "C") + " ";
		}

		// The zł amount always closes the text. For example, a EUR line reads "€ <currency amount>
		// <amount> zł".
		return result + ValueFormatter.getStringValue(detail.getAmount(), "C") + " zł";
	}
}
