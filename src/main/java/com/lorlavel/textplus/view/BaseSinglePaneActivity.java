package com.lorlavel.textplus.view;

import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;

/**
 * A screen that shows one fragment, made by {@link #onCreatePane()} and given the intent's extras
 * as its arguments.
 */
public abstract class BaseSinglePaneActivity extends BaseTextPlusActivity {

    private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.fragment_container);
        setContentView(root);

        if (savedInstanceState == null) {
            mFragment = onCreatePane();
            mFragment.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    /** The fragment this screen shows. */
    protected abstract Fragment onCreatePane();

    public Fragment getFragment() {
        return mFragment;
    }
}
