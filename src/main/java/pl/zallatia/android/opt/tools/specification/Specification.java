/*
 * AbstractSpecification implements it, building and, or and not as new specifications that
 * evaluate lazily.
 */
package pl.zallatia.android.opt.tools.specification;

/**
 * A condition on one object of type T, combinable with and / or.
 */
public interface Specification<T> {

    boolean isSatisfiedBy(T t);

    Specification<T> and(Specification<T> specification);

    Specification<T> or(Specification<T> specification);

    Specification<T> not();
}
