package com.lorlavel.textplus.view.settings;

public class TptnShareActivity extends com.lorlavel.textplus.view.BaseTextPlusActivity {

}
