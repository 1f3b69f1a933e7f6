/*
 * Binds a text box's TextValue to the Nip property of a Customer entity and checks three things:
 * values flow both ways, the box's validation state follows the entity's rule, and clearBindings
 * stops the flow. Customer calls onPropertyChange from its setter, which is how the box learns of
 * changes made on the model side.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.Application;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextBoxBindingTest
{
	/**
	 * An entity whose Nip must have 10 characters.
	 */
	public static class Customer extends EntityElement
	{
		/**
		 * The bound value, which stays null until setNip is called.
		 */
		private String _nip;

		public Customer()
		{
			super(new Entity(1));
		}

		public String getNip()
		{
			return _nip;
		}

		public void setNip(String nip)
		{
			_nip = nip;
			// Notifying with the property name and the new value lets the binding push the change
			// into the box, as the later setNip("526") check shows.
			onPropertyChange("Nip", nip);
		}

		/**
		 * Builds a fresh validation for the requested property on every call. The info is added in
		 * both cases; only an Error type with a message, set when Nip is null or not exactly 10
		 * characters long, tells the states apart. For example, "123" fails and "1234567890"
		 * passes.
		 */
		@Override
		public PropertyValidation getValidateInfo(String propertyName)
		{
			PropertyValidation validation = new PropertyValidation();
			validation.setPropertyName(propertyName);
			ValidationInfo info = new ValidationInfo();
			if (_nip == null || _nip.length() != 10)
			{
				info.setValidationType(ValidationType.Error);
				info.setMessage("NIP musi mieć 10 znaków.");
			}
			validation.getValidationInfoCollection().add(info);
			return validation;
		}
	}

	@Test
	public void valueAndValidationStateGoThroughTheBinding() throws Exception
	{
		TextBox box = new TextBox(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
		Customer customer = new Customer();
		customer.setNip("123");

		// Adding the binding copies the entity's current value, "123", into the box at once.
		box.addBinding(new Binding(customer, box, "Nip", "TextValue"));
		assertEquals("123", box.getTextValue());

		box.getValidationInfo();
		assertEquals(ValidationState.Invalid, box.getControlExtension().getValidationState());

		// Setting the box's text writes the value back to the entity, and the next validation
		// turns Valid.
		box.setText("1234567890");
		assertEquals("1234567890", customer.getNip());
		box.getValidationInfo();
		assertEquals(ValidationState.Valid, box.getControlExtension().getValidationState());

		customer.setNip("526");
		assertEquals("526", box.getTextValue());

		box.clearBindings();
		// After clearBindings the box's text no longer reaches the entity, which keeps "526".
		box.setText("999");
		assertEquals("526", customer.getNip());
	}
}
