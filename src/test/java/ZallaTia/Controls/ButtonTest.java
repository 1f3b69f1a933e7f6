/*
 * Checks the styled Button under Robolectric. A Navy style sets the button's scaled minimum height
 * and white text, and disabling the button switches its text to the disabled colour. A hard
 * enabled value overrides plain setEnabled calls until it is cleared with null. For the Blue and
 * Grey styles, the state-list background resolves an enabled state to an entry that names
 * state_enabled.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonTest
{
	@Test
	public void styleSetsLookAndEnabledStateSwitchesTextColour()
	{
		// Wraps the plain test application (the one given in @Config) in an AppCompat light theme,
		// so the button is built against a themed context.
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
		Button button = new Button(context);

		button.setButtonStyle(ButtonStyle.Navy);
		assertEquals(ButtonStyle.Navy, button.getButtonStyle());
		// The expected height is 51 scaled by DisplayMeasure, so it follows the density of the
		// test environment rather than a fixed pixel count.
		assertEquals(DisplayMeasure.getInstance().scalePixelLength(51), button.getMinHeight());
		assertEquals(Color.WHITE, button.getCurrentTextColor());

		button.setEnabled(false);
		assertEquals(TextColorSettings.DisabledTextColor, button.getCurrentTextColor());

		// A hard value wins over later plain calls until it is reset.
		button.setHardEnabled(true);
		button.setEnabled(false);
		assertTrue(button.isEnabled());
		// Null clears the hard value, so the next setEnabled(false) takes effect again.
		button.setHardEnabled(null);
		button.setEnabled(false);
		assertFalse(button.isEnabled());

		// The dialogs' action (Blue) and cancel (Grey) buttons show an image of the enabled state,
		// not the disabled fallback.
		for (ButtonStyle style : new ButtonStyle[]{ButtonStyle.Blue, ButtonStyle.Grey})
		{
			Button dialogButton = new Button(context);
			dialogButton.setButtonStyle(style);
			// Each style gets a fresh button, so the check does not depend on the state the Navy
			// button was left in.
			StateListDrawable background = (StateListDrawable) dialogButton.getBackground();
			// Looks up the entry that a view which is only enabled would draw. Its first state
			// attribute must be state_enabled, so it cannot be a catch-all entry with an empty
			// state set. The style name is the failure message.
			int shown = background.findStateDrawableIndex(new int[]{android.R.attr.state_enabled});
			assertEquals(style.name(), android.R.attr.state_enabled, background.getStateSet(shown)[0]);
		}
	}
}
