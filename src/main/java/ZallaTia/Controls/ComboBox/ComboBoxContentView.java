package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.Buttons.Bottom.AdditionalContentLocation;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Obsługuje dialog aplikacji dla wartości comboboxa.
 *
 */
public class ComboBoxContentView
{
    //region Properties

    private static final String CancelText = Dictionary.getInstance().translate("91f18a0c-41bb-4c28-a6c9-f2378d6e1387", "Anuluj", ContextType.UserMessage);
    private static final String ChooseText = Dictionary.getInstance().translate("3ea9acf8-f627-4d24-a4f9-ac888ef3155f", "Wybierz", ContextType.UserMessage);

    /**
     * Dialog comboboxa.
     */
    private Dialog _dialog;

    /**
     * Typ listy w comboBox.
     */
    private ComboBoxContentFactory.ListType _listType;

    /**
     * Czy przycik akcji jest aktywny.
     */
    private boolean _enableAction;

    /**
     * Lista kontencji do wyświetlenia.
     */
    private IListViewControl _list;

    /**
     * Ikona nagłówka okna dialogowego.
     */
    private Drawable _titleIconId;

    /**
     * Callback dla przycisku akcji.
     */
    private OnClickListener _actionClick;

    /**
     * Callback zdarzenia dla długiego kliknięcia elementu.
     */
    private OnItemClicked _onLongItemClicked;

    /**
     * Czy przycisk czyszczenia jest widoczny.
     */
    private boolean _clearEnabled;

    /**
     * Przechowuje przycisk okna dialogowego.
     */
    private ImageButton _clearButton;

    //endregion

    /**
     * Wykonanie akcji po kliknięciu w przycisk anuluj.
     */
    private final OnClickListener _cancelClick = new OnClickListener()
    {
        // Dismissing the dialog and calling the external cancel listener both go through
        // handleCancelClicked.
        @Override
        public boolean onClick(View view)
        {
            handleCancelClicked(view);
            return true;
        }
    };

    /**
     * Zdarzenie kliknięcia przycisku anuluj.
     */
    private View.OnClickListener _cancelClickListener;

    /**
     * Wykonanie akcji po kliknięciu w przycisk czyszczenia.
     */
    private View.OnClickListener _clearClickListener;

    /**
     * Inicjalizacja obiektu.
     */
    public ComboBoxContentView()
    {
        // The action button starts disabled and the clear button visible, unless changed before
        // the dialog exists.
        _enableAction = false;
        _clearEnabled = true;
    }

    /**
     * Zamknięcie okna.
     */
    public void close()
    {
        if (_dialog != null)
            _dialog.dismiss();
    }

    /**
     * Ustawienie zdarzenia na długie kliknięcie elementu.
     *
     * @param onLongItemClicked DLUGIE KLINIECIE.
     */
    public void setOnLongClickItemListener(OnItemClicked onLongItemClicked)
    {
        // This cast holds only when the list is a MultiRowList. For any other list it throws
        // ClassCastException.
        if (_list != null)
            ((MultiRowList) _list).setOnLongItemClicked(onLongItemClicked);

        // Stored so that initialize can pass the listener to a list assigned later.
        _onLongItemClicked = onLongItemClicked;
    }

    /**
     * Tworzy nowy obiket Dialog aplikacji.
     *
     * @param context    Kontekst tworzenia.
     * @param fullScreen Czy wypełnić całe pole okna.
     * @return Zwraca nowy obiekt Dialog.
     * @throws Exception Błąd tworzenia okna.
     */
    private Dialog create(Context context, boolean fullScreen) throws Exception
    {
        // creates builder
        Dialog.Builder builder = new Dialog.Builder(ComboBoxStyle.getActivity(context));
        builder.setActionButtonText(ChooseText);
        builder.setActionButtonListener(_actionClick);
        builder.setCancelButtonText(CancelText);
        builder.setCancelButtonListener(_cancelClick);
        builder.setDialogFullscreen(!fullScreen);
        builder.setTitleIcon(_titleIconId);
        _dialog = builder.create();
        // Applies the enabled state stored by enableAcion before the dialog existed.
        enableAcion(_enableAction);
        return _dialog;
    }

    /**
     * Włączanie/Wyłączanie akcji okna Dialog.
     *
     * @param enable true - włączenie akcji, false - wyłączenie akcji.
     */
    public void enableAcion(boolean enable)
    {
        // Before the dialog exists, the state is only remembered. Afterwards it goes straight to
        // the action button, and _enableAction is left unchanged.
        if (_dialog == null)
        {
            _enableAction = enable;
        } else
        {
            TextBottomButtons bottomButtons = _dialog.getBottomButtons();
            bottomButtons.getActionButton().setEnabled(enable);
        }
    }

