/*
 * Copies a value according to its type. A Date is copied by its time value, an array by a shallow
 * element copy, and any other Cloneable through its public clone method called by reflection.
 * Anything else, including immutable values, is returned as the same instance.
 */
package pl.zallatia.android.wapromobile.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Copies values so that a later change of one object does not show in the other. Immutable values
 * (strings, numbers, booleans, enums) are shared as they are.
 */
public class Cloner
{
	@SuppressWarnings("unchecked")
	public static <T> T clone(T value)
	{
		if (value == null)
			return null;
		if (value instanceof Date)
			return (T) new Date(((Date) value).getTime());
		if (value.getClass().isArray())
		{
			int length = Array.getLength(value);
			Object copy = Array.newInstance(value.getClass().getComponentType(), length);
			// The copy is shallow: an Object[] copy shares its elements, and nested arrays or
			// mutable elements are not duplicated.
			System.arraycopy(value, 0, copy, 0, length);
			return (T) copy;
		}
		if (value instanceof Cloneable)
		{
			try
			{
				// getMethod finds only a public clone, so a Cloneable that keeps Object's
				// protected clone ends in IllegalStateException.
				Method method = value.getClass().getMethod("clone");
				return (T) method.invoke(value);
			}
			catch (Exception ex)
			{
				throw new IllegalStateException("Cannot clone " + value.getClass().getName(), ex);
			}
		}
		return value;
	}
}
