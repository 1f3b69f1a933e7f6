/*
 * Holds the barcode reader settings in memory. They are filled from AppConfigurationPref at
 * construction and again by loadPreferences, and written back only by save. Setters change the
 * fields alone, so nothing reaches the stored configuration until save, which also derives the
 * broadcast-API flag from the reader choice.
 */
package pl.zallatia.android.wapromobile.barcodescanner;

import ZallaTia.Common.Entity.Entity;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * The barcode reader chosen on the scanner tab, kept in the application configuration: the reader
 * (0 none, 1 Zebex/CipherLab, 2 Zebra, 3 SUNMI, -3 Newland, -4 ZKC, -5 Zebra DataWedge,
 * -6 Honeywell, -7 Gen2Wave, -100 a scanner sending broadcasts), the confirmation sound and, for
 * broadcasts, their action and extra.
 */
public class BarcodeScannerConfiguration extends BasePersistanceEntityElement
{
	/**
	 * The reader number that makes save turn the broadcast receiver flag on.
	 */
	public static final int CustomBroadcastReader = -100;

	private final AppConfigurationPref _preferences;
	private int _useReader;
	private boolean _soundConfirm;
	private String _broadcastAction;
	private String _broadcastExtra;

	public BarcodeScannerConfiguration(Context context)
	{
		// Wrapped around an entity of type Unknown; the settings themselves are kept through the
		// preferences object, not through an entity repository.
		super(new Entity(EntityType.Unknown.getValue()));
		_preferences = new AppConfigurationPref(context);
		read();
	}

	private void read()
	{
		// Defaults apply when a key is absent: no reader (0), sound confirmation on, and an empty
		// broadcast action and extra.
		_useReader = _preferences.getValue(Const.SHPref_app_UseReader, 0);
		_soundConfirm = _preferences.getValue(Const.SHPref_app_ReaderSoundConfirm, true);
		_broadcastAction = _preferences.getValue(Const.SHPref_app_ReaderBroadcastAction, "");
		_broadcastExtra = _preferences.getValue(Const.SHPref_app_ReaderBroadcastExtras, "");
	}

	public void loadPreferences()
	{
		_preferences.loadPreferences();
		read();
	}

	/**
	 * The reader is stored as text (read as getValue("UseReader", "0")); the broadcast API is on
	 * only for the broadcast reader.
	 */
	public void save()
	{
		// Reloads the stored preferences before setting, so the write starts from the current
		// stored state rather than from what was read at construction.
		_preferences.loadPreferences();
		_preferences.setValue(Const.SHPref_app_UseReader, String.valueOf(_useReader));
		_preferences.setValue(Const.SHPref_app_ReaderSoundConfirm, _soundConfirm);
		_preferences.setValue(Const.SHPref_app_ReaderBroadcastAction, _broadcastAction);
		_preferences.setValue(Const.SHPref_app_ReaderBroadcastExtras, _broadcastExtra);
		// For example, reader -100 stores true and any other reader stores false, so choosing
		// another reader turns the broadcast path off.
		_preferences.setValue(Const.SHPref_app_ReaderUsesBroadcastReceiverAPI, _useReader == CustomBroadcastReader);
		// Nothing is persisted before this call.
		_preferences.Save();
	}

	public int getUseReader()
	{
		return _useReader;
	}

	public void setUseReader(int useReader)
	{
		// Not checked against the known reader numbers.
		_useReader = useReader;
	}

	public boolean getSoundConfirm()
	{
		return _soundConfirm;
	}

	public void setSoundConfirm(boolean soundConfirm)
	{
		_soundConfirm = soundConfirm;
	}

	public String getBroadcastAction()
	{
		return _broadcastAction;
	}

	public void setBroadcastAction(String broadcastAction)
	{
		_broadcastAction = broadcastAction;
	}

	public String getBroadcastExtra()
	{
		return _broadcastExtra;
	}

	public void setBroadcastExtra(String broadcastExtra)
	{
		_broadcastExtra = broadcastExtra;
	}
}
