/*
 * Filters picker rows by the product's trade index. The text is lowercased once in the
 * constructor, and isSatisfiedBy lowercases each index the same way before testing whether it
 * contains the text.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Locale;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The product's trade index contains the text, ignoring case. A null or empty text accepts
 * everything.
 */
public class DocumentDetailModelProductTradeIndexSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final String text;

    public DocumentDetailModelProductTradeIndexSpecification(String text) {
        // Lowercased once here with the default locale, not on every call.
        this.text = text == null ? "" : text.toLowerCase(Locale.getDefault());
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        if (text.length() == 0)
            return true;
        String value = t.getProduct().getTradeIndex();
        // A product with a null trade index never matches a non-empty text.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }
}
