/*
 * Mutable pair of a ValidationType and a message text; PropertyValidation.isCorrect reads only the
 * type.
 */
package ZallaTia.Common.Validation;

/**
 * Outcome of one validation rule: its type and, unless Ok, the message shown to the user. A new
 * instance is Ok without a message.
 */
public class ValidationInfo
{
	private ValidationType _validationType = ValidationType.Ok;
	private String _message;

	public ValidationType getValidationType()
	{
		return _validationType;
	}

	public void setValidationType(ValidationType validationType)
	{
		_validationType = validationType;
	}

	public String getMessage()
	{
		return _message;
	}

	public void setMessage(String message)
	{
		_message = message;
	}
}
