/*
 * Keeps process-wide text-size offsets in static fields, loaded from and saved to shared
 * preferences by an instance built with a context. Static helpers apply an offset to a view. They
 * divide its current pixel size by scaleBase, add the offset and set the result in sp. Each one
 * returns early when scaling is off, scaleBase is 0 or the offset is 0. Theme mode comes from
 * AppState.theme through resolveThemeMode and selects colours and activity styles. Layout managers
 * follow AppState.recyclersColumns.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_AVR_Details;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_CompletedAvrs;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Main;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Map_Browser;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Storage;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_CauseCodesList;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Dictionary;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_HashTags;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Photoview;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_PhotoviewAdvanced;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Registration;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spare_Income;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_Spares;
import com.syvidor.kotzulla.octopus.kot_Activities.Activity_Support_WorkCodesList;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.fonts.FontSpan;

import app.auth.ThemeUtil;

import java.lang.reflect.Field;

/**
 * TextScaler - text scale preferences, theme colours and theme selection.
 */
public class TextScaler {
    /**
     * Each offset is in sp and is added to a view's size; 0 leaves that area alone. useTextScaler
     * 0 turns off the per-view helpers. loadTextScalers and saveTextScalers leave scaleBase
     * untouched, so it has to be set before any scaling takes effect.
     */
    public  static float layoutTextScaler;
    public static float recyclerTextScaler;
	public static float menuScaler;
	public static float toolbarScaler;
	public static float widgetScaler;
	public static float avrTextScaler;
	public static float scaleBase;
	public static int useTextScaler;

    /**
     * Used only by loadTextScalers and saveTextScalers. With the no-arg constructor it stays null
     * and both return at once.
     */
    private Context context = null;

    public TextScaler() {}

    public TextScaler(Context context) {
        this.context = context;
    }

    public static void applyRefreshColors(Context context, SwipeRefreshLayout sro) {
        int theme = resolveThemeMode(context, AppState.theme);
        // The light theme gets the light accent spinner on the dark text colour. Every other mode
        // gets the dark accent on the light text colour.
        if (theme == 0) {
            sro.setColorSchemeColors(context.getResources().getColor(R.color.colorAccent_light));
            sro.setProgressBackgroundColorSchemeColor(context.getResources().getColor(R.color.kot_TextDefaultColor_dark));
        } else {
            sro.setColorSchemeColors(context.getResources().getColor(R.color.colorAccent_dark));
            sro.setProgressBackgroundColorSchemeColor(context.getResources().getColor(R.color.kot_TextDefaultColor_light));
        }
    }
    /**
     * Only mode 2 is delegated to ThemeUtil, which maps its 9 to 1 and returns other results
     * unchanged. All callers here pass AppState.theme. Colour helpers treat 0 as light and
     * anything else as dark.
     */
    public static int resolveThemeMode(Context context, int theme) {
        if (theme != 2) {
            return theme;
        }
        int authTheme = ThemeUtil.getThemeMode(context);
        if (authTheme == 9) {
            return 1;
        }
        return authTheme;
    }
    /**
     * 12 plus widgetScaler, clamped to at least 1. For example, 3 gives 15 and -15 gives -3, which
     * becomes 1. useTextScaler and scaleBase play no part here.
     */
    public static float getWidgetTextSize() {
        float base = 12f;
        if (widgetScaler == 0f) return base;
        base = base + widgetScaler;
        if (base <= 0) base = 1;
        return base;
    }

    /** Применить avrTextScaler к TextView */
    public static void applyAvrTextScale(TextView tv) {
        if (useTextScaler == 0) return;
        // scaleBase is checked before the division, which would otherwise give Infinity or NaN.
        if (scaleBase == 0f) return;
        if (tv == null) return;
        // Example: 42 px with scaleBase 3 gives 14. With avrTextScaler 2 the view becomes 16 sp.
        // Because the current size is read, each repeat call adds the offset again: 16, then 18.
        float textScaler = tv.getTextSize() / scaleBase;
        if (avrTextScaler == 0f) return;

        textScaler = textScaler + avrTextScaler;
        if (textScaler <= 0) textScaler = 1;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
    }

    /**
     * fromRecycler picks recyclerTextScaler for list items and layoutTextScaler otherwise. The sum
     * is clamped to at least 1 sp, and a zero offset for the chosen branch leaves the size
     * unchanged.
     */
    public static void applyCheckBoxScale(CheckBox tv, boolean fromRecycler) {
        if (useTextScaler == 0) return;
        if (scaleBase == 0f) return;
        if (tv == null) return;
        float textScaler = tv.getTextSize() / scaleBase;

        if (fromRecycler == false) {
            if (layoutTextScaler == 0f) return;
            textScaler = textScaler + layoutTextScaler;
            if (textScaler <= 0) textScaler = 1;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
        } else {
            if (recyclerTextScaler == 0f) return;
            textScaler = textScaler + recyclerTextScaler;
            if (textScaler <= 0) textScaler = 1;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
        }
    }

