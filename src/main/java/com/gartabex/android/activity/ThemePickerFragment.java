/*
 * Lets the user choose an app theme and a floating action button color, with a preview image of
 * the chosen theme. onCreateView sets up the action bar, loads labels and keys from resource
 * arrays, and binds two RecyclerViews whose adapters start from the stored theme and color and
 * receive this fragment as listener. themeSelected and fabColorSelected only record pending
 * choices in selectedTheme and selectedColor. The okay button writes changed values to the
 * settings store, tracks an event and relaunches the app's task so the new look applies, or simply
 * closes when nothing changed.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.FABColorAdapter;
import com.gartabex.android.adapter.ThemesAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import theme.ThemePreviewInterface;

public class ThemePickerFragment extends BaseFragment implements ThemePreviewInterface, View.OnClickListener {

    public static String TAG = ThemePickerFragment.class.getName();
    private RecyclerView themesRecyclerView;
    private LinearLayoutManager themesRecyclerViewLayoutManager;
    private RecyclerView fabRecyclerView;
    private LinearLayoutManager fabRecyclerViewLayoutManager;
    private ThemesAdapter themesAdapter;
    private FABColorAdapter fabColorAdapter;
    private ImageView themePreviewImage;
    private ActionBar actionBar;
    private View themePickerView;
    private TextView actionBarTextView;
    /**
     * True from onCreateView until onResume clears it; passed to ThemesAdapter when the adapter is
     * built.
     */
    private boolean freshView = false;
    private ArrayList<String> themeList;
    private ArrayList<String> themeKey;
    private ArrayList<String> fabColorList;
    private ArrayList<String> fabColorKey;
    private Button button_okay;
    /**
     * Empty means nothing picked yet; onClick ignores empty values and keeps the stored setting.
     */
    private String selectedTheme = "";
    private String selectedColor = "";

    /**
     * Both lists scroll vertically in landscape and horizontally in portrait.
     */
    private void bindUiElements(View themePickerView) {
        button_okay = themePickerView.findViewById(R.id.okay_button);
        button_okay.setOnClickListener(this);
        themePreviewImage = themePickerView.findViewById(R.id.themes_preview);

        themesRecyclerView = themePickerView.findViewById(R.id.themes_recyclerview);
        fabRecyclerView = themePickerView.findViewById(R.id.fab_recyclerview);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //Landscape
            themesRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            fabRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //Portrait
            themesRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            fabRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        }
        themesRecyclerView.setLayoutManager(themesRecyclerViewLayoutManager);
        fabRecyclerView.setLayoutManager(fabRecyclerViewLayoutManager);


    }

    /**
     * Requires the host to be an AppCompatActivity that is also a BaseActivity, or the casts
     * throw. A custom single-line title replaces the default title, and tapping it navigates up to
     * the parent activity.
     */
    private void setActionBar() {
        setHasOptionsMenu(false);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ((BaseActivity) appCompatActivity).setHomeButtonVisibility(true, true);
        actionBar = appCompatActivity.getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(appCompatActivity);

        View customView = inflater.inflate(R.layout.actionbar_custom_single_line, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        actionBar.setCustomView(customView, lp);

        actionBarTextView = customView.findViewById(R.id.actionbar_title);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);
        actionBarTextView.setText(getText(R.string.settings_enable_dark_theme));

        actionBarTextView.setOnClickListener(view -> {
            Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
            NavUtils.navigateUpTo(getActivity(), upIntent);
        });
    }

    private void setUpFabColorListView() {
        // The FAB color saved through getSettingsStore() marks the current choice in the list.
        fabColorAdapter = new FABColorAdapter(getActivity(), fabColorList, fabColorKey, gartaBexAPI.getSettingsStore().getFabColor(), this, gartaBexAPI);
        fabRecyclerView.setAdapter(fabColorAdapter);
    }

    private void setUpThemesListView() {
        // The stored theme name marks the current entry; freshView is still true here because
        // onCreateView sets it first.
        themesAdapter = new ThemesAdapter(getActivity(), themeList, themeKey, gartaBexAPI.getSettingsStore().getThemeName(), freshView, this);
        themesRecyclerView.setAdapter(themesAdapter);

    }

    @Override
    public void fabColorSelected(String fabColorPref) {
        // The list is redrawn so the selection mark moves. An empty value is ignored and the
        // earlier pending color kept.
        if (fabColorAdapter != null) {
            fabColorAdapter.notifyDataSetChanged();
        }
        if (!fabColorPref.isEmpty()) {
            selectedColor = fabColorPref;
        }
    }

    @Override
    public void onClick(View view) {
        boolean isThemeChanged = false;
        // The comparison with the stored theme ignores case. A change is saved, tracked with note
        // set to the theme and subtype set to the color, and then the app's launch intent is
        // started with CLEAR_TASK so every screen is rebuilt in the new theme.
        if (!selectedTheme.isEmpty() && !selectedTheme.equalsIgnoreCase(gartaBexAPI.getSettingsStore().getThemeName())) {
            gartaBexAPI.getSettingsStore().setThemeName(selectedTheme);
            HashMap<String, String> eventData=new HashMap<>();
            eventData.put("note",selectedTheme);
            eventData.put("subtype",selectedColor);
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("themeSelected",eventData);
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The current activity is finished before the launch intent is started.
            getActivity().finish();
            startActivity(intent);
            isThemeChanged = true;
        }

        boolean isFABColorChanged = false;
        // The color is saved even when the theme branch already restarted. The event and restart
        // happen only if the theme did not change. Example: theme and color both changed gives two
        // saves, one event and one restart.
        if (!selectedColor.isEmpty() && !selectedColor.equalsIgnoreCase(gartaBexAPI.getSettingsStore().getFabColor())) {
            gartaBexAPI.getSettingsStore().setFabColor(selectedColor);
            if (!isThemeChanged) {
                HashMap<String, String> eventData=new HashMap<>();
                eventData.put("note",selectedTheme);
                eventData.put("subtype",selectedColor);
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("themeSelected",eventData);
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().finish();
                startActivity(intent);
            }
            isFABColorChanged = true;

        }

        // With no change the picker just closes without restarting.
        if (!isThemeChanged && !isFABColorChanged) {
            getActivity().finish();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before setUpThemesListView so the adapter is built with true.
        freshView = true;
        setActionBar();
        themePickerView = inflater.inflate(R.layout.fragment_theme_picker, container, false);
        // populateLists must run before the adapters are built since it fills their lists, and
        // bindUiElements must find the RecyclerViews before adapters are attached.
        populateLists();
        bindUiElements(themePickerView);
        setUpThemesListView();
        setUpFabColorListView();
        if (freshView) {
            // The preview follows the stored theme. The first four keys are compared ignoring
            // case, winter and valentine by exact content, and any other name falls back to the
            // true blue image.
            if (gartaBexAPI.getSettingsStore().getThemeName().equalsIgnoreCase(getString(R.string.theme_key_eclipse))) {
                themePreviewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.dt_inbox_small));
            } else if (gartaBexAPI.getSettingsStore().getThemeName().equalsIgnoreCase(getString(R.string.theme_key_daylight))) {
                themePreviewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.lt_inbox_small));
            } else if (gartaBexAPI.getSettingsStore().getThemeName().equalsIgnoreCase(getString(R.string.theme_key_textplus))) {
                themePreviewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ct_inbox_small));
            } else if (gartaBexAPI.getSettingsStore().getThemeName().equalsIgnoreCase(getString(R.string.theme_key_halloween))) {
                themePreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.halloween_theme_inbox_small));
            } else if (gartaBexAPI.getSettingsStore().getThemeName().contentEquals(getString(R.string.theme_key_winter))) {
                themePreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.winter_inbox_small));
            } else if (gartaBexAPI.getSettingsStore().getThemeName().contentEquals(getString(R.string.theme_key_valentine))) {
                themePreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.valentines_inbox_preview));
            } else {
                themePreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.true_blue_inbox_small));
            }
        }
        return themePickerView;
    }

    @Override
    public void onResume() {
        // Cleared before the adapters are refreshed, so later redraws see a view that is no longer
        // fresh.
        freshView = false;
        super.onResume();
        if (themesAdapter != null) {
            themesAdapter.notifyDataSetChanged();
        }
        if (fabColorAdapter != null) {
            fabColorAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Populate lists.
     */
    public void populateLists() {
        // Labels and keys come from paired resource arrays and are handed side by side to each
        // adapter.
        String[] themeLabels = getResources().getStringArray(R.array.theme_labels);
        String[] themeValues = getResources().getStringArray(R.array.theme_keys);
        themeList = new ArrayList<String>(Arrays.asList(themeLabels));
        themeKey = new ArrayList<String>(Arrays.asList(themeValues));

        String[] colorLabels = getResources().getStringArray(R.array.fab_color_labels);
        String[] colorValues = getResources().getStringArray(R.array.fab_color_keys);
        fabColorList = new ArrayList<String>(Arrays.asList(colorLabels));
        fabColorKey = new ArrayList<String>(Arrays.asList(colorValues));
    }

    @Override
    public void themeSelected(String theme) {
        // Only the preview and the pending choice change here; nothing is saved until the okay
        // button is pressed. An empty theme leaves both untouched.
        if (themesAdapter != null) {
            themesAdapter.notifyDataSetChanged();
        }
        if (!theme.isEmpty()) {
            if (theme.equalsIgnoreCase(getString(R.string.theme_key_eclipse))) {
                themePreviewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.dt_inbox_small));
            } else if (theme.equalsIgnoreCase(getString(R.string.theme_key_daylight))) {
                themePreviewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.lt_inbox_small));
            } else if (theme.equalsIgnoreCase(getString(R.string.theme_key_textplus))) {
                themePreviewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ct_inbox_small));
            } else if (theme.equalsIgnoreCase(getString(R.string.theme_key_halloween))) {
                themePreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.halloween_theme_inbox_small));
            } else if (theme.equalsIgnoreCase(getString(R.string.theme_key_winter))) {
                themePreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.winter_inbox_small));
            } else if (theme.equalsIgnoreCase(getString(R.string.theme_key_valentine))) {
                themePreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.valentines_inbox_preview));
            } else {
                themePreviewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.true_blue_inbox_small));
            }
            selectedTheme = theme;
        }

    }

    public static ThemePickerFragment newInstance() {
        // Takes no arguments; all state comes from resources and the settings store in
        // onCreateView.
        return new ThemePickerFragment();
    }
}