    /**
     * Wyłączenie/Włączenie ContextText.
     *
     * @param enable true - włączenie ContextText, false - wyłączenie ContextText.
     */
    public void enableContextText(boolean enable)
    {
        // The current content must be a ListWithCustomValue, otherwise the cast throws.
        if (_dialog != null)
        {
            ((ListWithCustomValue) _dialog.getCurrentContent()).setContextTextEnabled(enable);
        }
    }

    /**
     * Zwracanie ContextText z komunikatu.
     *
     * @return Zwraca ContextText z komunikatu.
     */
    public String getContextText()
    {
        // Requires an initialized dialog whose content is a ListWithCustomValue. A MultiRowList is
        // wrapped in a RelativeLayout, so the cast fails for it.
        return ((ListWithCustomValue) _dialog.getCurrentContent()).getContextText();
    }

    /**
     * Obsługa przycisku anuluj.
     *
     * @param sender Kliknięty widok.
     */
    protected void handleCancelClicked(View sender)
    {
        // The dialog is dismissed before the external listener runs.
        _dialog.dismiss();
        if (this._cancelClickListener != null)
        {
            _cancelClickListener.onClick(sender);
        }
    }

    /**
     * Ustawianie zdarzenia akcji przy wybraniu elementu.
     *
     * @param onActionClick Zdarzenie akcji przy wybraniu elementu.
     */
    public void setOnActionClickListener(OnClickListener onActionClick)
    {
        _actionClick = onActionClick;
    }

    /**
     * Ustawianie zdarzenia anulowania
     *
     * @param cancelListener Zdarzenie kliknięcia przycisku anuluj.
     */
    public void setOnCancelClickListener(View.OnClickListener cancelListener)
    {
        _cancelClickListener = cancelListener;
    }

