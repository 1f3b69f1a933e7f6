/*
 * Builds the PropertyValidation objects that entities return from getValidateInfo. Each validate
 * method first settles the null or blank case by the isRequired flag, then applies its own rule.
 * It returns either a result carrying only the property name or one with a single Error
 * ValidationInfo whose message quotes the field's label. validateCode adds its character rule on
 * top of validateText, and the two numeric checks share outOfRange for their messages. The class
 * keeps no state beyond two precompiled patterns, so any entity can call its static methods in any
 * order.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The common field rules of the entities' getValidateInfo: each returns the PropertyValidation of
 * the property, holding an error with the field's label when the value breaks the rule.
 */
public class EntityValidationHelper
{
	/**
	 * The local part takes letters, digits and . _ % + -, then comes an @, then a domain. The
	 * final segment after a dot must be two or more ASCII letters, so "a@b" with no dot fails.
	 */
	private static final Pattern EmailPattern = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
	/**
	 * The star lets an empty string match, but validateCode never reaches this pattern with blank
	 * text because validateText settles that case first.
	 */
	private static final Pattern CodePattern = Pattern.compile("^[A-Za-z0-9\\-]*$");

	/**
	 * The result built here always holds exactly one entry, of type Error, while correct builds
	 * one with no entries.
	 */
	public static PropertyValidation getErrorValidation(String propertyName, String message)
	{
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		ValidationInfo info = new ValidationInfo();
		info.setValidationType(ValidationType.Error);
		info.setMessage(message);
		result.getValidationInfoCollection().add(info);
		return result;
	}

	private static PropertyValidation correct(String propertyName)
	{
		PropertyValidation result = new PropertyValidation();
		result.setPropertyName(propertyName);
		return result;
	}

	private static PropertyValidation required(String propertyName, String label)
	{
		return getErrorValidation(propertyName, String.format("Pole \"%s\" jest wymagane.", label));
	}

	public static PropertyValidation validateText(String propertyName, String label, String value, int maxLength, boolean isRequired)
	{
		// Whitespace-only text counts as missing, so "   " on a required field gets the required
		// message instead of passing.
		if (value == null || value.trim().isEmpty())
			return isRequired ? required(propertyName, label) : correct(propertyName);
		// Length is measured on the untrimmed value, so surrounding spaces count against
		// maxLength.
		if (value.length() > maxLength)
			return getErrorValidation(propertyName, String.format("Pole \"%s\" może mieć najwyżej %d znaków.", label, maxLength));
		return correct(propertyName);
	}

	public static PropertyValidation validateText(String propertyName, String label, String value, boolean isRequired)
	{
		// No String can be longer than Integer.MAX_VALUE, so only the required check is left in
		// effect.
		return validateText(propertyName, label, value, Integer.MAX_VALUE, isRequired);
	}

	/**
	 * A code (NIP, postal code) is text of letters, digits and dashes.
	 */
	public static PropertyValidation validateCode(String propertyName, String label, String value, int maxLength, boolean isRequired)
	{
		PropertyValidation result = validateText(propertyName, label, value, maxLength, isRequired);
		// The pattern runs on the trimmed text, so " 12-345 " passes, while an inner space or a
		// letter outside A-Z fails.
		if (result.isCorrect() && value != null && !CodePattern.matcher(value.trim()).matches())
			return getErrorValidation(propertyName, String.format("Pole \"%s\" może zawierać tylko litery, cyfry i znak '-'.", label));
		return result;
	}

	public static PropertyValidation validateId(String propertyName, String label, Integer value, boolean isRequired)
	{
		// Zero and negative ids are treated as unset, the same as null.
		if (value == null || value <= 0)
			return isRequired ? required(propertyName, label) : correct(propertyName);
		return correct(propertyName);
	}

	public static PropertyValidation validateInteger(String propertyName, String label, Integer value, boolean isRequired, Integer minValue, Integer maxValue)
	{
		if (value == null)
			return isRequired ? required(propertyName, label) : correct(propertyName);
		// Each bound is optional and inclusive: with min 1 and max 100, a value of 0 or 101 fails
		// and 1 or 100 passes.
		if ((minValue != null && value < minValue) || (maxValue != null && value > maxValue))
			return outOfRange(propertyName, label, minValue, maxValue);
		return correct(propertyName);
	}

	public static PropertyValidation validateBigDecimal(String propertyName, String label, BigDecimal value, boolean isRequired, Double minValue, Double maxValue)
	{
		if (value == null)
			return isRequired ? required(propertyName, label) : correct(propertyName);
		// BigDecimal.valueOf(double) goes through Double.toString, so a bound of 0.1 compares as
		// exactly 0.1. compareTo ignores scale, so 5.00 equals a bound of 5.0.
		if ((minValue != null && value.compareTo(BigDecimal.valueOf(minValue)) < 0) || (maxValue != null && value.compareTo(BigDecimal.valueOf(maxValue)) > 0))
			return outOfRange(propertyName, label, minValue, maxValue);
		return correct(propertyName);
	}

	/**
	 * Both callers reach this only when at least one bound is non-null, so the last branch always
	 * has a maximum to print.
	 */
	private static PropertyValidation outOfRange(String propertyName, String label, Object minValue, Object maxValue)
	{
		if (minValue != null && maxValue != null)
			return getErrorValidation(propertyName, String.format("Wartość pola \"%s\" musi być z zakresu od %s do %s.", label, minValue, maxValue));
		if (minValue != null)
			return getErrorValidation(propertyName, String.format("Wartość pola \"%s\" nie może być mniejsza niż %s.", label, minValue));
		return getErrorValidation(propertyName, String.format("Wartość pola \"%s\" nie może być większa niż %s.", label, maxValue));
	}

	/**
	 * The date must lie between minValue and maxValue (each optional, compared by day); the
	 * message of a broken bound names the bound with its label.
	 */
	public static PropertyValidation validateDate(String propertyName, Date value, String label, boolean isRequired, Date minValue, String minLabel,
			Date maxValue, String maxLabel)
	{
		if (value == null)
			return isRequired ? required(propertyName, label) : correct(propertyName);
		// yyyyMMdd strings are fixed width with the year first, so comparing them as text orders
		// them by calendar day. A value at any hour of the bound's own day therefore passes.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SimpleDateFormat shown = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
		// An empty minLabel leaves two spaces before the date, and the replace collapses them to
		// one.
		if (minValue != null && day.format(value).compareTo(day.format(minValue)) < 0)
			return getErrorValidation(propertyName, String.format("Pole \"%s\" nie może być wcześniejsze niż %s %s.", label, minLabel, shown.format(minValue)).replace("  ", " "));
		if (maxValue != null && day.format(value).compareTo(day.format(maxValue)) > 0)
			return getErrorValidation(propertyName, String.format("Pole \"%s\" nie może być późniejsze niż %s %s.", label, maxLabel, shown.format(maxValue)).replace("  ", " "));
		return correct(propertyName);
	}

	public static boolean validateEmailAddress(String value)
	{
		// Surrounding whitespace is ignored, and null is never a valid address.
		return value != null && EmailPattern.matcher(value.trim()).matches();
	}
}
