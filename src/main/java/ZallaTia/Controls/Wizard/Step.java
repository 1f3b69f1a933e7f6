/*
 * A wizard step is a ScrollView holding one vertical LinearLayout: an information label, hidden
 * while empty, above a Panel that takes the remaining height and receives all added controls and
 * views. Title, step type and button style are plain state that Wizard reads when it shows the
 * step. validate walks the content tree depth-first, refreshing and showing errors on every
 * visible control that supports validation. Touch handling can be switched off to freeze
 * scrolling.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Krok kreatora: przewijany panel z kontrolkami, tytułem i informacją dla użytkownika.
 */
public class Step extends ScrollView implements IControlContainer
{
	private static final int InformationPadding = 10;

	private final Panel _content;
	private final TextView _userInformationLabel;
	private String _title = "";
	private StepType _stepType = StepType.Normal;
	private BottomButtonStyle _stepButtonStyle = BottomButtonStyle.Normal;
	private boolean _scrollingEnabled = true;

	public Step(Context context)
	{
		super(context);
		// Fill viewport stretches the child to the visible height when the content is shorter, so
		// the weighted panel below can fill the screen.
		setFillViewport(true);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_content = new Panel(context);
		_content.setOrientation(LinearLayout.VERTICAL);
		_content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_userInformationLabel = new TextView(context);
		_userInformationLabel.setTextColor(Color.DKGRAY);
		_userInformationLabel.setPadding(InformationPadding, InformationPadding, InformationPadding, InformationPadding);
		_userInformationLabel.setVisibility(View.GONE);

		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.addView(_userInformationLabel);
		// A height of 0 with weight 1 gives the panel all the height left after the label.
		main.addView(_content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(main, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	//<editor-fold desc="Controls">
	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo)
	{
		_content.addControl(control, layoutInfo);
	}

	/**
	 * Dodaje do kroku widok, który nie jest kontrolką (np. komponent listy pozycji).
	 */
	public void addViewControl(View view, ControlLayoutInfo layoutInfo)
	{
		Integer index = layoutInfo != null ? layoutInfo.getIndex() : null;
		// The index may equal the child count, which appends; null, negative or larger indexes
		// also append, so index 5 with three children goes last.
		if (index != null && index >= 0 && index <= _content.getChildCount())
		{
			_content.addView(view, index);
		}
		else
		{
			_content.addView(view);
		}
	}

	public Panel getContent()
	{
		return _content;
	}
	//</editor-fold>

	//<editor-fold desc="Properties">
	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		// Null is stored as empty, so getTitle never returns null.
		_title = title != null ? title : "";
	}

	public void setUserInformation(String userInformation)
	{
		_userInformationLabel.setText(userInformation);
		_userInformationLabel.setVisibility(userInformation == null || userInformation.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public StepType getStepType()
	{
		return _stepType;
	}

	public void setStepType(StepType stepType)
	{
		_stepType = stepType;
	}

	public BottomButtonStyle getStepButtonStyle()
	{
		return _stepButtonStyle;
	}

	/**
	 * Styl None ukrywa przyciski kreatora, gdy ten krok jest pokazany.
	 */
	public void setStepButtonStyle(BottomButtonStyle stepButtonStyle)
	{
		_stepButtonStyle = stepButtonStyle;
	}

	public void setScrollingEnabled(boolean scrollingEnabled)
	{
		_scrollingEnabled = scrollingEnabled;
	}
	//</editor-fold>

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// With scrolling off, returning false never intercepts, so touches pass to the children
		// and the step itself consumes none.
		return _scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return _scrollingEnabled && super.onTouchEvent(ev);
	}

	/**
	 * Sprawdza poprawność widocznych kontrolek kroku: każda kontrolka z walidacją przelicza swój
	 * stan i pokazuje błąd. Zwraca false, jeśli choć jedna jest niepoprawna.
	 */
	public boolean validate() throws Exception
	{
		return validateView(_content);
	}

	private boolean validateView(View view) throws Exception
	{
		// Hidden or gone views are skipped together with their whole subtree, so controls in a
		// collapsed section never block the step.
		if (view.getVisibility() != View.VISIBLE)
		{
			return true;
		}
		boolean isValid = true;
		// Only views that both carry validation info and expose an extension are checked; a null
		// extension counts as valid.
		if (view instanceof IValidationInfoSupport && view instanceof IControlExtensionSupport)
		{
			IControlExtension extension = ((IControlExtensionSupport) view).getControlExtension();
			if (extension != null)
			{
				// The info collection is set before the state is read, so the check uses the info
				// the view supplies now.
				extension.setValidationInfoCollection(((IValidationInfoSupport) view).getValidationInfo());
				if (extension.getValidationState() == ValidationState.Invalid)
				{
					extension.showError();
					isValid = false;
				}
			}
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				// &= always evaluates the call, so every child is visited and each invalid control
				// shows its error; if two fields are bad, both are marked.
				isValid &= validateView(group.getChildAt(i));
			}
		}
		return isValid;
	}

	/**
	 * Scrolls the step to the vertical position.
	 */
	public void scrollTo(int y)
	{
		// Vertical only: x is fixed at 0.
		scrollTo(0, y);
	}
}
