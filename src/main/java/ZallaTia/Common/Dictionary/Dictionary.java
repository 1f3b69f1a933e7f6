package ZallaTia.Common.Dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * Translations of the application's texts. A text is looked up by its guid in the current
 * language; when that language has no translation of it, the text written in the code is used.
 */
public class Dictionary
{
	private static Dictionary _instance;

	private Language _language = Language.System;
	private final Map<Language, Map<String, String>> _translations = new HashMap<>();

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

	public Language getLanguage()
	{
		return _language;
	}

	public void setLanguage(Language language)
	{
		_language = language != null ? language : Language.System;
	}

	/**
	 * Adds (or replaces) the translation of the text with the guid in the language.
	 */
	public synchronized void addTranslation(Language language, String guid, String text)
	{
		Map<String, String> texts = _translations.get(language);
		if (texts == null)
		{
			texts = new HashMap<>();
			_translations.put(language, texts);
		}
		texts.put(guid, text);
	}

	/**
	 * @param guid Identifier of the text.
	 * @param text The text as written in the code (Polish), returned when no translation is known.
	 * @param contextType Where the text is shown.
	 */
	public synchronized String translate(String guid, String text, ContextType contextType)
	{
		Map<String, String> texts = _translations.get(_language);
		String translated = texts != null && guid != null ? texts.get(guid) : null;
		return translated != null ? translated : text;
	}
}
