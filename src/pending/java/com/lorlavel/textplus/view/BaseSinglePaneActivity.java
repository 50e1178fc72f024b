package com.lorlavel.textplus.view;

public abstract class BaseSinglePaneActivity extends BaseTextPlusActivity {

}
