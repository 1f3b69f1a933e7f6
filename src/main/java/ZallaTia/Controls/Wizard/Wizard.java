/*
 * A wizard shows one Step at a time inside a frame, with Back and Next buttons below it and a
 * cancel menu item. Steps are added in order, then afterInitialize shows the first; showStep moves
 * a step into the frame and relabels the buttons. handleNextClicked validates, then saves on the
 * last step or, after an optional veto, advances. handlePrevClicked first offers the press to the
 * filters hook, cancels on the first step, and otherwise goes back after a veto. All outcomes go
 * out through the callback fields, any of which may stay null.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Kreator: pokazuje kroki pojedynczo, z przyciskami "Wstecz" i "Dalej" ("Zapisz" na ostatnim
 * kroku) oraz pozycją menu anulującą pracę kreatora.
 */
public class Wizard extends LinearLayout implements IMenuSupport
{
	/**
	 * Instance field initialisers run before the constructor body, so these captions are ready
	 * when the buttons are labelled there.
	 */
	private final String BackText = Dictionary.getInstance().translate("0b3b5c6e-3f7c-4f6e-9d0a-7a1c2f4b8e11", "Wstecz", ContextType.UserMessage);
	private final String NextText = Dictionary.getInstance().translate("5d0e8f7a-2b6c-4c1d-8e3f-9a4b7c6d5e22", "Dalej", ContextType.UserMessage);
	private final String SaveText = Dictionary.getInstance().translate("9c1f2e3d-4a5b-4c6d-8e7f-0a1b2c3d4e33", "Zapisz", ContextType.UserMessage);
	private final String CancelText = Dictionary.getInstance().translate("3e4f5a6b-7c8d-4e9f-a0b1-c2d3e4f5a644", "Anuluj", ContextType.UserMessage);
	private final String EndQuestionTitle = Dictionary.getInstance().translate("7a8b9c0d-1e2f-4a3b-8c4d-5e6f7a8b9c55", "Ostrzeżenie", ContextType.UserMessage);
	private final String EndQuestionText = Dictionary.getInstance().translate("1f2e3d4c-5b6a-4798-8a9b-0c1d2e3f4a66", "Czy na pewno chcesz zakończyć pracę kreatora? Wprowadzone dane nie zostaną zapisane.", ContextType.UserMessage);
	private final String YesText = Dictionary.getInstance().translate("6b5a4c3d-2e1f-4a0b-9c8d-7e6f5a4b3c77", "Tak", ContextType.UserMessage);
	private final String NoText = Dictionary.getInstance().translate("2c3d4e5f-6a7b-4c8d-9e0f-1a2b3c4d5e88", "Nie", ContextType.UserMessage);
	private final String ValidationErrorText = Dictionary.getInstance().translate("8d9e0f1a-2b3c-4d5e-8f6a-7b8c9d0e1f99", "Popraw wprowadzone dane.", ContextType.UserMessage);

	private final List<Step> _steps = new ArrayList<>();
	private final FrameLayout _stepContainer;
	private final LinearLayout _buttonsPanel;
	private final Button _backButton;
	private final Button _nextButton;
	private final MenuItem _cancelMenuItem;
	/**
	 * -1 means no step is shown: getCurrentStep returns null, Next does nothing and Back asks to
	 * cancel.
	 */
	private int _currentStepIndex = -1;

	private OnSaveClicked _onSaveClicked;
	private OnEndClicked _onEndClicked;
	private OnSwitchStep _onSwitchStep;
	private OnSwitchClicked _onSwitchToNextClicked;
	private OnSwitchClicked _onSwitchToBackClicked;
	private OnSwitchClicked _onCloseFiltersWindow;

