/*
 * Shows one user message in a card with a single page. onCreate reads the message id passed
 * through the application's container data for the UserMessageCard window, loads the message and
 * marks it read, then preapareTabPages builds a Tab with its tab strip hidden and one detail page.
 * Content is filled lazily: on each selection change, the _selectedChanged listener maps the
 * selected page to a PageType and calls fillPage, which moves the shared header into that page and
 * writes the date and body. fillPage depends on _userMessage being loaded and on the content view
 * already being set, since it looks views up with findViewById.
 */
package pl.zallatia.android.wapromobile.activity.usermessage;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;

public class UserMessageCardActivity extends BaseActivity {

    private static final String LabelMessageDateText = "Data: ";
    private final String CardTitle = "Wiadomość";
    private final String PageDetailsName = "DETAIL";
    private final String PageDetailsTitle = "Szczegóły";
    private final static String LabelMessageBodyText = "Treść wiadomości";
    /**
     * Id read from the container data under the key "MessageId"; stays null when no card data was
     * passed.
     */
    private Integer _messageId;
    /**
     * Records each page type filled at least once, holding at most one entry per type.
     */
    private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
    private UserMessage _userMessage = null;
    private Tab _tab = null;
    /**
     * Header view inflated once and shared; fillPage moves it between page layouts rather than
     * inflating a copy per page.
     */
    private View _userMessageCardHeader = null;
    /**
     * Set after the date label is written, so the header text is filled only on the first fillPage
     * call.
     */
    private boolean _isHeaderFilled = false;
    enum PageType {
	DETAIL_PAGE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setDisplayHomeAsUpEnabled(true);

	// The container data is keyed by the window type's value; a null result skips loading and
	// leaves _userMessage null.
	EntityData card = (EntityData) ((WaproMobileApplication) getApplication())
		.getContainerData(WindowType.UserMessageCard.getValue());

	if (card != null) {
	    Entity messageEntityData = new Entity(EntityType.UserMessage.getValue());
	    try {
		_messageId = (Integer) card.getValue(messageEntityData, "MessageId");
		_userMessage = UserMessage.find(_messageId);
		// Marks the message read as soon as its card opens. Both exception types go to the same
		// handler, so a failed lookup still lets the tab pages be built.
		_userMessage.setReaded(true);
	    } catch (LibraryException e) {
		ExceptionHandler.handleException(e);
	    } catch (Exception e) {
		ExceptionHandler.handleException(e);
	    }
	}

	preapareTabPages();

    }

    private void fillPage(PageType pageType) throws Exception {
	if (_userMessageCardHeader == null) {
	    LayoutInflater inflater = (LayoutInflater) this
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    _userMessageCardHeader = inflater.inflate(R.layout.user_message_card_header, null);
	}

	// The shared header is moved into the layout of the selected page
	ViewParent parent = _userMessageCardHeader.getParent();
	LinearLayout headerParent = null;

	// A view can have only one parent, so the header is detached from its current page before
	// being added again; the cast expects that page layout to be a LinearLayout.
	if (parent != null) {
	    headerParent = (LinearLayout) parent;
	    headerParent.removeView(_userMessageCardHeader);
	}

	switch (pageType) {
	case DETAIL_PAGE:
	    LinearLayout detailLayout = (LinearLayout) findViewById(R.id.userMessageCardDetailLayout);
	    // Index 0 keeps the header above the page's own content; the enclosing ScrollView is then
	    // scrolled to the top so the header is visible.
	    detailLayout.addView(_userMessageCardHeader, 0);
	    ((ScrollView)detailLayout.getParent()).fullScroll(ScrollView.FOCUS_UP);
	    break;
	}

	if (!_isHeaderFilled) {
	    Label dateLabel = (Label) findViewById(R.id.userMessageDateLabel);
	    dateLabel.setText(LabelMessageDateText + _userMessage.getMessageDate().toLocaleString());
	    dateLabel.setTypeface(Typeface.BOLD);
	    dateLabel.setTextColor(Color.BLACK);

	    _isHeaderFilled = true;
	}

	switch (pageType) {
	case DETAIL_PAGE:

	    Label messageLabel = (Label) findViewById(R.id.userMessageCardMessageLabel);
	    Label messageTextBox = (Label) findViewById(R.id.userMessageCardMessageTextBox);

	    // Nine scaled pixels of padding on every side, shared by the caption and the body.
	    int padding = DisplayMeasure.getInstance().scalePixelLength(9);

	    messageLabel.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
	    messageLabel.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
	    messageLabel.setTypeface(Typeface.BOLD);
	    messageLabel.setPadding(padding, padding, padding, padding);
	    messageLabel.setText(LabelMessageBodyText);

	    messageTextBox.setPadding(padding, padding, padding, padding);
	    messageTextBox.setTextColor(Color.BLACK);
	    messageTextBox.setText(_userMessage.getMessageBody());

	    break;
	}

	// The check keeps the list free of duplicates because fillPage runs again each time the page
	// is selected.
	if (!_pagesFilled.contains(pageType)) {
	    _pagesFilled.add(pageType);
	}
    }

    private void preapareTabPages() {
	LayoutInflater inflater = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	_tab = new Tab(this);
	_tab.addOnSelectedChanged(_selectedChanged);
	_tab.setTabsStyle(TabsStyle.Hidden);
	// The Tab becomes the whole content view, which is why fillPage can reach page views with
	// findViewById once pages are added.
	this.setContentView(_tab);

	TabPage tabPage;
	try {
	    tabPage = new TabPage(this);
	    tabPage.setVerticalGravity(1);
	    tabPage.setTitle(CardTitle);
	    tabPage.setIndicator(PageDetailsTitle);

	    // The page root is a ScrollView; fillPage relies on this when it casts the detail layout's
	    // parent.
	    ScrollView layout = (ScrollView) inflater.inflate(
		    R.layout.user_message_card_detail_page, null);
	    layout.setLayoutParams(new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.FILL_PARENT));
	    tabPage.addView(layout);
	    _tab.addPage(PageDetailsName, tabPage);

	} catch (Exception e) {
	    ExceptionHandler.handleException(e);
	}
    }

    /**
     * Maps the selected tab name back to a PageType; returns null when no known page is selected,
     * and the listener then skips filling.
     */
    private PageType getCurrentPage() {
	if (_tab.isTabSelected(PageDetailsName))
	    return PageType.DETAIL_PAGE;
	return null;
    }

    private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {

	@Override
	public void selectedChanged() throws Exception {
	    PageType pageType = getCurrentPage();
	    if (pageType != null) {
		fillPage(pageType);
	    }
	}
    };
}
