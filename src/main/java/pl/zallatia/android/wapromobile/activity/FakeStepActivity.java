/*
 * Abstract base for wizard-style step screens: it builds a full-screen RelativeLayout holding a
 * vertical content column that subclasses fill through addContent. Subclasses set the review flag,
 * step count, current step and any button listeners, then call afterInitialization. Outside review
 * mode, that call adds a step-progress indicator and a bottom button panel, and it hides the home
 * menu item. The result depends on how the screen is left: the left button returns
 * RESULT_CANCELED, and the right button returns RESULT_OK with "cancelWizard" false. The menu
 * cancel item asks for confirmation and then returns RESULT_OK with "cancelWizard" true.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.CloseQuestionDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.RadioButtons.Circle;
import ZallaTia.Controls.RadioButtons.CircleProgress;
import ZallaTia.Controls.Wizard.WizardButtons;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import pl.zallatia.android.wapromobile.R;

public abstract class FakeStepActivity extends BaseActivity {
    /**
     * View id given to the content column; views are only looked up by id within their own layout.
     */
    private static final int ContentLayoutID = 1;
    /**
     * View id of the bottom panel, which the content column's ABOVE rule points to.
     */
    private static final int WizardButtonsId = 2;
    private static final String CancelTitle = Dictionary.getInstance().translate(
            "d9b74514-31f9-4978-afae-49f226a16920", "Anuluj", ContextType.UserMessage);
    private static final String EndWizardMessage = Dictionary.getInstance().translate(
            "1c4bd5b9-e45c-4e45-b695-929772abc465",
            "Wprowadzone zmiany nie zostaną zapisane.\nCzy chcesz kontynuować?",
            ContextType.UserMessage);
    /**
     * Right padding of the progress indicator, taken from 19 after DisplayMeasure scaling.
     */
    private static final int RightCircleProgressPadding = DisplayMeasure.getInstance()
            .scalePixelLength(19);
    private static final CharSequence MenuCancelLabel = null;
    private CircleProgress _circleProgress;
    private RelativeLayout _mainLayout = null;
    private LinearLayout _contentLayout = null;
    private BottomButtons _bottomButtons = null;
    protected Boolean _isReview = false;
    protected int _stepsCount = 0;
    protected int _currentStepIndex = 0;
    private BottomButtonStyle _wizardButtonStyle = BottomButtonStyle.Normal;
    /**
     * Default left-button action, which ends the step with no result data; setOnLeftButtonClicked
     * can replace it.
     */
    private View.OnClickListener _onLeftButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            FakeStepActivity.this.finish();
        }
    };

    /**
     * Default right-button action, which sends "cancelWizard" false so the caller can tell it
     * apart from a confirmed cancel.
     */
    private View.OnClickListener _onRightButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("cancelWizard", false);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    };
    /**
     * Exceptions from opening the confirmation dialog go to ExceptionHandler, and the click is
     * still reported as handled.
     */
    private MenuItem.OnMenuItemClickListener _menuCancelClicked = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            try {
                askForClose();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Runs when the close dialog is confirmed; returning true reports the click as handled.
     */
    private final OnClickListener _closeListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            cancelWizard();
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root view of the whole screen; the bottom panel is later added to it beside the content
        // column.
        _mainLayout = new RelativeLayout(this);
        _mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _mainLayout.setBackgroundColor(getResources().getColor(R.color.tabHeadersBackground));
        setContentView(_mainLayout);

        _contentLayout = new LinearLayout(this);
        _contentLayout.setId(ContentLayoutID);
        _contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The content fills the parent until createBottomPanel adds a rule that stops it above the
        // buttons.
        _contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _mainLayout.addView(_contentLayout);

    }

    public void addContent(View content) {
        _contentLayout.addView(content);
    }

    public void setIsReview(Boolean isReview) {
        _isReview = isReview;
    }

    public void setStepsCount(int stepsCount) {
        _stepsCount = stepsCount;
    }

    public void setCurrentStepIndex(int index) {
        _currentStepIndex = index;
    }

    public RelativeLayout getMainLayout() {
        return _mainLayout;
    }

    public LinearLayout getContentLayout() {
        return _contentLayout;
    }

    public void setOnLeftButtonClicked(View.OnClickListener listener) {
        _onLeftButtonClicked = listener;
    }

    public void setOnRightButtonClicked(View.OnClickListener listener) {
        _onRightButtonClicked = listener;
    }

    /**
     * Must follow the setters: the progress indicator reads _stepsCount and _currentStepIndex only
     * when it is built. In review mode nothing is added.
     */
    public void afterInitialization() throws Exception {
        if (!_isReview) {
            createCircleProgress();
            setHideHomeMenuItem(true);
            createBottomPanel();
        }
    }

    private void createBottomPanel() {
        // Guard so that calling afterInitialization more than once does not add a second panel.
        if(_bottomButtons == null) {
            _bottomButtons = BottomButtonsFactory.createBottomButtons(_wizardButtonStyle, this);
            _bottomButtons.setId(WizardButtonsId);

            WizardButtons wizardButtons = new WizardButtons(_bottomButtons, BottomButtonStyle.Normal);
            wizardButtons.setupButtons(WizardButtons.ButtonsMode.BackSave);

            // Binds the listener fields as they are at this moment, so setOnLeftButtonClicked or
            // setOnRightButtonClicked called afterwards has no effect.
            _bottomButtons.setOnCancelButtonClickListener(_onLeftButtonClicked);
            _bottomButtons.setOnActionButtonClickListener(_onRightButtonClicked);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _bottomButtons.setLayoutParams(params);

            // Changes the content column's existing params in place, so its height ends at the top
            // of the panel and no content sits under the buttons.
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)_contentLayout.getLayoutParams();
            contentParams.addRule(RelativeLayout.ABOVE, _bottomButtons.getId());

            _mainLayout.addView(_bottomButtons);
        }
    }

    private void createCircleProgress() {
        _circleProgress = new CircleProgress(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _circleProgress.setLayoutParams(params);
        // Keeps the indicator's own top, left and bottom padding and replaces only the right side.
        int paddingBottom = _circleProgress.getPaddingBottom();
        int paddingTop = _circleProgress.getPaddingTop();
        int paddingLeft = _circleProgress.getPaddingLeft();
        _circleProgress.setPadding(paddingLeft, paddingTop, RightCircleProgressPadding, paddingBottom);

        ActionBar actionBar = getActionBar();
        // With a visible action bar, the indicator goes into its custom view, which must be a
        // RelativeLayout; if there is no custom view, the indicator is not attached anywhere.
        if (actionBar != null && actionBar.isShowing()) {
            RelativeLayout view = (RelativeLayout) actionBar.getCustomView();
            if (view != null) {
                view.addView(_circleProgress);
            }
        } else {
            createCircleProgressInTitleBar();
        }

        // One circle per step; prepareCircles then expects the circles as the indicator's children
        // in step order.
        _circleProgress.setSteps(_stepsCount);

        prepareCircles();
    }

    private void createCircleProgressInTitleBar() {
        FrameLayout frameLayout = getFrameLayoutFromTitleBar();
        if (frameLayout != null) {
            frameLayout.addView(_circleProgress);
        }
    }

    private FrameLayout getFrameLayoutFromTitleBar() {
        View view;
        // Finds the window's title view and uses its parent, which must be a FrameLayout, as the
        // host; without a title view it returns null and nothing is added.
        if ((view = findViewById(android.R.id.title)) != null) {
            return (FrameLayout)view.getParent();
        }
        return null;
    }

    private void prepareCircles() {
        // Marks every step before the current one as valid. For example, with _currentStepIndex 2,
        // children 0 and 1 are marked, and a missing child is skipped.
        for (int i = 0; i < _currentStepIndex; i++) {
            Circle circle = (Circle) _circleProgress.getChildAt(i);
            if (circle != null) {
                circle.setIsValid(true);
            }
        }

        // Posted to the indicator's message queue, so the current step is set later on the UI
        // thread, after the code now running.
        _circleProgress.post(new Runnable() {
            @Override
            public void run() {
                _circleProgress.setCurrentStep(_currentStepIndex);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean onPrepareResult = super.onPrepareOptionsMenu(menu);
        // The cancel item is added only when the base class lets the menu be shown and the screen
        // is not in review mode; the method returns true in every case.
        if (onPrepareResult && this._isReview == false) {
            MenuItem cancelItem = menu.add(Menu.NONE, Menu.NONE, 0, MenuCancelLabel);
            cancelItem.setTitle(CancelTitle);
            cancelItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_cancel, null));
            cancelItem.setOnMenuItemClickListener(_menuCancelClicked);
        }
        return true;
    }

    private void askForClose() throws Exception {
        CloseQuestionDialog dialog = new CloseQuestionDialog();

        dialog.showDialog(this, "Ostrzeżenie", EndWizardMessage, this._closeListener, null);
    }

    /**
     * Uses RESULT_OK with "cancelWizard" true, so the caller tells a confirmed cancel from the
     * right-button result by the extra, not by the result code.
     */
    private void cancelWizard() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("cancelWizard", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
