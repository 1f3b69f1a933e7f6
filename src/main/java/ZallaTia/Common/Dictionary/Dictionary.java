/*
 * One lazily made instance answers translation requests. translate returns its text argument
 * unchanged and never reads the guid or the context, so a null text comes back as null.
 */
package ZallaTia.Common.Dictionary;

/**
 * Translations of the application's texts, looked up by guid. The application holds no
 * translations, so each text is shown as it is written in the code (Polish).
 */
public class Dictionary
{
	private static Dictionary _instance;

	private Dictionary()
	{
	}

	public static synchronized Dictionary getInstance()
	{
		if (_instance == null)
		{
			_instance = new Dictionary();
		}
		return _instance;
	}

	/**
	 * @param guid Identifier of the text.
	 * @param text The text as written in the code (Polish).
	 * @param contextType Where the text is shown.
	 */
	public String translate(String guid, String text, ContextType contextType)
	{
		return text;
	}
}
