/*
 * Checked exception carrying a user message and optional separate details. getMessage gives only
 * the message, and ExceptionHandler adds the details when it logs.
 */
package ZallaTia.Common.Exception;

/**
 * An error of the framework or the application with a message for the user; the details, when
 * given, are for the log.
 */
public class LibraryException extends Exception
{
	private final String _details;

	public LibraryException(String message)
	{
		this(message, null);
	}

	public LibraryException(String message, String details)
	{
		super(message);
		_details = details;
	}

	public String getDetails()
	{
		return _details;
	}
}
