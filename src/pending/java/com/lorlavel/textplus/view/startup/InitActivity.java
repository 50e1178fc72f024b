package com.lorlavel.textplus.view.startup;

public class InitActivity extends com.lorlavel.textplus.view.BaseTextPlusActivity {

}
