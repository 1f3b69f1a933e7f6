/*
 * Builds a vertical block for one document-detail attribute. A gray header shows the attribute
 * name, with a red superscript asterisk when the attribute is required. Under it sits one editor
 * view chosen by the attribute type and built by AttributeControlFactory from the same service.
 * The constructor creates the header first, then fills its text; the header must exist before
 * initializeAttributeHeader runs.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;

public class DocumentDetailAttributeControl extends Panel {

    private Header _sectionHeader = null;

    /**
     * Source of the attribute definition and the object handed to every factory call.
     */
    private DocumentDetailAttributeService _attrService = null;

    public DocumentDetailAttributeControl(Context context, DocumentDetailAttributeService attrService) throws Exception {
        super (context);

        this._attrService = attrService;

        initialize(context);
        initializeAttributeHeader(_attrService.getAttribute());
    }

    private Panel initializeMainPanel(Context context) {
        Panel panel = new Panel(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return panel;
    }

    /**
     * Public so the header text can be rebuilt later. The name is appended in normal style, then a
     * space and a red 12-pt superscript "*" only when getRequired() compares equal to 1. A value
     * of 0 or 2 shows no mark.
     */
    public void initializeAttributeHeader(Attribute attr) throws Exception {
        boolean isMandatory = attr.getRequired().compareTo(1) == 0;

        SpannableStringBuilder spannable = new SpannableStringBuilder();

        SpannableString text = new SpannableString(attr.getName());
        text.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), 0);
        spannable.append(text);

        if (isMandatory) {
            SpannableString mandatoryMark = SpannableTextUtils.createFormatedText("*",
                    Color.RED, 12.0f, null);
            SpannableTextUtils.setupSuperscript(mandatoryMark);
            spannable.append(' ');
            spannable.append(mandatoryMark);
        }

        _sectionHeader.setTextValue(spannable);
    }

    private void initialize(Context context) throws Exception
    {
        Panel mainPanel = initializeMainPanel(context);

        _sectionHeader = new Header(context, false);
        _sectionHeader.setStyle(BackgroundStyle.WaproGray);
        // Long attribute names are cut with an ellipsis at the end instead of wrapping.
        _sectionHeader.setEllipsize(android.text.TextUtils.TruncateAt.END);

        mainPanel.addView(_sectionHeader);

        createAttributeControl(mainPanel);

        this.addView(mainPanel);
    }

    private void createAttributeControl(Panel mainPanel) throws Exception {
        Panel attributesPanel = new Panel(this.getContext());
        attributesPanel.setOrientation(LinearLayout.VERTICAL);
        attributesPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addAttributeControl(attributesPanel);
        mainPanel.addView(attributesPanel);
    }

    /**
     * Exactly one editor is added, matching the attribute type id. Types without a case here leave
     * attributeControl null, so the panel below the header stays empty.
     */
    private void addAttributeControl(Panel attributesPanel) throws Exception {
        View attributeControl = null;

        switch(AttributeType.getType(this._attrService.getAttribute().getAttributeTypeId()))
        {
            case Text:
                attributeControl = initializeTextControl();
                break;
            case Real:
                attributeControl = initializeRealControl();
                break;
            case Choice:
                attributeControl = initializeComboBoxControl();
                break;
            case YesNo:
                attributeControl = initializeYesNoControl();
                break;
            case Date:
                attributeControl = initializeDateControl();
                break;
            // The Integer attribute type maps to the factory's integer view, not to a generic
            // numeric one.
            case Integer:
                attributeControl = initializeNumericControl();
                break;
        }

        if (attributeControl != null)
            attributesPanel.addView(attributeControl);
    }


    /**
     * Each builder makes its own factory bound to this control's context and service. Only one
     * builder runs per control, so no factory is reused.
     */
    private View initializeDateControl() throws Exception {

        AttributeControlFactory factory = new AttributeControlFactory(getContext(), _attrService);
        View view = factory.createDateView();
        return view;
    }

    private View initializeYesNoControl() throws Exception {
        AttributeControlFactory factory = new AttributeControlFactory(getContext(), _attrService);
        View view = factory.createYesNoView();
        return view;
    }

    private View initializeComboBoxControl() throws Exception {
        AttributeControlFactory factory = new AttributeControlFactory(getContext(), _attrService);
        View view = factory.createComboBoxView();
        return view;
    }

    private View initializeTextControl() throws Exception {
        AttributeControlFactory factory = new AttributeControlFactory(getContext(), _attrService);
        View view = factory.createTextView();
        return view;
    }

    private View initializeNumericControl() throws Exception {
        AttributeControlFactory factory = new AttributeControlFactory(getContext(), _attrService);
        View view = factory.createIntegerView();
        return view;
    }

    private View initializeRealControl() throws Exception {
        AttributeControlFactory factory = new AttributeControlFactory(getContext(), _attrService);
        View view = factory.createRealView();

        return view;
    }
}
