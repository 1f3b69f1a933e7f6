package ZallaTia.Common;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Dictionary.Language;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DictionaryTest
{
	private static final String Guid = "0e4c1d10-667b-44f1-bfd0-e43549e3216d";

	@After
	public void resetLanguage()
	{
		Dictionary.getInstance().setLanguage(Language.System);
	}

	@Test
	public void translatesInCurrentLanguageAndFallsBackToGivenText()
	{
		Dictionary dictionary = Dictionary.getInstance();
		dictionary.addTranslation(Language.EN, Guid, "days");

		// No translation for the system language: the text from the code.
		assertEquals("dni", dictionary.translate(Guid, "dni", ContextType.UserMessage));

		dictionary.setLanguage(Language.EN);
		assertEquals("days", dictionary.translate(Guid, "dni", ContextType.UserMessage));
		// Unknown guid in a language with translations: still the text from the code.
		assertEquals("godzin", dictionary.translate("3f1a448e-8254-4069-896b-c1af3bc3ec07", "godzin", ContextType.UserMessage));
		// The framework's own texts go through the dictionary too.
		assertEquals("1 days", DateCalculator.milisecondsToDisplayDays(DateCalculator.Day));
	}
}
