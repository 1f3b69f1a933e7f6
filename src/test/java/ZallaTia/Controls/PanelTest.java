/*
 * Adds a button and a labelled text box to a panel in the opposite order to their layout indexes,
 * then checks the child order and the label wrapping. The panel is set as the activity's content
 * view so that isShown can be true, since isShown needs the view attached to a visible window.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.DialogTestActivity;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanelTest
{
	@Test
	public void controlsShowInIndexOrderWithTheirLabels()
	{
		DialogTestActivity activity = Robolectric.buildActivity(DialogTestActivity.class).setup().get();
		Panel panel = new Panel(activity);
		panel.setOrientation(LinearLayout.VERTICAL);

		Button button = new Button(activity);
		button.setText("Zapisz");
		button.setButtonStyle(ButtonStyle.Blue);
		TextBox textBox = new TextBox(activity);
		textBox.setLabelText("Nazwa");
		textBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textBox.setTextValue("Hurtownia");

		// The button has index 2 and is added first; the text box has index 1 and is added second.
		// The assertions show that the panel orders children by index, not by the order of the
		// calls.
		panel.addControl(button, new ControlLayoutInfo(2, null));
		panel.addControl(textBox, new ControlLayoutInfo(1, null));
		activity.setContentView(panel);

		// The text box (index 1) comes first, inside a wrapper that shows its label above it.
		ViewGroup wrapper = (ViewGroup) panel.getChildAt(0);
		assertEquals("Nazwa", ((TextView) wrapper.getChildAt(0)).getText().toString());
		assertEquals(textBox, wrapper.getChildAt(1));
		// The button, which was given no label, sits directly in the panel at position 1 with no
		// wrapper.
		assertEquals(button, panel.getChildAt(1));
		assertTrue(textBox.isShown() && button.isShown());
		assertEquals("Hurtownia", textBox.getText().toString());
	}
}
