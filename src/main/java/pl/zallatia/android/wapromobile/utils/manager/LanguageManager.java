/*
 * Applies a saved application language: updateLang reads an integer code stored under
 * "AppLangCode" in the "logData" preferences, turns it into a language string via
 * getLangStringCode, and installs it as the process default Locale and the base context's resource
 * configuration.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import android.content.res.Configuration;

import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;

public class LanguageManager {

	public void updateLang()
    {
        int appLangCode = 0;
        SharedPreferencesManager sf = new SharedPreferencesManager(Application.getInstance().getApplication().getApplicationContext(), "logData");
        appLangCode = sf.getInt("AppLangCode", 0);

        // Zero is the getInt fallback when nothing is stored, so the current configuration is left
        // unchanged.
        if (appLangCode != 0)
        {
            String value = getLangStringCode(appLangCode);

            Locale locale = new Locale(value);
            // Setting the default Locale affects locale-sensitive formatting, while
            // updateConfiguration below changes which resources are loaded.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            Application.getInstance().getApplication().getBaseContext().getResources().updateConfiguration(config, Application.getInstance().getApplication().getBaseContext().getResources().getDisplayMetrics());
        }
       
    }
    public String getLangStringCode(int appLangCode)
    {
        String value = "pl";
        // Codes 1 to 7 each map to a string; any other value, such as 9 or -1, falls to the
        // default "pl".
        switch (appLangCode)
        {
            case 1:
                value = "pl";
                break;
            case 2:
                value = "en";
                break;
            case 3:
                value = "ua";
                break;
            case 4:
                value = "ru";
                break;
            case 5:
                value = "de";
                break;
            case 6:
                value = "ce";
                break;
            case 7:
                value = "es";
                break;
            default:
                value = "pl";
                break;
        }
        return value;
    }
}