    /**
     * Inicjalizacja okna Dialog.
     *
     * @param context Kontekst tworzenia Dialogu.
     * @param list    Lista do wyświetlenia w oknie dialogowym.
     * @param enableFullScreen Czy dialog ma musi być wyświetlony na całym ekranie
     * @param enableLeftButton Czy ma być włączony przycisk anuluj
     * @param title Tytuł okna
     * @param listType Typ list z factory
     * @param requireInputQueue Specyfikuje, czy ma być obsługiwana kolejka klawiatury podczas włączenia dialogu
     * @throws Exception Błąd tworzenia okna Dialog.
     */
    public void initialize(
            Context context, IListViewControl list, boolean enableFullScreen, boolean enableLeftButton, String title,
            ComboBoxContentFactory.ListType listType,boolean requireInputQueue) throws Exception
    {
        _listType = listType;

        // The dialog and its content are built only on the first call. Later calls only update the
        // title, the left button and the clear button.
        if (_dialog == null)
        {
            // _list must be assigned before the pending long-click listener is applied, or it
            // would not reach the list.
            _list = list;
            if(_onLongItemClicked!=null)
                setOnLongClickItemListener(_onLongItemClicked);

            create(context, enableFullScreen);
            // A MultiRowList is wrapped in a RelativeLayout so the menu button can sit over its
            // top-right corner.
            if (list instanceof MultiRowList)
            {
                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.addView((View) list);
                AddSpecialMenuButton(context, relativeLayout, (MultiRowList) list);
                _dialog.addDialogContent(relativeLayout);
            }
            else
            {
                _dialog.addDialogContent((View) list);
            }

            if (requireInputQueue)
            {
                // The dialog window resizes when the soft keyboard appears.
                _dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }

        // Only plain lists get a window title.
        if(_listType == ComboBoxContentFactory.ListType.List)
            _dialog.setWindowTitle(title);

        _dialog.setLeftButtonVisible(enableLeftButton);
        // Each call creates a new clear button. It copies the current clear listener and
        // visibility and starts disabled, so setOnClearClickListener must come before initialize.
        addClearButton(context);
    }

    //region Advanced Table menu button

    /**
     * Dodaj poziomy przycisk otwierający menu dla multirowlist.
     *
     * @param context Kontekst tworzenia.
     * @param layout  Relative layout listy.
     * @param list    Lista multirowlist.
     */
    protected void AddSpecialMenuButton(final Context context, RelativeLayout layout, final MultiRowList list)
    {
        // The button is 35 by 30 scaled pixels, 13 from the top and 4 from the right edge,
        // anchored top-right.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                DisplayMeasure.getInstance().scalePixelLength(35),
                DisplayMeasure.getInstance().scalePixelLength(30));
        buttonParams.topMargin = DisplayMeasure.getInstance().scalePixelLength(13);
        buttonParams.rightMargin = DisplayMeasure.getInstance().scalePixelLength(4);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        final Button openMenuButton = new Button(context);
        Drawable buttImage = AppCompatResources.getDrawable(context, R.drawable.menu);
        buttImage.setTint(ColorManager.White);

        openMenuButton.setLayoutParams(buttonParams);
        openMenuButton.setBackgroundDrawable(buttImage);

        openMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu is rebuilt on every click, so items reflect the list's current state.
                PopupMenu popupButtonMenu = new PopupMenu(context, openMenuButton);

                PrepareOptionsMenu(list, popupButtonMenu.getMenu());
                popupButtonMenu.show();
            }
        });

        layout.addView(openMenuButton);
    }

    /**
     * Rozwijalana lista stanu przycisków.
     *
     * @param context         Kontekst tworzenia.
     * @param noneStateId     Miniaturka Przycisku.
     * @param pressedStateId  Przycisk naciśnięty.
     * @param focusedStateId  Przycisk skupiony.
     * @return W zależności od naciśnięcia zwraca obrazek przycisku.
     */
    protected StateListDrawable getStateListDrawable(Context context,
                                                     int noneStateId,
                                                     int pressedStateId,
                                                     int focusedStateId)
    {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A resource id of -1 skips that state. StateListDrawable uses the first matching entry,
        // so the empty-state default must be added last.
        if (pressedStateId != -1)
        {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                    ResourcesCompat.getDrawable(context.getResources(), pressedStateId, null));
        }
        if (focusedStateId != -1)
        {
            stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                    ResourcesCompat.getDrawable(context.getResources(), focusedStateId, null));
        }
        stateListDrawable
                .addState(new int[]{},
                        ResourcesCompat.getDrawable(context.getResources(), noneStateId, null));

        return stateListDrawable;
    }

    /**
     * Przygotowanie menu opcji.
     *
     * @param list Lista multirowlista.
     * @param menu Tworzony obiekt menu.
     * @return Zwraca true po utworzeniu menu.
     */
    private boolean PrepareOptionsMenu(MultiRowList list, Menu menu)
    {
        // Clearing first prevents items from piling up if the same menu is prepared again.
        menu.clear();

        List<MenuItem> itemList = new ArrayList<>();

        collectMenuItems(list, itemList);


        for (MenuItem item : itemList)
        {
            try
            {
                // Every item gets group, id and order 0. Items keep insertion order, and clicks
                // are routed through each item's own listener, not by id.
                android.view.MenuItem menuItem = menu.add(0, 0, 0, item.getName());
                menuItem.setIcon(item.getImage());
                menuItem.setEnabled(item.isEnabled());
                menuItem.setVisible(item.isVisible());
                menuItem.setOnMenuItemClickListener(item.getOnMenuItemClickListener());
            }
            catch (Exception ex)
            {
                // A failing item is reported and skipped, and the remaining items are still added.
                ExceptionHandler.handleException(ex);
            }
        }
        return true;
    }

    /**
     * Zwraca wszystkie obiekty typu MenuItem przypisane do komponentu oraz jego kontrolek
     * @param view View
     * @param items Lista MenuItem
     */
    private void collectMenuItems(View view, List<MenuItem> items)
    {
        // Traversal is depth-first, so a view's own items come before those of its children. A
        // view that is both IMenuSupport and ViewGroup contributes both.
        if (view instanceof IMenuSupport)
            items.addAll(((IMenuSupport) view).getMenuItems());

        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++)
            {
                View child = viewGroup.getChildAt(i);
                collectMenuItems(child, items);
            }
        }
    }

    //endregion

    /**
     * Włączenie obiektu Dialog.
     */
    public void show()
    {
        // Requires initialize first, otherwise _dialog is null.
        _dialog.show();
    }

    /**
     * Czy obiekt jest zainicjalizowany.
     *
     * @return true - obiekt jest zainicjalizowany.
     */
    public boolean isInitialized()
    {
        return _dialog != null;
    }

    /**
     * Przeładowanie listy kontencji comboboxa.
     */
    @Deprecated
    public void reloadContentList()
    {
        if (_dialog != null)
        {
            ((BaseAdapter) _list.getCustomAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Usuwanie zaznaczenia obiektu list
     */
    @Deprecated
    public void removeSelection()
    {
        if (_dialog != null)
        {
            // Assumes the first child of the content is a list backed by a ComboBoxAdapter.
            // Position -1 clears the last selection.
            ComboBoxAdapter adapter = (ComboBoxAdapter) ((IListViewControl) _dialog.getContentLayout().getChildAt(0)).getCustomAdapter();
            adapter.setLastSelectedItemPosition(-1);
        }
    }

    /**
     * Zwraca iterator kolumn listy.
     *
     * @return Iterator kolumn listy lub null, gdy lista nie istnieje.
     */
    public Iterator<IColumnInfo> getColumnIterator()
    {
        if (_list == null)
            return null;
        return _list.getColumnIterator();
    }

    /**
     * Odświeżanie widoku dla dostępnych kolumn
     *
     * @throws Exception Odświeżanie nie powiodło się
     */
    public void refreshColumns() throws Exception
    {
        _list.refreshColumns();
    }

    /**
     * Ustawia zdarzenie kliknięcia przycisku Clear
     *
     * @param clickListener Zdarzenie kliknięcia przycisku Clear
     */
    public void setOnClearClickListener(View.OnClickListener clickListener)
    {
        _clearClickListener = clickListener;
    }

    /**
     * Ustawia przycisk Clear
     * @param context Context
     */
    private void addClearButton(Context context) throws Exception
    {
        if (_dialog != null)
        {
            createClearButton(context);
            TextBottomButtons bottomButtons = _dialog.getBottomButtons();
            bottomButtons.setAdditionalContent(_clearButton);
            bottomButtons.setAdditionalContentLocation(AdditionalContentLocation.Right);
        }
    }

    /**
     * Tworzy przycisk Clear
     *
     * @param context Context
     */
    private void createClearButton(Context context)
    {
        _clearButton = new ImageButton(context);
        _clearButton.setButtonStyle(ButtonStyle.RedSand);
        Drawable filterDrawable = BackgroundFactory.createStateDrawable(context, R.drawable.clear_on, R.drawable.clear_off);
        _clearButton.setImageDrawable(filterDrawable);
        _clearButton.setOnClickListener(_clearClickListener);
        _clearButton.setVisible(_clearEnabled);
        // The clear button starts disabled until enableClearButton(true) is called.
        _clearButton.setEnabled(false);
    }

    /**
     * Ustawia wartość flagi zezwolenia na używanie przycisku Clear
     *
     * @param enableVisible Wartość flagi zezwolenia na używanie przycisku Clear
     */
    public void setEnableClear(boolean enableVisible)
    {
        _clearEnabled = enableVisible;
        // Applied at once if the button exists, otherwise when the button is created.
        if (_clearButton != null)
        {
            _clearButton.setVisible(enableVisible);
        }
    }

    /**
     * Włączenie przycisku Clear
     *
     * @param enableClear Wartość flagi zezwolenia na używanie przycisku Clear
     */
    public void enableClearButton(boolean enableClear)
    {
        // Has no effect before the clear button exists.
        if (_clearButton != null)
            _clearButton.setEnabled(enableClear);
    }

    /**
     * Uaktualnia filtry biznesowe i ich listę wartości, stanowiące część MultiRowList
     *
     * @throws LibraryException Uaktualnienie filtra nie powiodło się
     */
    public void updateAvailableFilters() throws LibraryException
    {
        _list.updateAvailableFilters();
    }

    /**
     * Zwraca typ listy comboboxa.
     *
     * @return Typ listy comboboxa.
     */
    public ComboBoxContentFactory.ListType getListType()
    {
        return _listType;
    }

    /**
     * Zwraca obiekt zawartości.
     *
     * @return Obiekt zawartości.
     */
    public IListViewControl getList()
    {
        return _list;
    }

    /**
     * Usuwa zaznaczenie wybranych elementów.
     */
    public void clear()
    {
        _list.clear();
    }

    /**
     * Ustawianie wartości customowej.
     *
     * @param customText Wartość użytkownika.
     */
    public void setCustomValue(String customText)
    {
        _list.setCustomText(customText);
    }

    /**
     * Ustawienie ikony nagłówka Dialog.
     *
     * @param titleIconId Ikona tytułu okna dialogowego.
     */
    public void setWindowIcon(Drawable titleIconId)
    {
        _titleIconId = titleIconId;
    }

    /**
     * Zwraca obiekt okna dialogowego DIALOG.
     *
     * @return Zwraca okno dialogowe.
     */
    public Dialog getDialog()
    {
        return _dialog;
    }
}
