/*
 * Turns a button's style into state-dependent visuals. setupButtonForStyle picks a per-style
 * loader that fills a five-slot drawable array, indexed by the Selected, Pressed, Normal,
 * DisabledSelected and Disabled constants. It hands that array to createBackgroundDrawable, which
 * maps each slot to a set of view states. For buttons of this package's Button class it also
 * builds a text ColorStateList whose state sets mirror the background's, so text and background
 * change together. The slot constants are the shared contract between loaders, the background
 * builder and the colour builder, and all three must agree on their order.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IButton;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.res.ResourcesCompat;

public class ButtonStyleFactory {
    /**
     * Slot indices into every five-element drawable, colour and state-set array; values 0 through
     * 4 must stay distinct and below DrawablesCount, or a loader would overwrite a slot or index
     * past the array end.
     */
    private static final int Selected = 0;
    private static final int Pressed = 1;
    private static final int Normal = 2;
    private static final int DisabledSelected = 3;
    private static final int Disabled = 4;

    /**
     * Array length for drawables, text colours and state sets; equals the number of slot constants
     * above.
     */
    private static final int DrawablesCount = 5;
    /**
     * Computed once, when the class is initialised, through the DisplayMeasure singleton from the
     * base length 51; it is not recomputed per call.
     */
    private static final int NavyButtonHeight = DisplayMeasure.getInstance().scalePixelLength(51);

    /**
     * Resolves the style through an enum switch, which throws NullPointerException on a null
     * style; a style with no case leaves statesDrawables null so the current background is kept.
     * Only Navy also forces a minimum height, and the text colour step runs regardless of the
     * background step.
     */
    public static void setupButtonForStyle(IButton button) {
        Context context = button.getContext();
        ButtonStyle buttonStyle = button.getButtonStyle();
        Drawable statesDrawables[] = null;
        switch (buttonStyle) {
            case Navy:
                statesDrawables = getNavyDrawables(context);
                button.setMinHeight(NavyButtonHeight);
                break;
            case Blue:
                statesDrawables = getBlueDrawables(context);
                break;
            case Red:
                statesDrawables = getRedDrawables(context);
                break;
            case Green:
                statesDrawables = getGreenDrawables(context);
                break;
            case Grey:
                statesDrawables = getGreyDrawables(context);
                break;
            case GreyMini:
                statesDrawables = getGreyMiniDrawables(context);
                break;
            case BlueSand:
                statesDrawables = getBlueSandDrawables(context);
                break;
            case RedSand:
                statesDrawables = getRedSandDrawables(context);
                break;
            case Segmented:
                statesDrawables = getSegmentedDrawables(context);
                break;
            case Silver:
                statesDrawables = getSilverDrawables(context);
                break;
            case SilverSand:
                statesDrawables = getSilverSandDrawables(context);
                break;
            case WAPRO:
                statesDrawables = getWaproDrawables(context);
                break;
        }

        // Skipping on null keeps createBackgroundDrawable from indexing a null array.
        if (statesDrawables != null) {
            Drawable backgroundDrawable = createBackgroundDrawable(context, statesDrawables);
            button.setBackgroundDrawable(backgroundDrawable);
        }

        // Only the concrete Button type gets text colours, because setTextColor is called on it
        // rather than through IButton; a null list, which RedSand returns, leaves the existing
        // text colour untouched.
        if (button instanceof ZallaTia.Controls.Buttons.Button) {
            Button btn = (Button) button;
            ColorStateList textColorStateList = createColorStateList(button.getButtonStyle());
            if (textColorStateList != null) {
                btn.setTextColor(textColorStateList);
            }
        }
    }

    /**
     * StateListDrawable uses the first added entry whose state set matches, so the order sets
     * priority. For example, an enabled, focused, pressed button shows the Pressed slot, enabled
     * and focused but not pressed gives Selected, and disabled and focused gives DisabledSelected.
     * The empty set matches any state, so it must stay last as the Disabled fallback. The array
     * needs at least DrawablesCount entries or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static Drawable createBackgroundDrawable(Context context, Drawable[] statesDrawables) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, statesDrawables[Pressed]);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, statesDrawables[Selected]);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, statesDrawables[Normal]);
        // The minus sign requires state_enabled to be absent.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled , android.R.attr.state_focused}, statesDrawables[DisabledSelected]);
        stateListDrawable.addState(new int[]{}, statesDrawables[Disabled]);
        return stateListDrawable;
    }

    /**
     * Each loader fetches five resources with no theme and fills every slot. Here the pressed
     * artwork also serves the focused Selected slot, and one disabled resource fills both disabled
     * slots.
     */
    private static Drawable[] getWaproDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.button_style_primary, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.button_style_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.button_style_pressed, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.button_style_disabled, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.button_style_disabled, null);

        return drawables;
    }

    /**
     * The disabled slots come from the shared disable and disable_selected resources, which Green,
     * Grey and Red load as well; only the enabled slots are blue-specific.
     */
    private static Drawable[] getBlueDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.blue_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.blue_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.blue_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.disable_selected, null);

        return drawables;
    }

    /**
     * Unlike Blue, all five slots, the disabled ones included, use blue_sand resources.
     */
    private static Drawable[] getBlueSandDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.blue_sand_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.blue_sand_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.blue_sand_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.blue_sand_disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.blue_sand_disable_selected, null);

        return drawables;
    }

    private static Drawable[] getGreenDrawables(Context context) {

        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.green_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.green_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.green_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.disable_selected, null);

        return drawables;
    }

    /**
     * Same pattern as Blue: grey enabled artwork with the shared disable resources.
     */
    private static Drawable[] getGreyDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];


            drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.grey_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.grey_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.grey_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.disable_selected, null);

        return drawables;
    }

    /**
     * Uses the b_normal resource family for all five slots, disabled ones included.
     */
    private static Drawable[] getGreyMiniDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];


        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.b_normal_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.b_normal_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.b_normal_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.b_normal_disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.b_normal_disable_selected, null);
        return drawables;
    }

    /**
     * All five slots come from navy resources; setupButtonForStyle pairs this set with the fixed
     * NavyButtonHeight minimum.
     */
    private static Drawable[] getNavyDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.navy_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.navy_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.navy_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.navy_disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.navy_disable_selected, null);

        return drawables;
    }

    private static Drawable[] getRedDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.red_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.red_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.red_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.disable_selected, null);

        return drawables;
    }

    private static Drawable[] getRedSandDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.red_sand_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.red_sand_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.red_sand_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.red_sand_disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.red_sand_disable_selected, null);

        return drawables;
    }

    /**
     * All five slots use silver resources; getSilverSandDrawables borrows the three enabled ones.
     */
    private static Drawable[] getSilverDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.silver_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.silver_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.silver_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.silver_disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.silver_disable_selected, null);

        return drawables;
    }

    /**
     * Reuses the silver enabled artwork from getSilverDrawables and differs only in the two
     * disabled slots.
     */
    private static Drawable[] getSilverSandDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.silver_normal, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.silver_pressed, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.silver_selected, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.silver_sand_disable, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.silver_sand_disable_selected, null);

        return drawables;
    }

    /**
     * The enabled slots use the normal, active and selected segm_one resources, while the two
     * disabled slots load the normal_pressed and active_pressed variants.
     */
    private static Drawable[] getSegmentedDrawables(Context context) {
        Resources res = context.getResources();
        Drawable drawables[] = new Drawable[DrawablesCount];

        drawables[Normal] = ResourcesCompat.getDrawable(res, R.drawable.segm_one_normal_s, null);
        drawables[Pressed] = ResourcesCompat.getDrawable(res, R.drawable.segm_one_active_s, null);
        drawables[Selected] = ResourcesCompat.getDrawable(res, R.drawable.segm_one_selected_s, null);

        drawables[Disabled] = ResourcesCompat.getDrawable(res, R.drawable.segm_one_normal_pressed_s, null);
        drawables[DisabledSelected] = ResourcesCompat.getDrawable(res, R.drawable.segm_one_active_pressed_s, null);

        return drawables;
    }

    /**
     * Builds parallel arrays: textCoolorStates holds the state sets and enabledTextColorStates
     * holds the colour for the same slot. ColorStateList pairs them by index and, like
     * StateListDrawable, returns the colour of the first matching set. Despite its name,
     * enabledTextColorStates also carries the disabled colours. The method returns null only for
     * RedSand.
     */
    private static ColorStateList createColorStateList(ButtonStyle style) {
        // Cleared only by RedSand, which makes the method return null so the caller keeps the
        // button's current text colour.
        boolean createColorStateList = true;
        int[][] textCoolorStates = new int[DrawablesCount][];
        int[] enabledTextColorStates = new int[DrawablesCount];

        switch (style) {
            case WAPRO:
            case Red:
            case Blue:
            case Green:
            case Grey:
            case Navy: {
                // These six styles use opaque white text in all three enabled slots and
                // TextColorSettings.DisabledTextColor in both disabled slots.
                enabledTextColorStates[Pressed] = Color.rgb(255, 255, 255);
                enabledTextColorStates[Normal] = Color.rgb(255, 255, 255);
                enabledTextColorStates[Selected] = Color.rgb(255, 255, 255);
                enabledTextColorStates[Disabled] = TextColorSettings.DisabledTextColor;
                enabledTextColorStates[DisabledSelected] = TextColorSettings.DisabledTextColor;
                break;
            }
            case BlueSand:
            {
                enabledTextColorStates[Pressed] = Color.rgb(255, 255, 255);
                enabledTextColorStates[Normal] = Color.rgb(255, 255, 255);
                enabledTextColorStates[Selected] = Color.rgb(255, 255, 255);

                // BlueSand keeps white enabled text but puts its own RGB value in both disabled
                // slots instead of the shared disabled colour.
                enabledTextColorStates[Disabled] = Color.rgb(229, 220, 179);
                enabledTextColorStates[DisabledSelected] = Color.rgb(229, 220, 179);
                break;
            }
            case Segmented:
            case GreyMini:
            case Silver: {
                // Segmented, GreyMini and Silver share near-black text in every enabled slot.
                enabledTextColorStates[Pressed] = Color.rgb(17, 17, 17);
                enabledTextColorStates[Normal] = Color.rgb(17, 17, 17);
                enabledTextColorStates[Selected] = Color.rgb(17, 17, 17);

                // In this group the two disabled slots differ: disabled unfocused text uses an
                // explicit RGB value, while disabled focused text uses
                // TextColorSettings.DisabledTextColor.
                enabledTextColorStates[Disabled] = Color.rgb(183, 187, 195);
                enabledTextColorStates[DisabledSelected] = TextColorSettings.DisabledTextColor;
                break;
            }
            case SilverSand:
            {
                enabledTextColorStates[Pressed] = Color.rgb(17, 17, 17);
                enabledTextColorStates[Normal] = Color.rgb(17, 17, 17);
                enabledTextColorStates[Selected] = Color.rgb(17, 17, 17);

                // Like BlueSand, SilverSand uses one custom colour for both disabled slots, here
                // over near-black enabled text.
                enabledTextColorStates[Disabled] = Color.rgb(223, 198, 125);
                enabledTextColorStates[DisabledSelected] = Color.rgb(223, 198, 125);
                break;
            }

            case RedSand: {
                createColorStateList = false;
                break;
            }
            default:
                break;
        }

        ColorStateList colorStateList = null;

        if (createColorStateList) {
            // State sets are placed by slot index, so the list is matched in the order Selected,
            // Pressed, Normal, DisabledSelected, Disabled. Because Selected (focused, enabled)
            // precedes Pressed, a focused and pressed button takes the Selected colour, unlike the
            // background, where pressed wins. Every branch gives Pressed and Selected the same
            // colour, so the result does not change, and the empty set at index 4 remains the last
            // fallback.
            textCoolorStates[Pressed] = new int[]{android.R.attr.state_pressed};
            textCoolorStates[Selected] = new int[]{android.R.attr.state_focused, android.R.attr.state_enabled};
            textCoolorStates[Normal] = new int[]{android.R.attr.state_enabled};
            textCoolorStates[DisabledSelected] = new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused};
            textCoolorStates[Disabled] = new int[]{};

            colorStateList = new ColorStateList(
                    textCoolorStates,
                    enabledTextColorStates);
        }

        return colorStateList;
    }

    /**
     * Two-entry list: the enabled set is tried first, and the empty set catches every other state,
     * so any view that is not enabled shows disabledDrawable; with the order reversed, the empty
     * set would match first every time.
     */
    public static Drawable createStateDrawable(Drawable enabledDrawable, Drawable disabledDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        stateListDrawable.addState(new int[]{}, disabledDrawable);
        return stateListDrawable;
    }

    /**
     * Loads both resources without a theme and delegates to the Drawable overload.
     */
    public static Drawable createStateDrawable(Context context, int enabledDrawableId, int disabledDrawableId) {
        Resources res = context.getResources();
        Drawable enabledDrawable = ResourcesCompat.getDrawable(res, enabledDrawableId, null);
        Drawable disabledDrawable = ResourcesCompat.getDrawable(res, disabledDrawableId, null);
        return createStateDrawable(enabledDrawable, disabledDrawable);
    }
}
