/*
 * Marks the licence as accepted and initializes the database in setUp. Each screen is opened as
 * the app opens it: WaproMobileApplication.startActivity records an intent, and open builds that
 * intent's activity through its full setup. Private listeners and views are read by field name
 * through ScreenTestSupport and invoked directly. Dialogs and finishing are checked after the main
 * looper has been idled. Saved values are checked through ReplicationPref and by opening the
 * screen a second time, and file and scanner results are delivered through the shadow activity's
 * receiveResult.
 */
package pl.zallatia.android.wapromobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ZallaTia.Controls.Dialog.OnClickListener;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.CustomCaptureActivity;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;
import pl.zallatia.android.wapromobile.activity.common.RegisterApplicationActivity;
import pl.zallatia.android.wapromobile.control.chooseFile.ChooseFileActivity;
import pl.zallatia.android.wapromobile.control.chooseFile.FolderLayout;
import pl.zallatia.android.wapromobile.customer.screens.ScreenTestSupport;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * Settings (Save and its refusals, export and XML import, QR import), registration and the file chooser, each opened
 * through WaproMobileApplication.startActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
	/**
	 * The Robolectric application cast to the app's class; every screen is started through it.
	 */
	private WaproMobileApplication _app;

	@Before
	public void setUp() throws Exception
	{
		_app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		// The licence is marked as accepted before initialization, and the screens then run on
		// from that state.
		_app.setAcceptLicence();
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		// What the login screen leaves behind; without it every screen hands over to the splash.
		_app.setInitialized(true);
	}

	/**
	 * Returns the screen the application chose for the window type. The class name is taken from
	 * the recorded intent, and the activity is built with that same intent so it gets the same
	 * extras. The cast is unchecked, so the caller's T must match the window type.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(WindowType type) throws Exception
	{
		_app.startActivity(type);
		Intent intent = shadowOf(_app).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Reads a non-public field by name, delegating to ScreenTestSupport; the result is cast to
	 * whatever type the caller expects.
	 */
	private static <T> T field(Object target, String name) throws Exception
	{
		return ScreenTestSupport.field(target, name);
	}

	private static String text(Object target, String name) throws Exception
	{
		return ((TextView) field(target, name)).getText().toString();
	}

	private static void setText(Object target, String name, String value) throws Exception
	{
		((TextView) field(target, name)).setText(value);
	}

	/**
	 * Calls the save button's listener with a null view, then idles the main looper so work posted
	 * by the save, such as the error dialog or the finish, has run before the asserts.
	 */
	private static void save(ConfigurationActivity screen) throws Exception
	{
		View.OnClickListener click = field(screen, "_onSaveBtnClickListener");
		click.onClick(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void saveStoresEveryGroupAndReopeningShowsIt() throws Exception
	{
		ConfigurationActivity screen = open(WindowType.Configuration);
		setText(screen, "_replUserNameTextBox", "handlowiec");
		setText(screen, "_replTimeOutTextBox", "45");
		setText(screen, "_replPortTextBox", "8081");
		setText(screen, "_replSerwerTextBox", "serwer.local");
		setText(screen, "_replAutoTimeIntervalBox", "0");
		setText(screen, "_mailServerTextBox", "smtp.local");
		setText(screen, "_mailEmailNadawcyTextBox", "jan@firma.pl");
		setText(screen, "_printConnectTimeout", "30");

		save(screen);

		// A screen that is finishing after save means the values were accepted and stored.
		assertTrue(screen.isFinishing());
		ReplicationPref stored = new ReplicationPref(_app);
		assertEquals(45, stored.getTimeout());
		assertEquals(8081, stored.getPort());
		// A second screen loads its fields from storage, so these checks show what Save wrote.
		ConfigurationActivity again = open(WindowType.Configuration);
		assertEquals("handlowiec", text(again, "_replUserNameTextBox"));
		assertEquals("serwer.local", text(again, "_replSerwerTextBox"));
		assertEquals("smtp.local", text(again, "_mailServerTextBox"));
		assertEquals("jan@firma.pl", text(again, "_mailEmailNadawcyTextBox"));
		assertEquals("30", text(again, "_printConnectTimeout"));
	}

	@Test
	public void saveRefusesBadValuesWithTheAppsMessage() throws Exception
	{
		// Each case gives the field, a bad value and the expected message. The values are 0 (below
		// 1–1000), 70000 (above 65535), an address with no '@', and 301 (above 0–300).
		String[][] cases = {
				{ "_replTimeOutTextBox", "0", "Czas oczekiwania jest błędny (poprawny zakres to <1-1000>)" },
				{ "_replPortTextBox", "70000", "Podany numer portu jest błędny (poprawny zakres to <1-65535>)" },
				{ "_mailEmailNadawcyTextBox", "jan.firma.pl", "Podany adres e-mail nadawcy jest błędny" },
				{ "_printConnectTimeout", "301", "Czas oczekiwania na połączenie jest błędny (poprawny zakres to <0-300>)" } };
		for (String[] bad : cases)
		{
			ConfigurationActivity screen = open(WindowType.Configuration);
			// The login is changed on every pass so the last check can show nothing was stored;
			// port 8080 is valid, so in the other cases only the field under test fails.
			setText(screen, "_replUserNameTextBox", "zmiana");
			setText(screen, "_replPortTextBox", "8080");
			setText(screen, bad[0], bad[1]);

			save(screen);

			// The text of the refusal shown in the dialog is read from the screen's _message
			// field.
			String message = field(screen, "_message");
			assertTrue(message, message.contains(bad[2]));
			assertFalse(bad[0], screen.isFinishing());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertFalse("zmiana".equals(new ReplicationPref(_app).getLogin()));
		}
	}

	@Test
	public void exportedSettingsFileImportsBack() throws Exception
	{
		ConfigurationActivity screen = open(WindowType.Configuration);
		setText(screen, "_replUserNameTextBox", "eksport");
		setText(screen, "_replSerwerTextBox", "serwer.eksport");
		setText(screen, "_replPortTextBox", "8080");
		((MenuItem.OnMenuItemClickListener) field(screen, "_exportUserConfClickListener")).onMenuItemClick(null);

		File exported = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), "wapro_config.xml");
		assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("serwer.eksport"));

		// The stored settings are changed before the import, so the checks below can only pass if
		// the import restores the exported values.
		ReplicationPref changed = new ReplicationPref(_app);
		changed.setLogin("inny");
		changed.setSerwerAdress("inny.serwer");
		changed.Save();
		ConfigurationActivity again = open(WindowType.Configuration);
		((MenuItem.OnMenuItemClickListener) field(again, "_importUserConfClickListener")).onMenuItemClick(null);
		// Import asks for a document through ACTION_OPEN_DOCUMENT; the exported file's URI is then
		// delivered back as the picked document.
		Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));

		assertEquals("eksport", text(again, "_replUserNameTextBox"));
		assertEquals("serwer.eksport", new ReplicationPref(_app).getSerwerAdress());
		// The import updates the stored preferences and Configuration's replication server address
		// as well as the text box.
		assertEquals("serwer.eksport", Configuration.getReplicationServerAddress());
		// Saving the screen after the import keeps the imported server.
		save(again);
		assertEquals("serwer.eksport", new ReplicationPref(_app).getSerwerAdress());
	}

	@Test
	public void configurationQrCodeFillsTheReplicationFields() throws Exception
	{
		shadowOf(_app).grantPermissions(Manifest.permission.CAMERA);
		ConfigurationActivity screen = open(WindowType.Configuration);
		MenuItem.OnMenuItemClickListener importQr = field(screen, "_importUserConfClickListenerQRCode");

		importQr.onMenuItemClick(null);

		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Following the assertions below: l gives the login, k the system id, c the timeout, i the
		// server and p the port, each item separated by a comma after the cfg# prefix.
		Intent result = new Intent().putExtra("BarcodeId", "cfg#,lhandlowiec,k3000002,c60,iserwer.local,p8090");
		// Result code 1 is the code the scanner returns on success.
		shadowOf(screen).receiveResult(scan, 1, result);
		assertEquals("handlowiec", text(screen, "_replUserNameTextBox"));
		assertEquals("3000002", text(screen, "_replUserSystemIdTextBox"));
		assertEquals("60", text(screen, "_replTimeOutTextBox"));
		assertEquals("serwer.local", text(screen, "_replSerwerTextBox"));
		assertEquals("8090", text(screen, "_replPortTextBox"));
	}

	@Test
	public void registrationMakesTheStartVersionBusinessAndRequestsReplication() throws Exception
	{
		// The starting state is the Start version, in demo mode, with replication blocked, and
		// initialization runs at the Application level before the screen opens.
		Version.setVersion(ApplicationVersion.Start);
		_app.setDemoVersion(true);
		WaproMobileApplication.isReplicationBlocked().setValue(true);
		Initializer.getInstance().initializeElements(InitializeLevel.Application);
		RegisterApplicationActivity screen = open(WindowType.RegisterApplication);
		assertEquals("Wersja: 8.90.2.1", ((TextView) screen.findViewById(R.id.textViewVersionName)).getText().toString());
		// The log is cleared so the later check finds only lines logged by the registration.
		ShadowLog.clear();

		// registerApplication is not public, so it is called by reflection, and then the looper is
		// idled to run what it posts.
		Method register = RegisterApplicationActivity.class.getDeclaredMethod("registerApplication");
		register.setAccessible(true);
		register.invoke(screen);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ApplicationVersion.Bussines, Version.getVersion());
		assertFalse(_app.isDemoVersion());
		assertFalse(WaproMobileApplication.isReplicationBlocked().getValue());
		// Registration is expected to store system id 3000002 in the replication preferences.
		assertEquals("3000002", new ReplicationPref(_app).getSystemId());
		assertTrue(ShadowLog.getLogsForTag("WaproMobileApplication").stream().anyMatch(l -> l.msg.contains("Replication")));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void chooseFileBrowsesFoldersAndReturnsTheChosenPath() throws Exception
	{
		// The file is created in external storage so the chooser has a folder to browse into.
		File folder = new File(Environment.getExternalStorageDirectory(), "Konfiguracja");
		folder.mkdirs();
		File file = new File(folder, "wapro_config.xml");
		file.createNewFile();
		ChooseFileActivity screen = open(WindowType.ChooseFile);
		FolderLayout folders = field(screen, "localFolders");
		// The folder list is the FolderLayout's second child, at index 1.
		ListView list = (ListView) folders.getChildAt(1);

		// Clicking the folder opens it and lists its contents, so the file becomes clickable only
		// after this first click.
		list.performItemClick(null, indexOf(list, "Konfiguracja/"), 0);
		list.performItemClick(null, indexOf(list, "wapro_config.xml"), 0);
		OnClickListener confirm = field(screen, "actionButtonListener");
		confirm.onClick(null);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(file.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("chooseFile"));
	}

	/**
	 * A linear search of the list's adapter for an exact match; it throws an AssertionError when
	 * the item is not listed, so a missing entry fails the test with its name.
	 */
	private static int indexOf(ListView list, String item)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i)))
				return i;
		throw new AssertionError(item + " not listed");
	}
}
