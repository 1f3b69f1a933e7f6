/*
 * Combines specifications lazily: and, or and not each return a new anonymous specification that
 * keeps references to this one and the argument and evaluates them only when isSatisfiedBy is
 * called.
 */
package pl.zallatia.android.opt.tools.specification;

/**
 * Base of the specifications: subclasses give isSatisfiedBy, the combinations are built here.
 */
public abstract class AbstractSpecification<T> implements Specification<T> {

    @Override
    public abstract boolean isSatisfiedBy(T t);

    @Override
    public Specification<T> and(final Specification<T> specification) {
        final Specification<T> self = this;
        return new AbstractSpecification<T>() {
            @Override
            public boolean isSatisfiedBy(T t) {
                // && short-circuits, so the argument is not evaluated when this specification
                // fails.
                return self.isSatisfiedBy(t) && specification.isSatisfiedBy(t);
            }
        };
    }

    @Override
    public Specification<T> or(final Specification<T> specification) {
        final Specification<T> self = this;
        return new AbstractSpecification<T>() {
            @Override
            public boolean isSatisfiedBy(T t) {
                // || short-circuits, so the argument is evaluated only when this specification is
                // not satisfied.
                return self.isSatisfiedBy(t) || specification.isSatisfiedBy(t);
            }
        };
    }

    @Override
    public Specification<T> not() {
        final Specification<T> self = this;
        return new AbstractSpecification<T>() {
            @Override
            public boolean isSatisfiedBy(T t) {
                return !self.isSatisfiedBy(t);
            }
        };
    }
}
