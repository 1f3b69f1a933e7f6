/*
 * Checks that the controls built by AttributeControlFactory write straight into the
 * DocumentDetailAttributeService they were given. The test then asks that service to validate. A
 * text attribute and a yes/no attribute are each built through the private service helper and
 * driven by setting the control's state directly.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.opt.presentation.control.AttributeControlFactory;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;

/**
 * The attributes tab of the line card: the controls write the line's attribute values, and a
 * required attribute left empty stops the save.
 */
@RunWith(RobolectricTestRunner.class)
public class LineAttributesTest
{
	@Test
	public void controlsWriteTheValuesAndAnEmptiedRequiredAttributeFails() throws Exception
	{
		// The last argument 1 makes this text attribute required, which is what lets emptying it
		// fail validation below.
		DocumentDetailAttributeService text = service(AttributeType.Text, 1);
		EditText editText = (EditText) new AttributeControlFactory(RuntimeEnvironment.getApplication(), text).createTextView();
		// No save step comes between the edit and the read, so the control must write its value
		// into the service as soon as the text changes.
		editText.setText("partia 12");
		assertEquals("partia 12", text.getAttributeValue().getValue());
		assertTrue(text.validate());

		editText.setText("");
		// Clearing the text stores null, not an empty string, so the required attribute then
		// counts as missing.
		assertNull(text.getAttributeValue().getValue());
		assertFalse(text.validate());

		DocumentDetailAttributeService yesNo = service(AttributeType.YesNo, 0);
		((CheckBox) new AttributeControlFactory(RuntimeEnvironment.getApplication(), yesNo).createYesNoView()).setChecked(true);
		// A ticked yes/no box is stored as the string "1", the same form as any other attribute
		// value.
		assertEquals("1", yesNo.getAttributeValue().getValue());
	}

	private static DocumentDetailAttributeService service(AttributeType type, int required)
	{
		// The last constructor argument is the required flag, passed in unchanged from the caller.
		Attribute attribute = new Attribute(7, 3, "Partia", type.getValue(), 1, required);
		// Each service starts with a null value, so every value asserted afterwards comes from the
		// control.
		return new DocumentDetailAttributeService(attribute, new AttributeValue(7, null, null));
	}
}
