/*
 * Runs the package's message dialog on the test activity and presses its bottom buttons directly.
 * Each dialog is read back through Robolectric's latest-dialog record and cast to the package's
 * Dialog type to reach its bottom buttons. Every click is followed by idling the main looper, so
 * any posted dismissal has run before isShowing is checked.
 */
package ZallaTia.Controls.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The message dialog's buttons call their listeners; a listener's answer decides whether the
 * dialog closes, and the action button shows only when it was given a text or listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDialogTest
{
	@Test
	public void buttonsCallTheirListenersAndTheAnswerDecidesClosing() throws Exception
	{
		DialogTestActivity activity = Robolectric.buildActivity(DialogTestActivity.class).setup().get();
		int[] clicks = {0, 0};
		MessageDialog messageDialog = new MessageDialog();
		// The three-argument createDialog is followed by setting an action text and listener, and
		// together these make the action button visible.
		messageDialog.createDialog(activity, "Ostrzeżenie", "Czy na pewno chcesz wyczyścić?");
		messageDialog.setActionButtonText("WYCZYŚĆ");
		messageDialog.setActionButtonListener(view -> {
			clicks[0]++;
			// Returning false from the action listener keeps the dialog open, as the assertion
			// after the click shows.
			return false;
		});
		messageDialog.setCancelButtonListener(view -> {
			clicks[1]++;
			// Returning true from the cancel listener lets the click close the dialog.
			return true;
		});
		messageDialog.showDialog();

		Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
		View actionButton = dialog.getBottomButtons().getActionButton();
		assertEquals(View.VISIBLE, actionButton.getVisibility());

		actionButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicks[0]);
		assertTrue(dialog.isShowing());

		dialog.getBottomButtons().getCancelButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicks[1]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void messageWithoutActionShowsOnlyTheCancelButton() throws Exception
	{
		DialogTestActivity activity = Robolectric.buildActivity(DialogTestActivity.class).setup().get();
		MessageDialog messageDialog = new MessageDialog();
		messageDialog.createDialog(activity, "Uwaga", "Brak pozycji.", null);
		messageDialog.setCancelButtonText("OK");
		messageDialog.showDialog();

		Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
		// With only a cancel text set, the action button must not be VISIBLE; the check accepts
		// either hidden or gone.
		assertTrue(dialog.getBottomButtons().getActionButton().getVisibility() != View.VISIBLE);
		dialog.getBottomButtons().getCancelButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
