package com.lorlavel.textplus.view.settings;

public class SettingsActivity extends com.lorlavel.textplus.view.BaseTextPlusActivity {

}
