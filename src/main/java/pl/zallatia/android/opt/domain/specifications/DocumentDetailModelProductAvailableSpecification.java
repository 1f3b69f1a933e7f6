/*
 * Filters document detail lines by product availability: a null filter text accepts every line,
 * service products always pass, and other products pass when their availability matches whether
 * the text equals "1".
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductAvailableSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final boolean isEmpty;
    private final boolean isAvailable;

    public DocumentDetailModelProductAvailableSpecification(String productAvailableWareText) {
        // null means no filtering; otherwise "1" selects available products
        boolean pavNull = productAvailableWareText == null;
        isEmpty = pavNull;
        // Any text other than "1", such as "0", selects unavailable products; the null case never
        // reaches this flag because isEmpty returns first.
        isAvailable = (pavNull == true || productAvailableWareText.compareTo("1") == 0);
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        if (isEmpty) {
            return true;
        }
        Product product = t.getProduct();
        if (product.isService()) {
            return true;
        }
        boolean specFitProduct = (isAvailable == product.isAvailable());
        return specFitProduct;
    }
}
