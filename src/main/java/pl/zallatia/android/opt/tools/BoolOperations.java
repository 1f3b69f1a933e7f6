/*
 * Static helper for folding optional specifications together with AND or OR.
 */
package pl.zallatia.android.opt.tools;

import pl.zallatia.android.opt.tools.specification.Specification;

public class BoolOperations {

    public enum BoolOperation {
        AND,
        OR
    }

    /**
     * Joins two specifications with the operation. A null side yields the other one, so a filter
     * can be built up starting from null.
     */
    public static <T> Specification<T> addSpecification(Specification<T> first, Specification<T> second, BoolOperation operation) {
        if (first == null)
            return second;
        if (second == null)
            return first;
        // Example: with both sides set and OR, the result is satisfied when either one holds; any
        // non-AND value takes the OR branch.
        return operation == BoolOperation.AND ? first.and(second) : first.or(second);
    }
}
