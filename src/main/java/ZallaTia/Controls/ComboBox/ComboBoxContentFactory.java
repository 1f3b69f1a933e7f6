/*
 * Builds the list control shown inside a combobox dialog from a ContentListParameter. createList
 * validates the parameter, stores its selection callback, then branches on the list type to build
 * either an adapter-backed plain list or a MultiRowList. Both kinds route item clicks to
 * handleItemClicked, which forwards them to the stored callback. Because that callback is
 * overwritten on each createList call, clicks on any list built earlier by the same factory reach
 * the most recent callback. One divider drawable is created per factory and shared by every plain
 * list it builds.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

/**
 * Tworzy i modyfikuje treść dla okna dialogowego aplikacji.
 *
 */
public class ComboBoxContentFactory
{
    /**
     * Light grey used as both the background and the cache colour hint of plain lists, so the two
     * always match; MultiRowList receives only the background.
     */
    private static final int BackgroundColor = Color.rgb(242, 243, 244);

    //region Consts

    /**
     * Typ listy dostępny w comboboxie.
     */
    public enum ListType
    {
        /**
         * Zwykła lista.
         */
        List,
        /**
         * Zaawansowana tabela.
         */
        MultiRowList
    }
    //endregion

    /**
     * Callback do wykonania przy wybraniu elementu listy.
     */
    private OnListItemSelected _onItemSelected;

    /**
     * Styl podziałki między elementami list.
     */
    private final DividerDrawable DividerDrawable;

    /**
     * Definiuje nowy obiekt ComboBoxContentFactory.
     */
    public ComboBoxContentFactory()
    {
        // Created once here, so plain lists built by this factory share this instance, and its
        // height also sets their divider height.
        this.DividerDrawable = new DividerDrawable();
    }

    //region Create methods

    /**
     * Tworzy nowy obiekt List.
     *
     * @param parameter Parametry tworzenia listy.
     * @return List zdefiniowany przez typ.
     * @throws LibraryException Wyjątek poprawności konfiguracji wyboru.
     */
    private IListViewControl createContentList(ContentListParameter parameter) throws LibraryException
    {
        IListViewControl list;

        // With context text enabled the list is a ListWithCustomValue that reports text changes
        // through the parameter's callback; otherwise a plain ListView is built.
        if (parameter._isContextTextEnabled)
        {
            list = new ListWithCustomValue(parameter._context);
            ((ListWithCustomValue) list).setContextTextChanged(parameter._contextTextChanged);
        }
        else
        {
            list = new ListView(parameter._context, true);
        }

        list.setCacheColorHint(BackgroundColor);
        list.setBackgroundColor(BackgroundColor);
        // Height 0 with weight 1 makes the list fill the vertical space left over in a vertical
        // LinearLayout parent rather than sizing to its content.
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Read-only lists are made non-clickable, yet the adapter below still gets the click
        // listener.
        list.setClickable(!parameter._isReadOnly);
        list.setDivider(this.DividerDrawable);
        list.setDividerHeight(this.DividerDrawable.getHeight());

        ComboBoxAdapter adapter = new ComboBoxAdapter(parameter._context,
                parameter._dataSource,
                parameter._displayValueMapping,
                parameter._valueMapping);

        // Confirmation mode is also forced on whenever context text is enabled, so either flag
        // alone switches it on.
        adapter.setEnableConfirmationMode(parameter._isEnableConfirmation || parameter._isContextTextEnabled);
        adapter.setOnItemClickListener(_itemClick);
        adapter.setMultichoiceMode(parameter._isMultiChoice);
        list.setAdapter(adapter);

        return list;
    }

    /**
     * Tworzy nowy obiekt MultiRowList.
     *
     * @param parameter Parametry tworzenia listy.
     * @return MultiRowList
     * @throws Exception Niepowodzenie tworzenia listy.
     */
    private IListViewControl createContentMultiRowList(ContentListParameter parameter) throws Exception
    {
        // The MultiRowList and its icon resources use the context returned by
        // ComboBoxStyle.getActivity rather than the raw context in the parameter.
        Context context = ComboBoxStyle.getActivity(parameter._context);
        Resources resources = context.getResources();
        MultiRowList multiRowList = new MultiRowList(context, parameter._binaryService, ZallaTia.Controls.List.ListType.Normal, true);
        multiRowList.setBusinessFilterControls(parameter._businessFilterControls);
        multiRowList.setBackgroundColor(BackgroundColor);
        multiRowList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        multiRowList.setMultiChoiceCheckBoxEnabled(parameter._isMultiChoice, false);
        multiRowList.addColumnCollection(parameter._columnsData);
        multiRowList.setOnItemClicked(_itemClicked);
        multiRowList.setBacklightSelector(parameter._isBacklightSelector);
        multiRowList.setClickable(!parameter._isReadOnly);
        multiRowList.setOnApplyFilter(parameter._applyFilter);
        multiRowList.setListStyle(parameter._listStyle);

        multiRowList.setFilterIcon(ResourcesCompat.getDrawable(resources, R.drawable.ico_filter, null));
        multiRowList.setSortIcon(ResourcesCompat.getDrawable(resources, R.drawable.ico_sort, null));
        multiRowList.setSearchIcon(ResourcesCompat.getDrawable(resources, R.drawable.ico_search, null));

        // The data source is assigned only after columns, filters, style and icons are configured,
        // and refreshAdapter runs last on that complete setup.
        multiRowList.setDataSource(parameter._dataSource);
        multiRowList.refreshAdapter();
        return multiRowList;
    }

    /**
     * Tworzy nowy obiet zdefiniowany przez tryb listy MultiRowList lub List.
     *
     * @param parameter Parametry tworzenia listy.
     * @return Nowy obiet.
     * @throws Exception Błąd konfiguracji listy.
     */
    public IListViewControl createList(ContentListParameter parameter) throws Exception
    {
        // Validation runs before the callback is stored, so a parameter that fails validation
        // leaves the previous callback in place.
        parameter.validate();
        _onItemSelected = parameter._itemSelected;
        IListViewControl list = null;
        switch (parameter._listType)
        {
            case List:
                list = createContentList(parameter);
                break;
            case MultiRowList:
                list = createContentMultiRowList(parameter);
                break;
            default:
                // Reached only for a list type outside the two handled cases; the user sees the
                // translated generic message while the second argument names the offending type.
                String translatedInfo = Dictionary.getInstance().translate("5442ac13-7f48-48c7-bf34-1c040a6dc955", "Błąd w konfiguracji kontrolki.", ContextType.UserMessage);
                throw new LibraryException(translatedInfo, "Niepoprawny typ listy comboboxa: " + parameter._listType.toString());
        }

        return list;
    }
    //endregion

    /**
     * Wykonuje proces po wybraniu elementu z listy.
     */
    protected void handleItemClicked()
    {
        // With no callback stored, clicks are silently ignored.
        if (_onItemSelected != null)
        {
            _onItemSelected.itemSelected();
        }
    }

    /**
     * Obsługa kliknięcia elementu listy.
     */
    private final AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            // Position, view and id are discarded; only the fact that an item was clicked is
            // forwarded.
            handleItemClicked();
        }
    };

    /**
     * Obsługa kliknięcia elementu Multirowlist.
     */
    private final OnItemClicked _itemClicked = new OnItemClicked()
    {
        @Override
        public void itemClicked(int sourceItemIndex) throws Exception
        {
            // The source index is discarded, matching the plain-list handler so both list kinds
            // trigger the same callback.
            handleItemClicked();
        }
    };


}
