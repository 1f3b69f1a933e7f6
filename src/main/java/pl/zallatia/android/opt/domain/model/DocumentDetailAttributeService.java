/*
 * Pairs an attribute with the value entered for it and checks the pair: validate decides whether a
 * required attribute is filled and leaves the reason in message, which getMessage returns until
 * the next validate call.
 */
package pl.zallatia.android.opt.domain.model;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;

/**
 * One attribute of a document line with the value being edited for it on the line card.
 */
public class DocumentDetailAttributeService {

    private final Attribute attribute;
    private final AttributeValue attributeValue;
    private String message;

    public DocumentDetailAttributeService(Attribute attribute, AttributeValue attributeValue) {
        this.attribute = attribute;
        this.attributeValue = attributeValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public AttributeValue getAttributeValue() {
        return attributeValue;
    }

    /**
     * A required attribute (Required = 1) must have a value; otherwise getMessage says which one
     * is missing.
     */
    public boolean validate() {
        // Cleared first, so a pass after an earlier failure leaves no stale message.
        message = null;
        // Only a Required of exactly 1 counts; null, 0 or 2 all make the attribute optional.
        boolean required = attribute.getRequired() != null && attribute.getRequired().compareTo(Integer.valueOf(1)) == 0;
        // A missing value object, a null value or a value whose text is empty fails, but text such
        // as a single space passes.
        if (required && (attributeValue == null || attributeValue.getValue() == null || attributeValue.getValue().toString().length() == 0)) {
            // The text the Dictionary gives for this key is followed by the attribute's name.
            message = Dictionary.getInstance().translate("c4c0902d-0843-44a4-bbf8-c9f753942b39", "Atrybut wymagany nie ma wartości: ", ContextType.UserMessage) + attribute.getName();
            return false;
        }
        return true;
    }

    public String getMessage() {
        return message;
    }
}
