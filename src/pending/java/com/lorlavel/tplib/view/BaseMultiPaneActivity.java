package com.lorlavel.tplib.view;

public abstract class BaseMultiPaneActivity extends com.lorlavel.tplib.BaseActivity {

}
