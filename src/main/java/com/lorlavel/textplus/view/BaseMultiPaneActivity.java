package com.lorlavel.textplus.view;

/**
 * A screen that shows several fragments side by side (tablets). Its fragments open other screens
 * through it and stay when they move on.
 */
public abstract class BaseMultiPaneActivity extends BaseTextPlusActivity {
}
