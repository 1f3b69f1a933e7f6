/*
 * Filters picker rows by whether a line has a non-zero user quantity. The text is reduced in the
 * constructor to whether to filter at all and which result to keep.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Lines of the document with a quantity (the products chosen for it). A null text accepts every
 * row; "1" selects the rows that match, any other text those that do not.
 */
public class DocumentDetailModelSelectedPositionsSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final boolean isEmpty;
    private final boolean isSet;

    public DocumentDetailModelSelectedPositionsSpecification(String text) {
        isEmpty = text == null;
        // "1" keeps rows with a quantity; any other non-null text, such as "0", keeps the rest.
        isSet = isEmpty || text.compareTo("1") == 0;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        if (isEmpty)
            return true;
        // signum is tested rather than equality, so any zero, in whatever form, counts as no
        // quantity, and a negative quantity counts as selected. Bare product rows and null
        // quantities count as not selected.
        return isSet == (t.hasDocumentDetail() && t.getDocumentDetail().getUserQuantity() != null
                && t.getDocumentDetail().getUserQuantity().signum() != 0);
    }
}
