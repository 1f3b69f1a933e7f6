package ZallaTia.Controls.RadioButtons;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.OnBooleanValueChanged;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class implements TriStateButton control.
 */
public class TriStateButton extends Button implements IControlExtensionSupport, IValidationInfoSupport 
{
	/**
	 * Translated once when the class loads, so later language changes do not reach these strings.
	 */
	private static final String ControlValidationName = Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
	
	/*
	 * Validation error message.
	 */
	private static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);
	
	/**
	 * Array with states of :class:`TriStateButton` control.
	 */
	private static final int[] StateUnknown = { R.attr.state_unknown };
	/**
	 * Custom states from the library's own attributes, not android.R; merged into the drawable
	 * state by onCreateDrawableState.
	 */
	private static final int[] StateChecked = { R.attr.state_checked };
	
    /*
     * Access to control state management. 
     */
    private ControlExtension _controlExtension = null;

    /*
     * View that shows validation results of the control.
     */
    private IControl _validationView = null;

	/*
	 * Value to storage current state of :class:`TriStateButton`.
	 */
	private Boolean _checked = null;
	
	/*
	 * Access to interface instance generated when the state of 
	 * :class:`TriStateButton` has been changed.
	 */
	private OnCheckedChangeListener _onCheckedChangeListener;
	
	/*
	 * Access to interface instance generated when boolean 
	 * value of :class:`TriStateButton` has been changed.
	 */
    private OnBooleanValueChanged _onBooleanValueChanged;
    
    /*
     * Access to interface instance generated when Boolean value
     * of :class:`TriStateButton` control has to be validated.
     */
    private OnControlValidation _onControlValidation;
    
    /*
     * Specified appearances of :class:`TriStateButton` control 
     * that show the different states.
     */
	private Drawable _stateOn = null;
	/**
	 * Loaded in initDrawables; _stateUnknown also fixes the control's size.
	 */
	private Drawable _stateOff = null;
	private Drawable _stateUnknown = null;

	/*
	 * Event listener event handler. Handle click event on 
	 * control of :class:`TriStateButton`.
	 */
	private OnClickListener _onClickListener = new OnClickListener() 
	{
		// Each click cycles the value null → true → false → null.
		@Override
		public void onClick(View view) 
		{
			try
			{
				Boolean checkedNewValue = null;
				Boolean checkedValue = getIsChecked();
				if( checkedValue == null )
					checkedNewValue = true;
				else if( checkedValue == true )
					checkedNewValue = false;
				else
					checkedNewValue = null;
	
				// Property-change notifications fire inside setIsChecked, before the listener sees
				// the new value.
				setIsChecked(checkedNewValue);
				
				if(_onCheckedChangeListener != null)
	       			_onCheckedChangeListener.onCheckedChanged(view, checkedNewValue);					
			}
			catch( Exception ex )
			{
				// Errors from the setter or the listener go to ExceptionHandler and are not
				// rethrown from the click.
				ExceptionHandler.handleException(ex);
			}
		}
	};
	
	/*
	 * Constructor.
	 */
	public TriStateButton(Context context) 
	{
		super(context);
		
		initialize();
	}
	
	/*
	 * Constructor.
	 */
	public TriStateButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		initialize();
	}

	/*
	 * Constructor.
	 */
    public TriStateButton(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
       
        initialize();
    }

    /**
     * Sets the listener to be called when the state of
     * :class:`TriStateButton` has changed.
     * @param listener The callback that will run.
     */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		_onCheckedChangeListener = listener;
	}

	/*
	 * Gets drawable that shows state of the :class:`TriStateButton`. 
	 */
	private Drawable getDrawable() 
    {
        // First match wins: true carries checked without unknown, false carries neither, null
        // carries unknown. The second entry must stay after the first or true would show the Off
        // image.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{R.attr.state_checked,-R.attr.state_unknown}, _stateOn);
        drawable.addState(new int[]{-R.attr.state_unknown}, _stateOff);
        drawable.addState(new int[]{R.attr.state_unknown}, _stateUnknown);
        return drawable;
    }
	
	/*
     * Inits drawable of the :class:`TriStateButton`. 
     */
    private void initDrawables()
    {
    	Resources resources = getContext().getResources();
    	
    	if( _stateOn == null )
    		_stateOn = ResourcesCompat.getDrawable(resources, R.drawable.state_yes, null);
    	if( _stateOff == null)
    		_stateOff = ResourcesCompat.getDrawable(resources, R.drawable.state_no, null);
    	if( _stateUnknown == null)
    		_stateUnknown = ResourcesCompat.getDrawable(resources, R.drawable.state_question, null);
    	
    	// The control takes the minimum size of the unknown image. super is called directly
    	// because this class's setLayoutParams drops every non-RelativeLayout params object.
    	int width = _stateUnknown.getMinimumWidth();
    	int height = _stateUnknown.getMinimumHeight();
    	super.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
    
    /*
     * Creates the :class:`TriStateButton` componence.
     */
    private void initialize()
    {
    	// Created first, because the label, required and dialog accessors delegate to it.
    	_controlExtension = new ControlExtension(getContext(), this);
    	
    	initDrawables();
    	setBackgroundDrawable(getDrawable());
    	setOnClickListener(_onClickListener);
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) 
    {
        // Reserve space for one extra state
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Add the unknown state when no value is set, or the checked
        // state when the value is true
        if(_checked == null)
        	 mergeDrawableStates(drawableState, StateUnknown);
        else if(_checked == true)
            mergeDrawableStates(drawableState, StateChecked);
        return drawableState;
    }

    /**
     * Gets the `IsChecked` :class:`TriStateButton` property value.
     * @return Object that present current state of :class:`TriStateButton`. 
     */
	public Boolean isChecked()
	{
		return getIsChecked();
	}
	
	/**
	 * Sets :class:`TriStateButton` state using value.
	 * @param value New :class:`TriStateButton` state.
	 */
	public void setIsChecked(Boolean value)
	{
		_checked = value;
		refreshDrawableState();// Important! Refresh current state of control.
		
		// Read after _checked is updated, so both notifications carry the new state. They fire
		// even when the value did not change.
		String stringValue = getStringValue();
		
		onPropertyChange("IsChecked", _checked);		
		onPropertyChange("StringValue", stringValue);	
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) 
	{
		// Other layout params are ignored, which keeps the fixed size set in initDrawables.
		if(params instanceof RelativeLayout.LayoutParams)
			super.setLayoutParams(params);		
	}
	
	/**
	 * Sets the listener to be called when the Boolean value 
	 * of :class:`TriStateButton` has changed.
	 * @param onBooleanValueChanged The callback that will run.
	 */
	public void setOnBooleanValueChanged( OnBooleanValueChanged onBooleanValueChanged )
	{
		_onBooleanValueChanged = onBooleanValueChanged;
	}
	
	/**
	 * Gets objects, which will be called when Boolean value of the
	 * :class:`TriStateButton` changes.
	 * @return The listener of Boolean value changes.  
	 */
	public OnBooleanValueChanged getOnBooleanValueChanged()
	{
		return _onBooleanValueChanged;
	}
	
	/**
	 * Gets the current state of :class:`TriStateButton`. 
	 * @return The current state of :class:`TriStateButton`. 
	 */
	public Boolean getIsChecked()
	{
		return _checked;
	}
	
	/**
	 * Gets control extension that describes control behaviour.
	 * @return Control extension that describe how control works.
	 */
	@Override
	public ControlExtension getControlExtension()
	{
		return _controlExtension;
	}

	@Override
	public String getLabelText() 
	{
		return _controlExtension.getLabelText();
	}
		
	@Override
	public String getNotificationInfo()
	{
		return _controlExtension.getNotificationInfo();
	}
	
	@Override
	public boolean isDialogMode()
	{
		return _controlExtension.isDialogMode();
	}
	
	@Override
	public boolean isHideValidation() 
	{
		return _controlExtension.isHideValidation();
	}
	
	@Override
	public boolean isRequired()
	{
		return _controlExtension.isRequired();
	}
	
	@Override
	public void setDialogMode(boolean dialogMode) 
	{
		_controlExtension.setDialogMode(dialogMode);
	}
	
	@Override
	public void setLabelText(String value) 
	{
		_controlExtension.setLabelText(value);
	}
	
	@Override
	public void setNotificationInfo(String notificationInfo)
	{
		_controlExtension.setNotificationInfo(notificationInfo);
	}
	
	@Override
	public void setRequired(boolean required) 
	{
		_controlExtension.setRequired(required);
	}

	@Override
	public void setHideValidation(boolean hide) 
	{
		_controlExtension.setHideValidation(hide);
	}

	@Override
	public void setValidationView(IControl validationView) 
	{
		_validationView = validationView;
		_controlExtension.setValidationView(validationView);
	}
	
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception
	{
		List<PropertyValidation> list = new ArrayList<PropertyValidation>();

		//Control value validation
		if(_hardRequired != null && _hardRequired == true)
		{
			PropertyValidation controlValidation = getControlValidationInfo();
			if(controlValidation != null)
				list.add(controlValidation);
		}
		PropertyValidation validation = getControlPropertyValidation();
		if (validation != null)
			list.add(validation);
		
		return list;
	}
	
	protected PropertyValidation getControlPropertyValidation() throws Exception
	{
		Boolean propertyValue = isChecked();
		// The custom validator is skipped while the value is unknown, so it only ever receives
		// true or false.
		if ((_onControlValidation != null) && (propertyValue != null))
			return _onControlValidation.validateControlProperty(this, "IsChecked", propertyValue);
		
		return null;
	}
	
	/*
	 * Creates information of validation if value of the 
	 * :class:`TriStateButton` is validated. 
	 */
	private PropertyValidation getControlValidationInfo()
	{
		PropertyValidation propertyValidation = new PropertyValidation();
		propertyValidation.setPropertyName(ControlValidationName);
				
		List<ValidationInfo> validationInfoCollection = propertyValidation.getValidationInfoCollection();
		
		if(isChecked() == null)
		{
			ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(ControlRequirementErrorMessage);
			validationInfoCollection.add(validationInfo);
		}
		
		// With no error, an empty ValidationInfo is added, so the collection is never empty.
		if (propertyValidation.getValidationInfoCollection().size() == 0)
			validationInfoCollection.add( new ValidationInfo());
		
		return propertyValidation;
	}
    
    @Override
    public void onError() 
    {
		// In touch mode requestFocus fails for views not focusable in touch mode, so that is
		// enabled just for the request and turned off again so later taps do not merely focus the
		// control.
		setFocusableInTouchMode(true);
		requestFocus();// Request focus to view when errors occurred.
		setFocusableInTouchMode(false);		
	}
    
    /**
     * Sets the state of :class:`TriStateButton` from its string value. 
     * @param text String with value.
     * @throws ParseException Exception is generated to indicate that 
     *                        an error has been reached unexpectedly while parsing.
     */
	public void setStringValue(String text) throws ParseException
	{
    	if( text != null )
    	{
			// Longer text goes through Boolean.parseBoolean: "true" in any case gives true;
			// anything else, e.g. "10", gives false.
			if( text.length() > 1 )
				_checked = Boolean.parseBoolean(text);
			else
			{
		        // Single characters are parsed as numbers in the default locale: "1" gives true,
		        // "0" or "5" give false. A non-digit such as "x", or an empty string, throws
		        // ParseException, and _checked is left unchanged.
		        Number tempVal = NumberFormat.getInstance().parse(text);
		        BigDecimal decimal = new BigDecimal(tempVal.toString());
		        _checked = decimal.equals(BigDecimal.ONE);
			}
			
    	}
    	else
    		_checked = null;
    	
		refreshDrawableState();
		
		// Only StringValue is reported, with the text as given (e.g. "true", not "1"); no
		// IsChecked notification is sent.
		onPropertyChange("StringValue", text);
	}
    
    /**
     * Gets the state of :class:`TriStateButton` as string value. 
     * @return "1", "0" or null when the state is unknown.
     */
    public String getStringValue()
	{
		// true → "1", false → "0", unknown → null; the same encoding setStringValue accepts.
		return _checked != null ? _checked ? "1": "0" : null;
	}
    
    /**
     * Sets the interface of :class:`TriStateButton` 
     * control to be called when property is validated. 
     * @param onControlValidation The interface of control 
     *        to be called when property is validated.
     */
    @Override
    public void setOnControlValidation( OnControlValidation onControlValidation )
	{
		_onControlValidation = onControlValidation;
	}
    
    /**
     * Sets appearance of :class:`TriStateButton` in state Off. 
     * @param drawable The appearance of :class:`TriStateButton`. 
     */
    public void setStateOff(Drawable drawable)
    {
    	_stateOff = drawable;
    	// Rebuilt so the new image takes effect; the other two state images keep their current
    	// drawables.
    	setBackgroundDrawable(getDrawable());
    }

	@Override
	public IControl getValidationView() 
	{
		// The control reports validation results on the set view, or on itself when none is set.
		return _validationView != null ? _validationView : this;
	}
}
