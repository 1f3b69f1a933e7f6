/*
 * Checks PropertyValidation and the two-way Binding between an entity property and a control
 * property. Person fires onPropertyChange from its setters, and Field fires through its
 * PropertyChangeHandler. A Binding registered on both therefore carries a change from either side
 * to the other, converting text to the entity's type. Validation is requested through
 * Person.getValidateInfo, which answers only while a binding connects the property.
 */
package ZallaTia.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidationTest
{
	/**
	 * An entity with a required name, validated like the application's entities: only while a
	 * control is connected to the property.
	 */
	public static class Person extends EntityElement
	{
		private String _name;
		private BigDecimal _discount;

		public Person()
		{
			super(new Entity(1));
		}

		public String getName()
		{
			return _name;
		}

		public void setName(String name)
		{
			_name = name;
			// Without this call, a bound field would not see changes made on the entity.
			onPropertyChange("Name", name);
		}

		public BigDecimal getDiscount()
		{
			return _discount;
		}

		public void setDiscount(BigDecimal discount)
		{
			_discount = discount;
			onPropertyChange("Discount", discount);
		}

		@Override
		public PropertyValidation getValidateInfo(String propertyName)
		{
			// null means there is nothing to validate, because no control is connected to the
			// property.
			if (!isConnectionAvailable(propertyName))
				return null;

			PropertyValidation result = new PropertyValidation();
			result.setPropertyName(propertyName);
			ValidationInfo info = new ValidationInfo();
			if ("Name".equals(propertyName) && (_name == null || _name.isEmpty()))
			{
				info.setValidationType(ValidationType.Error);
				info.setMessage("Nazwa jest wymagana");
			}
			// One info is added for every connected property; without a name error it keeps its
			// default type, which counts as correct.
			result.getValidationInfoCollection().add(info);
			return result;
		}
	}

	/**
	 * A control with a text value, as the text boxes have.
	 */
	public static class Field implements IBindingSupport
	{
		/**
		 * Passes changes of this control to the bindings that listen on it.
		 */
		private final PropertyChangeHandler _handler = new PropertyChangeHandler(this);
		private final List<Binding> _bindings = new ArrayList<>();
		private String _textValue;

		public String getTextValue()
		{
			return _textValue;
		}

		public void setTextValue(String value)
		{
			_textValue = value;
			onPropertyChange("TextValue", value);
		}

		@Override
		public void addBinding(Binding binding)
		{
			_bindings.add(binding);
		}

		@Override
		public void clearBindings()
		{
			for (Binding binding : _bindings)
				binding.clearBinding();
			_bindings.clear();
		}

		@Override
		public List<Binding> getBindings()
		{
			return _bindings;
		}

		@Override
		public PropertyChangeHandler getPropertyHandler()
		{
			return _handler;
		}

		@Override
		public void onPropertyChange(String propertyName, Object newValue)
		{
			_handler.firePropertyChange(propertyName, newValue);
		}

		@Override
		public void setHardRequired(Boolean value)
		{
		}

		@Override
		public void setEnableValidation(boolean value)
		{
		}
	}

	@Test
	public void validationInfoIsOkUnlessAnOutcomeIsNot()
	{
		PropertyValidation validation = new PropertyValidation();
		assertTrue(validation.isCorrect());
		validation.getValidationInfoCollection().add(new ValidationInfo());
		// A default ValidationInfo keeps the result correct; a single Error makes it incorrect.
		assertTrue(validation.isCorrect());

		ValidationInfo error = new ValidationInfo();
		error.setValidationType(ValidationType.Error);
		validation.getValidationInfoCollection().add(error);
		assertFalse(validation.isCorrect());
	}

	@Test
	public void bindingCarriesValuesBothWaysAndValidatesOnlyWhileConnected() throws Exception
	{
		Person person = new Person();
		person.setName("Jan");
		Field nameField = new Field();
		Field discountField = new Field();

		// No binding exists yet, so the property is unconnected and no validation is made.
		assertNull(person.getValidateInfo("Name"));

		Binding nameBinding = new Binding(person, nameField, "Name", "TextValue");
		// Registering the binding on the field lets clearBindings detach it later.
		nameField.addBinding(nameBinding);
		discountField.addBinding(new Binding(person, discountField, "Discount", "TextValue"));
		// Creating the binding copied the entity's current value into the field.
		assertEquals("Jan", nameField.getTextValue());

		person.setName("Anna");
		assertEquals("Anna", nameField.getTextValue());

		nameField.setTextValue("");
		assertEquals("", person.getName());
		PropertyValidation validation = nameBinding.getValidationInfo();
		assertFalse(validation.isCorrect());
		assertEquals("Nazwa jest wymagana", validation.getValidationInfoCollection().get(0).getMessage());

		// Text is converted to the entity's type.
		discountField.setTextValue("12,5");
		// The comma is read as the decimal separator. BigDecimal.equals also compares scale, so
		// the value must come out as 12.5 with scale 1.
		assertEquals(new BigDecimal("12.5"), person.getDiscount());

		nameField.clearBindings();
		person.setName("Ewa");
		// After detaching, the field keeps its last text, and the property counts as unconnected
		// again.
		assertEquals("", nameField.getTextValue());
		assertNull(person.getValidateInfo("Name"));
	}
}