    /**
     * Same arithmetic as applyCheckBoxScale. For example, 48 px with scaleBase 3 and
     * layoutTextScaler -4 gives 16 - 4 = 12 sp.
     */
    public static void applyEditTextScale(EditText tv, boolean fromRecycler) {
        if (useTextScaler == 0) return;
        if (scaleBase == 0f) return;
        if (tv == null) return;
        float textScaler = tv.getTextSize() / scaleBase;

        if (fromRecycler == false) {
            if (layoutTextScaler == 0f) return;
            textScaler = textScaler + layoutTextScaler;
            if (textScaler <= 0) textScaler = 1;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
        } else {
            if (recyclerTextScaler == 0f) return;
            textScaler = textScaler + recyclerTextScaler;
            if (textScaler <= 0) textScaler = 1;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
        }
    }

    /**
     * Same pattern for radio buttons. As with the other helpers, calling it twice on one view
     * applies the offset twice.
     */
    public static void applyRadioButtonScale(RadioButton tv, boolean fromRecycler) {
        if (useTextScaler == 0) return;
        if (scaleBase == 0f) return;
        if (tv == null) return;
        float textScaler = tv.getTextSize() / scaleBase;
        if (fromRecycler == false) {
            if (layoutTextScaler == 0f) return;
            textScaler = textScaler + layoutTextScaler;
            if (textScaler <= 0) textScaler = 1;

            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
        } else {
            if (recyclerTextScaler == 0f) return;
            textScaler = textScaler + recyclerTextScaler;
            if (textScaler <= 0) textScaler = 1;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
        }
    }
    /**
     * Same pattern for plain text views. An offset of -20 on 42 px with scaleBase 3 gives -6,
     * which is clamped to 1 sp.
     */
    public static void applyTextViewScale(TextView tv, boolean fromRecycler) {
        if (useTextScaler == 0) return;
        if (scaleBase == 0f) return;
        if (tv == null) return;
            float textScaler = tv.getTextSize() / scaleBase;

           if (fromRecycler == false) {
               if (layoutTextScaler == 0f) return;
               textScaler = textScaler + layoutTextScaler;
               if (textScaler <= 0) textScaler = 1;
               tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
           } else {
            if (recyclerTextScaler == 0f) return;
               textScaler = textScaler + recyclerTextScaler;
               if (textScaler <= 0) textScaler = 1;
               tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
          }
    }


/** Применить recyclerTextScaler к TextView с заданным размером */
    public static void setScaledTextSize(TextView textView, float textSize) {
        if (useTextScaler == 0) return;
        if (scaleBase == 0f) return;
        if (textView == null) return;
        // textSize is a pixel size supplied by the caller, so repeat calls give the same result.
        // For example, 42 with scaleBase 3 and recyclerTextScaler 2 always gives 16 sp.
        float textScaler = textSize / scaleBase;
        if (recyclerTextScaler == 0f) return;
        float base = textScaler + recyclerTextScaler;
        if (base <= 0) base = 1;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, base);
    }


		/** Применить текстScaler к TextView в menu (BottomNavigationView) */
		public static void applyMenuTextScale(TextView tv){
        if (useTextScaler == 0) return;
        if (scaleBase ==0f) return;
        if (tv ==null) return;
            float textScaler = tv.getTextSize() / scaleBase;
            // A zero menuScaler leaves the label as it is. Bottom navigation labels reach this
            // method through applyBottomNavScale.
            if (menuScaler == 0f) return;
            textScaler = textScaler + menuScaler;
            if (textScaler <= 0) textScaler = 1;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
        }

    /**
     * Same pattern as the menu helper, using toolbarScaler.
     */
    public static void applyToolbarTextScale(TextView tv) {
        if (useTextScaler == 0) return;
        if (scaleBase == 0f) return;
        if (tv == null) return;
        float textScaler = tv.getTextSize() / scaleBase;
        if (toolbarScaler == 0f) return;
        textScaler = textScaler + toolbarScaler;
        if (textScaler <= 0) textScaler = 1;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScaler);
    }


    public static int getPrimaryTextColor(Context context) {
        int theme = resolveThemeMode(context, AppState.theme);
        // Plain black in light mode and gray in every other mode, not a colour resource.
        if (theme == 0) return Color.BLACK;
        return Color.GRAY;
    }

    public static int getPrimaryDarkColor(Context context) {
        int theme = resolveThemeMode(context, AppState.theme);
        if (theme == 0) return context.getResources().getColor(R.color.colorPrimaryDark_light);
        return context.getResources().getColor(R.color.colorPrimaryDark_dark);
    }

    public static int getAccentColor(Context context) {
        int theme = resolveThemeMode(context, AppState.theme);
        if (theme == 0) return context.getResources().getColor(R.color.colorAccent_light);
        return context.getResources().getColor(R.color.colorAccent_dark);
    }

    /**
     * Like the other theme colour helpers, mode 0 takes the first resource and any other mode the
     * second.
     */
    public static int getGreenColor(Context context) {
        int theme = resolveThemeMode(context, AppState.theme);
        if (theme == 0) return context.getResources().getColor(R.color.colorGreeen);
        return context.getResources().getColor(R.color.colorGreeenLight);
    }

    public static int getActionBarIconColor(Context context) {
        int theme = resolveThemeMode(context, AppState.theme);
        if (theme == 0) return context.getResources().getColor(R.color.actionBarsIconsColorLight);
        // Dark modes reuse the dark accent for action bar icons.
        return context.getResources().getColor(R.color.colorAccent_dark);
    }

    /**
     * AppState.recyclersColumns is the span count, so it must be at least 1 for the grid managers. A value
     * of 1 gives a plain list, and isSmallIcons picks staggered over an even grid.
     */
    public static RecyclerView.LayoutManager createLayoutManager(boolean isSmallIcons) {
        int spanCount = AppState.recyclersColumns;
        if (spanCount == 1) {
            return new LinearLayoutManager(null);
        } else if (isSmallIcons) {
            return new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        }
        // For example, recyclersColumns 3 gives a three-column grid, or a three-column vertical
        // staggered grid when isSmallIcons is true.
        return new GridLayoutManager(null, spanCount);
    }

    public static int getRedColor(Context context) {
        int theme = resolveThemeMode(context, AppState.theme);
        if (theme == 0) return context.getResources().getColor(R.color.colorRed);
        return context.getResources().getColor(R.color.colorRedLight);
    }

    /**
     * Does not depend on the theme; CustomToast uses it for warning headers and icons.
     */
    public static int getRedYadovitiyColor(Context context) {
        return context.getResources().getColor(R.color.colorRedYadovitiy);
    }

    public static int getDefaultTextColor(Context context) {
        int theme = resolveThemeMode(context, AppState.theme);
        if (theme == 0) return context.getResources().getColor(R.color.kot_TextDefaultColor_light);
        return context.getResources().getColor(R.color.kot_TextDefaultColor_dark);
    }

    /**
     * Does not depend on the theme; CustomToast uses it as its default header colour.
     */
    public static int getAccentDarkColor(Context context) {
        return context.getResources().getColor(R.color.colorAccent_dark);
    }

    /** SpannableString with font + scale */
    private SpannableString createScaledText(String text) {
        SpannableString spanString = new SpannableString(text);
        Typeface typeface = Typeface.DEFAULT;
        if (typeface != null) {
            float baseSize = 14f;
            // Size is (menuScaler + 14) * scaleBase. For example, menuScaler 2 and scaleBase 3
            // give 48. It depends only on these fields, not on the text, so rebuilding a title
            // never compounds.
            float size = (menuScaler + baseSize) * TextScaler.scaleBase;

            spanString.setSpan(
                    new FontSpan(text, typeface, size),
                    0,
                    spanString.length(),
                    0);
        }
        return spanString;
    }

    /** Sets TabLayout's private field "r" via reflection */
    public void applyTabIndicatorScale(TabLayout tabLayout) {
        if (menuScaler == 0f) return;
        if (tabLayout == null) return;
        // Any exception, such as the field not existing or having another type, is swallowed and
        // the layout stays as it was.
        try {
            Field tabIndicatorField = TabLayout.class.getDeclaredField("r");
            tabIndicatorField.setAccessible(true);
            // For example, menuScaler 2 and scaleBase 3 give 42. Unlike the per-view helpers,
            // useTextScaler is not consulted.
            float indicatorHeight = (menuScaler + 12f) * scaleBase;
            tabIndicatorField.set(tabLayout, indicatorHeight);
        } catch (Exception ignored) {}
    }

    /** Load/save */
    public void loadTextScalers() {
        if (context == null) return;
        // Absent keys read as 0, so a fresh install has every offset off and useTextScaler 0.
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus_theme", Context.MODE_PRIVATE);
        layoutTextScaler = prefs.getFloat("THEMELayoutTextScaler", 0f);
        recyclerTextScaler = prefs.getFloat("THEMERecyclerTextScaler", 0f);
        menuScaler = prefs.getFloat("THEMEMenuScaler", 0f);
        toolbarScaler = prefs.getFloat("THEMEToolbarScaler", 0f);
        widgetScaler = prefs.getFloat("THEMEWidgetScaler", 0f);
        avrTextScaler = prefs.getFloat("THEMEAVRtextScaler", 0f);
        useTextScaler = prefs.getInt("THEMEuseTextScaler", 0);
    }

    public void saveTextScalers() {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("com.syvidor.kotzulla.octopus_theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("THEMELayoutTextScaler", layoutTextScaler);
        editor.putFloat("THEMERecyclerTextScaler", recyclerTextScaler);
        editor.putFloat("THEMEMenuScaler", menuScaler);
        editor.putFloat("THEMEToolbarScaler", toolbarScaler);
        editor.putFloat("THEMEWidgetScaler", widgetScaler);
        editor.putFloat("THEMEAVRtextScaler", avrTextScaler);
        editor.putInt("THEMEuseTextScaler", useTextScaler);
        // apply() writes in the background. The static fields already hold the values, so this
        // process sees them at once.
        editor.apply();
    }

    /** Menu scale */
		public void applyMenuScale(Menu menu) {
        // Only a zero menuScaler or scaleBase, or a null menu, stops it; useTextScaler is not
        // checked.
        if (menuScaler == 0f) return;
        if (scaleBase ==0f) return;
        if (menu ==null) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            // Submenu items are retitled before their parent item.
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    // toString() drops any earlier span, so a repeat call rebuilds the title from
                    // plain text at the same size.
                    String subMenuItemTitle = subMenuItem.getTitle().toString();
                    subMenuItem.setTitle(createScaledText(subMenuItemTitle));
                }
            }
            String menuItemTitle = menuItem.getTitle().toString();
            menuItem.setTitle(createScaledText(menuItemTitle));
        }
    }

    /** BottomNavigationView scale */
    public void applyBottomNavScale(BottomNavigationView bottomNavView) {
        if (menuScaler == 0f) return;
        if (bottomNavView ==null) return;
        View view;
        // Only direct children that are BottomNavigationMenuView are scanned, and then each item
        // inside them.
        for (int i = 0; i < bottomNavView.getChildCount(); i++) {
            try {
                view = bottomNavView.getChildAt(i);
                if (view instanceof BottomNavigationMenuView) {
                    final ViewGroup tab = (BottomNavigationMenuView) view;
                    for (int j = 0; j < tab.getChildCount(); j++) {
                        try {
                            view = tab.getChildAt(j);
                            View smallLabel = view.findViewById(R.id.smallLabel);
                            if (smallLabel instanceof TextView) {
                                // applyMenuTextScale reads the label's current size, so calling
                                // this method again enlarges the labels again.
                                applyMenuTextScale((TextView) smallLabel); // context-free base
                            }
                            View largeLabel = view.findViewById(R.id.largeLabel);
                            if (largeLabel instanceof TextView) {
                                // The large label's padding is cleared before it is scaled.
                                largeLabel.setPadding(0, 0, 0, 0);
                                applyMenuTextScale((TextView) largeLabel);
                            }
                        } catch (NullPointerException ignored) {}
                    }
                }
            } catch (NullPointerException ignored) {}
        }
    }

    /**
     * Applies the light or dark theme; the listed activities get the NoActionBar variant.
     */
    public void applyThemeToActivity(Activity activity) {
        boolean skipActionBar = false;

        // these activities use the NoActionBar theme
        if (activity instanceof Activity_Main ||
                activity instanceof Activity_Support_Dictionary ||
                activity instanceof Activity_CompletedAvrs ||
                activity instanceof Activity_Storage ||
                activity instanceof Activity_AVR_Details ||
                activity instanceof Activity_Support_Photoview ||
                activity instanceof Activity_Map_Browser ||
                activity instanceof Activity_Support_Spares ||
                activity instanceof Activity_Support_Spare_Income ||
                activity instanceof Activity_Support_WorkCodesList ||
                activity instanceof Activity_Support_PhotoviewAdvanced ||
                activity instanceof Activity_Support_CauseCodesList ||
                activity instanceof Activity_Support_Registration ||
                activity instanceof Activity_Support_HashTags
        ) {
            skipActionBar = true;
        }

        // setTheme affects only views inflated afterwards, so this must run before the activity
        // sets its layout.
        int theme = resolveThemeMode(activity, AppState.theme);

        // Only mode 1 selects the dark styles. A resolved value such as 3 gets the light styles
        // here, while the colour helpers would treat it as dark.
        if (theme != 1) {
            if (skipActionBar) {
                activity.setTheme(R.style.Octopus_LightTheme_NoActionBar);
            } else {
                activity.setTheme(R.style.Octopus_LightTheme);
            }
        } else {
            if (skipActionBar) {
                activity.setTheme(R.style.Octopus_DarkTheme_NoActionBar);
            } else {
                activity.setTheme(R.style.Octopus_DarkTheme);
            }
        }
    }
}
