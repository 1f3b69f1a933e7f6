/*
 * Carries a property name and a mutable list of ValidationInfo outcomes, which callers fill
 * through the returned list.
 */
package ZallaTia.Common.Validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation outcomes of one property.
 */
public class PropertyValidation
{
	private String _propertyName;
	private final List<ValidationInfo> _validationInfoCollection = new ArrayList<>();

	public String getPropertyName()
	{
		return _propertyName;
	}

	public void setPropertyName(String propertyName)
	{
		_propertyName = propertyName;
	}

	/**
	 * The outcomes, to read or to add to.
	 */
	public List<ValidationInfo> getValidationInfoCollection()
	{
		return _validationInfoCollection;
	}

	/**
	 * True when no outcome is other than Ok.
	 */
	public boolean isCorrect()
	{
		// An empty list counts as correct, and a Warning makes it incorrect just as an Error does.
		for (ValidationInfo info : _validationInfoCollection)
		{
			if (info.getValidationType() != ValidationType.Ok)
				return false;
		}
		return true;
	}
}
