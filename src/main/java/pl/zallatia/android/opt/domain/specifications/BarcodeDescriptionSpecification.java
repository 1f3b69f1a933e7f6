/*
 * Filters Barcode lists by description. The search text is lowercased once in the constructor, and
 * isSatisfiedBy lowercases each description the same way before a substring test.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Locale;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The description contains the text, ignoring case. A null or empty text accepts everything.
 */
public class BarcodeDescriptionSpecification extends AbstractSpecification<Barcode> {

    private final String text;

    public BarcodeDescriptionSpecification(String text) {
        // Lowercased once here, not on each call.
        this.text = text == null ? "" : text.toLowerCase(Locale.getDefault());
    }

    @Override
    public boolean isSatisfiedBy(Barcode t) {
        if (text.length() == 0)
            return true;
        String value = t.getDescription();
        // A null description never matches a non-empty text.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }
}
