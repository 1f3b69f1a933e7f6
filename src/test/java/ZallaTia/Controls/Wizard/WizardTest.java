/*
 * Builds a three-step wizard on the test activity and drives it with handleNextClicked and
 * handlePrevClicked, recording each callback in events. A step moves forward only when its
 * controls validate and the switch handler returns true. Step indexes are zero-based, even though
 * the steps were added with layout indexes 1 to 3.
 */
package ZallaTia.Controls.Wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Controls.Dialog.DialogTestActivity;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The wizard shows its steps one at a time: "next" validates the step and asks the switch
 * handler, "back" returns, the last step saves, and ending the wizard reports it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WizardTest
{
	@Test
	public void wizardMovesBetweenStepsAndFiresSaveAndEnd() throws Exception
	{
		DialogTestActivity activity = Robolectric.buildActivity(DialogTestActivity.class).setup().get();
		Wizard wizard = new Wizard(activity);
		List<String> events = new ArrayList<>();
		boolean[] allowNext = {false};

		Step first = new Step(activity);
		first.setTitle("Dane podstawowe");
		TextBox name = new TextBox(activity);
		name.setRequired(true);
		first.addControl(name, new ControlLayoutInfo(0, null));
		Step second = new Step(activity);
		second.setTitle("Adres");
		Step last = new Step(activity);
		last.setTitle("Potwierdzenie");
		// Marking the last step as End makes next on that step fire save instead of moving on.
		last.setStepType(StepType.End);
		wizard.addControl(first, new ControlLayoutInfo(1, null));
		wizard.addControl(second, new ControlLayoutInfo(2, null));
		wizard.addControl(last, new ControlLayoutInfo(3, null));

		// The lambda reads allowNext[0] on every call, so changing the array element later changes
		// the answer without registering the handler again.
		wizard.setOnSwitchToNextClicked(() -> allowNext[0]);
		wizard.setOnSwitchStep(new OnSwitchStep()
		{
			@Override
			public void previousStep()
			{
				// Reading getCurrentStepIndex inside the callback gives the index after the
				// switch; for example, "next 1" is logged when moving from step 0 to step 1.
				events.add("previous " + wizard.getCurrentStepIndex());
			}

			@Override
			public void nextStep()
			{
				events.add("next " + wizard.getCurrentStepIndex());
			}
		});
		wizard.setOnSaveClicked(() -> events.add("save"));
		wizard.setOnEndClicked(isUserConfirmed -> events.add("end " + isUserConfirmed));
		// afterInitialize is called once all steps and handlers are set, and after it the first
		// step's title is current.
		wizard.afterInitialize();
		assertEquals("Dane podstawowe", wizard.getCurrentStepTitle());

		// The required field is empty: the step is invalid and the wizard stays.
		wizard.handleNextClicked();
		assertEquals(0, wizard.getCurrentStepIndex());

		// Valid, but the switch handler refuses.
		name.setTextValue("Kowalski");
		wizard.handleNextClicked();
		assertEquals(0, wizard.getCurrentStepIndex());

		allowNext[0] = true;
		wizard.handleNextClicked();
		assertEquals(1, wizard.getCurrentStepIndex());
		wizard.handlePrevClicked();
		assertEquals(0, wizard.getCurrentStepIndex());
		wizard.handleNextClicked();
		// Two nexts take the wizard from step 0 through step 1 to the last step, logging "next 1"
		// and "next 2"; save has not fired yet.
		wizard.handleNextClicked();
		assertEquals("Potwierdzenie", wizard.getCurrentStepTitle());
		assertFalse(events.contains("save"));

		// Next on the End step fires save; cancelling without a message then reports end with
		// false.
		wizard.handleNextClicked();
		wizard.cancelWizardWithoutMessage();

		assertEquals(List.of("next 1", "previous 0", "next 1", "next 2", "save", "end false"), events);
		assertTrue(wizard.getMenuItems().size() == 1);
	}
}
