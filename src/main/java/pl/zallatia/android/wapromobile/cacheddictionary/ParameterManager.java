/*
 * Reads typed application parameters from the cached Parameter dictionary of
 * CachedDictionaryManager, keyed by the ParameterType value, and converts the stored string to
 * String, Integer, BigDecimal or Boolean. A missing parameter raises an exception from
 * getParameter; the overloads taking a default turn that, and any parse failure, into the default.
 */
package pl.zallatia.android.wapromobile.cacheddictionary;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.Parameter;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class ParameterManager {

    private static final String NoParameterFound = "Brak parametru o id %d.";

    private static Parameter getParameter(ParameterType type) throws Exception {
	Parameter parameter = (Parameter) CachedDictionaryManager
		.getInstance().getDictionaryElement(EntityType.Parameter,
			type.getValue());
	// A parameter absent from the cache is an error, reported with its id.
	if (parameter == null) {
	    throw new Exception(String.format(NoParameterFound,
		    type.getValue()));

	}
	return parameter;
    }

    public static String getString(ParameterType type) throws Exception {
	Parameter parameter = getParameter(type);
	if (parameter != null)
	    return parameter.getParameterValue();
	return null;
    }

    public static Integer getInteger(ParameterType type) throws Exception {
	Parameter parameter = getParameter(type);
	if (parameter != null) {
	    String value = parameter.getParameterValue();
	    // A non-numeric value makes Integer.valueOf throw NumberFormatException to the caller.
	    if (value != null)
		return Integer.valueOf(value);
	}
	return null;
    }

    public static Integer getInteger(ParameterType type,
	    Integer defaultValue) {
	Integer value;
	try {
	    // Falls back to defaultValue for a missing parameter or an unparsable value; a parameter
	    // present with a null value still returns null.
	    value = ParameterManager.getInteger(type);
	} catch (Exception e) {
	    value = defaultValue;
	}
	return value;
    }

    public static BigDecimal getBigDecimal(ParameterType type) throws Exception {
	Parameter parameter = getParameter(type);
	if (parameter != null) {
	    String value = parameter.getParameterValue();
	    if (value != null)
		return new BigDecimal(value);
	}
	return null;
    }

    public static Boolean getBoolean(ParameterType type) {
	return ParameterManager.getBoolean(type, false);
    }

    public static Boolean getBoolean(ParameterType type,
	    boolean defaultValue) {
	try {
	    Integer value = getInteger(type);
	    if (value != null)
		return value.compareTo(0) > 0;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return defaultValue;
    }
}
