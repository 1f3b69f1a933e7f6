/*
 * Filters picker rows by the product's promotion flag. The text is turned into two booleans once
 * in the constructor, and each call then compares the product's flag with the wanted value.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Rows whose product has a promotion running today. A null text accepts every row; "1" selects the
 * rows that match, any other text those that do not.
 */
public class DocumentDetailModelActivePromotionSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final boolean isEmpty;
    private final boolean isSet;

    public DocumentDetailModelActivePromotionSpecification(String text) {
        isEmpty = text == null;
        // For example, "1" gives isSet true and "0" gives false; for null, isSet is never read
        // because isEmpty returns first.
        isSet = isEmpty || text.compareTo("1") == 0;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        if (isEmpty)
            return true;
        // With text "0", rows whose product has no running promotion pass.
        return isSet == (t.getProduct().isActivePromotion());
    }
}
