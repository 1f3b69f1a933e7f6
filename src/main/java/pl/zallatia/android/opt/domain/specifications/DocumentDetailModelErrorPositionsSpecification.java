/*
 * Filters picker rows by the error mark that validation leaves on a line. The text is reduced in
 * the constructor to whether to filter at all and which result to keep.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Lines that the document's last validation marked as wrong. A null text accepts every row; "1"
 * selects the rows that match, any other text those that do not.
 */
public class DocumentDetailModelErrorPositionsSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final boolean isEmpty;
    private final boolean isSet;

    public DocumentDetailModelErrorPositionsSpecification(String text) {
        isEmpty = text == null;
        // "1" keeps flagged rows; any other non-null text, such as "0", keeps the rest.
        isSet = isEmpty || text.compareTo("1") == 0;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        if (isEmpty)
            return true;
        // Bare product rows count as unflagged, so "0" keeps them together with the lines that
        // have no mark.
        return isSet == (t.hasDocumentDetail() && t.getDocumentDetail().isFlag());
    }
}
