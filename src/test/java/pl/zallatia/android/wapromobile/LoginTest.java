/*
 * Drives LoginActivity under Robolectric. It covers the first start through the splash screen,
 * typed credentials, the automatic and fingerprint logins, and the options menu. setUp accepts the
 * licence, so no test stops at that screen. Tests that skip the splash call startLogin, which runs
 * the Initializer levels before building the activity. A successful login is detected by a log
 * message containing "Dashboard", so ShadowLog is cleared just before the click that should log
 * in. Views are found by walking the decor view tree depth-first.
 */
package pl.zallatia.android.wapromobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Controls.TextBox.TextBox;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	private WaproMobileApplication app;

	@Before
	public void setUp()
	{
		app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		app.setAcceptLicence();
	}

	@Test
	public void firstStartShowsLogin() throws Exception
	{
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent next = null;
		// The loop sleeps as well as idling the main looper, so work finishing outside the looper
		// still gets time. 200 rounds of 50 ms cap the wait at about 10 seconds.
		for (int i = 0; i < 200 && next == null; i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// texts puts every TextView's text in brackets, so "[Zaloguj]" matches only a view whose
		// whole text is that word.
		assertTrue(texts(login.getWindow().getDecorView()).contains("[Zaloguj]"));
	}

	private LoginActivity startLogin() throws Exception
	{
		// The levels run in the order Database, Application, DataCache before the activity is
		// built, just as the splash screen would have prepared them.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		Initializer.getInstance().initializeElements(InitializeLevel.Application);
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
		return Robolectric.buildActivity(LoginActivity.class, app.getIntent(WindowType.Login, false)).setup().get();
	}

	@Test
	public void loginAndWrongPassword() throws Exception
	{
		LoginActivity login = startLogin();
		List<TextBox> boxes = new ArrayList<>();
		// The tree is collected in order, so the first TextBox is taken as the login field and the
		// second as the password.
		find(login.getWindow().getDecorView(), TextBox.class, boxes);
		boxes.get(0).setText("demo");
		boxes.get(1).setText("zle");
		View button = findText(login.getWindow().getDecorView(), "Zaloguj");
		button.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Brak użytkownika dla podanego loginu i hasła.", ShadowToast.getTextOfLatestToast());

		// Clearing the log first means a "Dashboard" message from earlier cannot count for this
		// click.
		ShadowLog.clear();
		boxes.get(0).setText("demo");
		boxes.get(1).setText("demo");
		button.performClick();
		ShadowLooper.idleMainLooper();
		boolean dashboard = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg != null && item.msg.contains("Dashboard")) dashboard = true;
		assertTrue(dashboard);

		// The same activity and button are reused after the successful login to check the
		// empty-fields message.
		boxes.get(0).setText("");
		boxes.get(1).setText("");
		button.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Proszę podać nazwę użytkownika i hasło.", ShadowToast.getTextOfLatestToast());
	}


	private void setParameter(int id, String value) throws Exception
	{
		// "insert or replace" keyed by ParameterId overwrites a value set earlier for the same id.
		// The value is put into the SQL text as given.
		ZallaTia.Data.SqlClient.DataBaseManager.getInstance(app).getDbManager(Configuration.getDatabaseName()).getDbConnector()
				.executeNonQuery("insert or replace into dbo_Parameter (ParameterId, Name, Value) values (" + id + ", 'p', '" + value + "')");
	}

	@Test
	public void automaticLogin() throws Exception
	{
		// The Database level runs first so the parameter can be written before startLogin;
		// startLogin then runs that level again.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		setParameter(pl.zallatia.android.wapromobile.entity.parameter.ParameterType.UserLogin.getValue(), "0");
		LoginActivity login = startLogin();
		List<TextBox> boxes = new ArrayList<>();
		find(login.getWindow().getDecorView(), TextBox.class, boxes);
		// With UserLogin set to "0", the login field is expected to be locked.
		assertFalse(boxes.get(0).isEnabled());
		// a demo leaves the locked fields empty (LoginActivity fills them only outside a demo)
		ShadowLog.clear();
		findText(login.getWindow().getDecorView(), "Zaloguj").performClick();
		ShadowLooper.idleMainLooper();
		boolean dashboard = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg != null && item.msg.contains("Dashboard")) dashboard = true;
		assertTrue(dashboard);
	}

	@Test
	public void fingerprintLogin() throws Exception
	{
		// The hardware and an enrolled fingerprint are faked on the shadow and the permission is
		// granted, so the activity has fingerprint login available.
		android.hardware.fingerprint.FingerprintManager fm = (android.hardware.fingerprint.FingerprintManager) app.getSystemService(android.content.Context.FINGERPRINT_SERVICE);
		((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(fm)).setIsHardwareDetected(true);
		((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(fm)).setHasEnrolledFingerprints(true);
		shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
		// The first activity serves only as the context for FingerprintHandler to encrypt the
		// stored login. The second activity, built after FAuthOn and both encrypted values are in
		// "logData", is the one that signs in.
		LoginActivity first = startLogin();
		pl.zallatia.android.wapromobile.utils.manager.FingerprintHandler handler = new pl.zallatia.android.wapromobile.utils.manager.FingerprintHandler(first);
		pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager logData = new pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager(app, "logData");
		logData.putString("encryptedId", handler.encryptString("login", "demo"));
		logData.putString("encryptedCode", handler.encryptString("login", "demo"));
		logData.putBoolean("FAuthOn", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, app.getIntent(WindowType.Login, false)).setup().get();
		ShadowLog.clear();
		((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(fm)).authenticationSucceeds();
		// Idling the looper after the faked success delivers the authentication callback before
		// the log is read.
		ShadowLooper.idleMainLooper();
		boolean dashboard = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg != null && item.msg.contains("Dashboard")) dashboard = true;
		assertTrue(dashboard);
	}

	@Test
	public void menuDumpAndCrashReport() throws Exception
	{
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		// The parameter is written before startLogin, so the activity already has it when it is
		// built.
		setParameter(pl.zallatia.android.wapromobile.entity.parameter.ParameterType.CanRevertDataBase.getValue(), "4");
		LoginActivity login = startLogin();
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		// Menu item 1 must show some message and item 2 the no-report message, since no crash was
		// recorded in the test.
		login.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
		assertNotNull(ShadowToast.getTextOfLatestToast());
		login.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(2));
		assertEquals("Brak raportu o błędach.", ShadowToast.getTextOfLatestToast());
		// Back on the login screen must not finish the activity.
		login.onBackPressed();
		assertFalse(login.isFinishing());
	}

	/**
	 * Pre-order and depth-first, so matches come out in tree order; the box indexes in the tests
	 * rely on that.
	 */
	private static <T> void find(View view, Class<T> type, List<T> out)
	{
		if (type.isInstance(view)) out.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, out);
	}

	/**
	 * Returns the first TextView, depth-first, whose whole text equals text, or null.
	 * contentEquals compares against the CharSequence as it is.
	 */
	private static View findText(View view, String text)
	{
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View v = findText(((ViewGroup) view).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
	}

	/**
	 * Unlike StartApp's collectTexts, invisible views and empty texts are included, the empty ones
	 * as "[]".
	 */
	private static String texts(View view)
	{
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.widget.TextView) sb.append('[').append(((android.widget.TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