	public Wizard(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_stepContainer = new FrameLayout(context);
		addView(_stepContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		_buttonsPanel = new LinearLayout(context);
		_buttonsPanel.setOrientation(HORIZONTAL);
		_backButton = new Button(context);
		_backButton.setText(BackText);
		// The listener cannot throw checked exceptions, so failures from the handlers and
		// callbacks go to ExceptionHandler.
		_backButton.setOnClickListener(view -> {
			try
			{
				handlePrevClicked();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		});
		_nextButton = new Button(context);
		_nextButton.setText(NextText);
		_nextButton.setOnClickListener(view -> {
			try
			{
				handleNextClicked();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		});
		_buttonsPanel.addView(_backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		_buttonsPanel.addView(_nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		addView(_buttonsPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		_cancelMenuItem = new MenuItem();
		_cancelMenuItem.setName(CancelText);
		// The menu item always asks before ending, unlike cancelWizardWithoutMessage.
		_cancelMenuItem.setOnClickListener(view -> cancelWizard());
	}

	//<editor-fold desc="Steps">
	/**
	 * Dodaje krok; kroki są pokazywane w kolejności dodania.
	 */
	public void addControl(Step step, ControlLayoutInfo layoutInfo)
	{
		// The layout info is not used: the order of calls alone sets the step order, and nothing
		// is shown until afterInitialize.
		_steps.add(step);
	}

	public Step getCurrentStep()
	{
		return _currentStepIndex >= 0 && _currentStepIndex < _steps.size() ? _steps.get(_currentStepIndex) : null;
	}

	public int getCurrentStepIndex()
	{
		return _currentStepIndex;
	}

	public String getCurrentStepTitle()
	{
		Step step = getCurrentStep();
		return step != null ? step.getTitle() : "";
	}

	/**
	 * Pokazuje pierwszy krok po dodaniu wszystkich kroków.
	 */
	public void afterInitialize()
	{
		if (!_steps.isEmpty())
		{
			showStep(0);
		}
	}

	/**
	 * Odświeża widok bieżącego kroku i stan przycisków.
	 */
	public void setupSteps()
	{
		// This only re-shows a step that is already shown; before afterInitialize it does nothing.
		if (getCurrentStep() != null)
		{
			showStep(_currentStepIndex);
		}
	}

	private void showStep(int index)
	{
		_currentStepIndex = index;
		Step step = _steps.get(index);
		// A view can have only one parent, so the old step is cleared from the frame and the new
		// one is detached from any other parent before it is added.
		_stepContainer.removeAllViews();
		if (step.getParent() instanceof ViewGroup)
		{
			((ViewGroup) step.getParent()).removeView(step);
		}
		_stepContainer.addView(step, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Style None on the step hides the whole button bar while that step is shown.
		_buttonsPanel.setVisibility(step.getStepButtonStyle() == BottomButtonStyle.None ? View.GONE : View.VISIBLE);
		// The first step labels Back as Cancel, matching handlePrevClicked, which asks to end the
		// wizard when the index is 0.
		_backButton.setText(index == 0 ? CancelText : BackText);
		_nextButton.setText(isLastStep() ? SaveText : NextText);
	}

	private boolean isLastStep()
	{
		Step step = getCurrentStep();
		// A step counts as last either by position or by type: with three steps, index 2 is last,
		// and so is index 1 if it is typed End, which makes Next save there instead of advancing.
		return step != null && (step.getStepType() == StepType.End || _currentStepIndex == _steps.size() - 1);
	}

	/**
	 * Usuwa wszystkie kroki.
	 */
	public void clear()
	{
		_stepContainer.removeAllViews();
		_steps.clear();
		_currentStepIndex = -1;
	}
	//</editor-fold>

	//<editor-fold desc="Navigation">
	/**
	 * Obsługa przycisku "Dalej": walidacja kroku, potem na ostatnim kroku zapis, w innym wypadku
	 * zdarzenie przejścia i przejście do następnego kroku.
	 */
	public void handleNextClicked() throws Exception
	{
		Step step = getCurrentStep();
		if (step == null)
		{
			return;
		}
		// Validation comes first, even on the last step, so save is never called while the step is
		// invalid.
		if (!step.validate())
		{
			validationError();
			return;
		}
		if (isLastStep())
		{
			if (_onSaveClicked != null)
			{
				_onSaveClicked.saveClicked();
			}
			return;
		}
		// If a veto callback is set and returns false, the current step stays; it is not asked on
		// the last step.
		if (_onSwitchToNextClicked != null && !_onSwitchToNextClicked.clicked())
		{
			return;
		}
		// Validation has already passed, so advancing does not validate again.
		nextClicked(false);
	}

	/**
	 * Przechodzi do następnego kroku bez walidacji i bez zdarzenia przejścia.
	 */
	public void nextClicked() throws Exception
	{
		nextClicked(false);
	}

	/**
	 * Przechodzi do następnego kroku.
	 *
	 * @param validate true, jeśli bieżący krok ma zostać najpierw sprawdzony.
	 */
	public void nextClicked(boolean validate) throws Exception
	{
		Step step = getCurrentStep();
		// This guards by position only: an End step that is not last in the list still advances
		// here, while the last index stays put.
		if (step == null || _currentStepIndex >= _steps.size() - 1)
		{
			return;
		}
		if (validate && !step.validate())
		{
			validationError();
			return;
		}
		showStep(_currentStepIndex + 1);
		if (_onSwitchStep != null)
		{
			_onSwitchStep.nextStep();
		}
	}

	/**
	 * Obsługa przycisku "Wstecz": zamyka otwarte okno filtrów, na pierwszym kroku kończy pracę
	 * kreatora, w innym wypadku po zdarzeniu przejścia wraca do poprzedniego kroku.
	 */
	public void handlePrevClicked() throws Exception
	{
		// The filters hook runs before any navigation; true means it consumed the press, even on
		// the first step.
		if (_onCloseFiltersWindow != null && _onCloseFiltersWindow.clicked())
		{
			return;
		}
		// On the first step, or with no step shown, Back becomes the cancel question and the back
		// veto is not asked.
		if (_currentStepIndex <= 0)
		{
			cancelWizard();
			return;
		}
		if (_onSwitchToBackClicked != null && !_onSwitchToBackClicked.clicked())
		{
			return;
		}
		backClicked();
	}

	/**
	 * Wraca do poprzedniego kroku bez zdarzenia przejścia.
	 */
	public void backClicked()
	{
		if (_currentStepIndex <= 0)
		{
			return;
		}
		// Only the index moves back; nothing is validated when leaving a step backwards.
		showStep(_currentStepIndex - 1);
		if (_onSwitchStep != null)
		{
			_onSwitchStep.previousStep();
		}
	}

	/**
	 * Pyta użytkownika o zakończenie pracy kreatora.
	 */
	public void cancelWizard()
	{
		try
		{
			MessageDialog dialog = new MessageDialog();
			dialog.createDialog(getContext(), EndQuestionTitle, EndQuestionText);
			dialog.setActionButtonText(YesText);
			// Only the Yes button fires the end callback, passing true; No has no listener set
			// here.
			dialog.setActionButtonListener(view -> {
				fireEndClicked(true);
				return true;
			});
			dialog.setCancelButtonText(NoText);
			dialog.showDialog();
		}
		catch (Exception e)
		{
			// Failures in building or showing the dialog are reported, not thrown, so menu and
			// button callers need no try.
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Kończy pracę kreatora bez pytania.
	 */
	public void cancelWizardWithoutMessage() throws Exception
	{
		// Passes false, telling the end callback that no user confirmation took place.
		fireEndClicked(false);
	}

	private void fireEndClicked(boolean isUserConfirmed) throws Exception
	{
		if (_onEndClicked != null)
		{
			_onEndClicked.endClicked(isUserConfirmed);
		}
	}

	/**
	 * Informuje użytkownika o niepoprawnych danych bieżącego kroku.
	 */
	public void validationError()
	{
		Toast.makeText(getContext(), ValidationErrorText, Toast.LENGTH_SHORT).show();
	}
	//</editor-fold>

	//<editor-fold desc="Events">
	public void setOnSaveClicked(OnSaveClicked onSaveClicked)
	{
		_onSaveClicked = onSaveClicked;
	}

	public void setOnEndClicked(OnEndClicked onEndClicked)
	{
		_onEndClicked = onEndClicked;
	}

	public void setOnSwitchStep(OnSwitchStep onSwitchStep)
	{
		_onSwitchStep = onSwitchStep;
	}

	public void setOnSwitchToNextClicked(OnSwitchClicked onSwitchToNextClicked)
	{
		_onSwitchToNextClicked = onSwitchToNextClicked;
	}

	public void setOnSwitchToBackClicked(OnSwitchClicked onSwitchToBackClicked)
	{
		_onSwitchToBackClicked = onSwitchToBackClicked;
	}

	/**
	 * Zdarzenie wywoływane przy "Wstecz"; zwraca true, gdy zamknęło otwarte okno filtrów.
	 */
	public void setOnCloseFiltersWindow(OnSwitchClicked onCloseFiltersWindow)
	{
		_onCloseFiltersWindow = onCloseFiltersWindow;
	}
	//</editor-fold>

	//<editor-fold desc="Menu">
	public void setMenuCancelIcon(Drawable icon)
	{
		_cancelMenuItem.setImage(icon);
	}

	@Override
	public List<MenuItem> getMenuItems()
	{
		// Builds a fresh list on each call, always holding the same single cancel item.
		List<MenuItem> items = new ArrayList<>();
		items.add(_cancelMenuItem);
		return items;
	}
	//</editor-fold>
}
