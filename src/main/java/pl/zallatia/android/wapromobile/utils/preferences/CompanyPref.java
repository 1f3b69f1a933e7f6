/*
 * Typed accessors over the company file. Text getters return null for an unset key, and the two
 * consent flags return false. Setters change only memory, so Save must follow for the values to
 * reach the file.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

/**
 * Contact person and consents of the company (SHPREF_COMPANY_CONFIG), kept on the device only.
 */
public class CompanyPref extends BasePreferences
{
	public CompanyPref(Context context)
	{
		super(context, Const.SHPREF_COMPANY_CONFIG);
	}

	private String getText(String key)
	{
		// The cast selects the String overload, whose default here is null rather than empty text.
		return getValue(key, (String) null);
	}

	public String getName()
	{
		return getText(Const.SHPref_Company_Name);
	}

	public void setName(String value)
	{
		// A null name reaches put through the String setValue and removes the key; after that
		// getName gives null.
		setValue(Const.SHPref_Company_Name, value);
	}

	public String getSurname()
	{
		return getText(Const.SHPref_Company_Surname);
	}

	public void setSurname(String value)
	{
		setValue(Const.SHPref_Company_Surname, value);
	}

	public String getPhone()
	{
		return getText(Const.SHPref_Company_Phone);
	}

	public void setPhone(String value)
	{
		setValue(Const.SHPref_Company_Phone, value);
	}

	public String getMobilePhone()
	{
		return getText(Const.SHPref_Company_MobilePhone);
	}

	public void setMobilePhone(String value)
	{
		setValue(Const.SHPref_Company_MobilePhone, value);
	}

	public String getFax()
	{
		return getText(Const.SHPref_Company_Fax);
	}

	public void setFax(String value)
	{
		setValue(Const.SHPref_Company_Fax, value);
	}

	public String getEmail()
	{
		return getText(Const.SHPref_Company_Email);
	}

	public void setEmail(String value)
	{
		setValue(Const.SHPref_Company_Email, value);
	}

	public Boolean getIsAgreement()
	{
		return getValue(Const.SHPref_Company_IsAgreement, false);
	}

	public void setIsAgreement(Boolean value)
	{
		// The boolean setValue would unbox a null Boolean and throw, so put is called directly. A
		// null here removes the key, and the getter then gives false.
		put(Const.SHPref_Company_IsAgreement, value);
	}

	public Boolean getIsAgreementEmail()
	{
		return getValue(Const.SHPref_Company_IsAgreementEmail, false);
	}

	public void setIsAgreementEmail(Boolean value)
	{
		put(Const.SHPref_Company_IsAgreementEmail, value);
	}

	public String getEmailForAgreement()
	{
		return getText(Const.SHPref_Company_EmailForAgreement);
	}

	public void setEmailForAgreement(String value)
	{
		setValue(Const.SHPref_Company_EmailForAgreement, value);
	}
}
