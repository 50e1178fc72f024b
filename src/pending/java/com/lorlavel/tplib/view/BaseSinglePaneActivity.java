package com.lorlavel.tplib.view;

public abstract class BaseSinglePaneActivity extends com.lorlavel.tplib.BaseActivity {

}
