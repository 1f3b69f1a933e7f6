/*
 * Fills a vertical layout with rows read from a list repository through DataSourceProvider,
 * rebuilding every view on each refresh. fillList stores the repository identity and the actions
 * switch. refresh then clears the layout, fetches the rows for the context data and adds a header
 * whenever the group id changes, followed by a label/value block per row. Rows with a usable
 * action get a click listener that builds an intent in runAction and starts it; a missing handler
 * app is reported through ExceptionHandler.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.IData;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Card section listing label/value rows of a list repository (columns of
 * BaseListDbDataRepository), grouped by their group: the group name heads each group when headers
 * are shown. A row with a click action dials, writes an e-mail or opens a web address.
 */
public class AttributeList extends LinearLayout
{
	/**
	 * Grey for labels, blue for values that react to a click.
	 */
	private static final int LabelColor = Color.rgb(110, 110, 110);
	private static final int ActionColor = Color.rgb(0, 90, 170);

	/**
	 * Null until fillList; refresh shows nothing while it stays null.
	 */
	private RepositoryIdentity _identity = null;
	private EntityData _contextData = null;
	private boolean _showHeader = true;
	private boolean _actionsEnabled = true;

	/**
	 * The constructor used when the view is inflated from a layout; it draws nothing until
	 * fillList is called.
	 */
	public AttributeList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * The rows are plain text, so the binary service (icons) is not needed to draw them.
	 */
	public AttributeList(Context context, BinaryService binaryService)
	{
		super(context);
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Whether each group starts with its name.
	 */
	public void showHeader(boolean show)
	{
		// Takes effect on the next refresh only; the current views are not rebuilt.
		_showHeader = show;
	}

	/**
	 * Binds the list to a repository and shows its rows for the given context data. sourceId is
	 * the data source's number, kept for the provider's call shape; actionsEnabled lets rows react
	 * to clicks.
	 */
	public void fillList(RepositoryIdentity identity, int sourceId, EntityData contextData, boolean actionsEnabled)
	{
		// Both are stored before refresh, which reads them.
		_identity = identity;
		_actionsEnabled = actionsEnabled;
		refresh(contextData);
	}

	/**
	 * Reloads the rows from the repository with new context data.
	 */
	public void refresh(EntityData contextData)
	{
		_contextData = contextData;
		// Views are cleared first, so a null identity leaves the list empty rather than stale, and
		// a failed load leaves only the rows added before the failure.
		removeAllViews();
		if (_identity == null)
			return;

		try
		{
			IData data = new DataSourceProvider().getData(_identity, _contextData, null);
			// A header goes before the first row and before any row whose group id differs from
			// the previous row's, compared with Objects.equals so null ids work. Rows are expected
			// sorted by group: for example, ids 1,1,2,1 give three headers.
			Object lastGroupId = null;
			boolean first = true;
			for (DataRow row : data.getData().getRows())
			{
				Object groupId = row.getValue(BaseListDbDataRepository.ColumnGroupId);
				if (_showHeader && (first || !Objects.equals(groupId, lastGroupId)))
					addGroupHeader(row.getValueAsString(BaseListDbDataRepository.ColumnGroupName));
				lastGroupId = groupId;
				first = false;
				addRow(row);
			}
		}
		catch (Exception exception)
		{
			// Any failure is handed to ExceptionHandler and not rethrown.
			ExceptionHandler.handleException(exception);
		}
	}

	private void addGroupHeader(String groupName)
	{
		// A group without a name gets no header, though its rows are still shown.
		if (groupName == null || groupName.length() == 0)
			return;

		TextView header = new TextView(getContext());
		header.setText(groupName);
		header.setTypeface(header.getTypeface(), Typeface.BOLD);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		header.setTextColor(Color.BLACK);
		// Padding is given in dp and converted to pixels through dp().
		header.setPadding(dp(8), dp(10), dp(8), dp(2));
		addView(header);
	}

	private void addRow(DataRow row)
	{
		LinearLayout item = new LinearLayout(getContext());
		item.setOrientation(VERTICAL);
		item.setPadding(dp(8), dp(4), dp(8), dp(4));

		TextView label = new TextView(getContext());
		label.setText(row.getValueAsString(BaseListDbDataRepository.ColumnLabel));
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
		label.setTextColor(LabelColor);
		item.addView(label);

		Object rawValue = row.getValue(BaseListDbDataRepository.ColumnValue);
		TextView value = new TextView(getContext());
		// A null value shows as empty text; any other value is shown through toString.
		value.setText(rawValue == null ? "" : rawValue.toString());
		value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		value.setTextColor(Color.BLACK);
		item.addView(value);

		// The action column must hold an AttributeListClickAction object, not its name or number,
		// for a click listener to be set.
		Object action = row.getValue(BaseListDbDataRepository.ColumnAction);
		Object argument = row.getValue(BaseListDbDataRepository.ColumnActionArgument);
		// A row is clickable only when actions are on, the action is a real one other than
		// NoAction, and the argument is non-blank; otherwise the value stays plain black text.
		if (_actionsEnabled && action instanceof AttributeListClickAction && action != AttributeListClickAction.NoAction
				&& argument != null && argument.toString().trim().length() > 0)
		{
			value.setTextColor(ActionColor);
			final AttributeListClickAction clickAction = (AttributeListClickAction) action;
			// Captured as trimmed text in the listener.
			final String clickArgument = argument.toString().trim();
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					runAction(clickAction, clickArgument);
				}
			});
		}

		addView(item);
	}

	private void runAction(AttributeListClickAction action, String argument)
	{
		Intent intent = null;
		switch (action)
		{
			case Call:
				// Spaces are removed from the number, so "12 345 67 89" dials "123456789".
				// ACTION_DIAL only opens the dialer with the number; it does not place the call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + argument.replace(" ", "")));
				break;
			case SendEmail:
				// The argument is used as the address without any check.
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + argument));
				break;
			case ShowUrl:
				// Arguments that don't match Android's WEB_URL pattern are dropped without a
				// message.
				if (!Patterns.WEB_URL.matcher(argument).matches())
					return;
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(argument)));
				break;
			// The same as ShowUrl, without the pattern test.
			case ShowUrlWithoutCheck:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(argument)));
				break;
			// NoAction, and any other value, starts nothing.
			default:
				return;
		}

		try
		{
			getContext().startActivity(intent);
		}
		catch (ActivityNotFoundException exception)
		{
			// Covers the case where no installed app accepts the intent.
			ExceptionHandler.handleException(exception);
		}
	}

	/**
	 * An address typed without a scheme ("www.firma.pl") is opened as http.
	 */
	private static String withScheme(String url)
	{
		return url.contains("://") ? url : "http://" + url;
	}

	private int dp(int value)
	{
		// Converts dp to pixels for the screen density and rounds; for example, 8 dp at density
		// 2.0 gives 16 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
	}
}
