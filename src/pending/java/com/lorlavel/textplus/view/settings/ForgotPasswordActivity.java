package com.lorlavel.textplus.view.settings;

public class ForgotPasswordActivity extends com.lorlavel.textplus.view.BaseTextPlusActivity {

}
