package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.MyNumberFragment;

/**
 * Host of the own-number screen (MyNumberFragment); opened by the mynumber link and after a
 * number is allocated through a link. The number picker it starts reports to this activity, which
 * passes the result on to the fragment.
 */
public class MyNumberActivity extends BaseActivity {

    public Fragment myNumberFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_number);
        myNumberFragment = addFragmentIfNeeded(R.id.layout_fragment_container, MyNumberFragment.newInstance(), MyNumberFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (myNumberFragment != null) {
            myNumberFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
