package core.client.android.fragments;

import android.os.Bundle;
import android.view.View;

import com.gartabex.android.fragment.RegisterFragment;
import com.gartabex.android.view.FontableEditText;

import java.util.ArrayList;

/**
 * Posted once the restored form is attached: the fields that showed an error before show it
 * again.
 */
public final class RestoreFieldErrorsRunnable implements Runnable {

    private final RegisterFragment fragment;
    private final Bundle savedInstanceState;

    public RestoreFieldErrorsRunnable(RegisterFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void run() {
        ArrayList<Integer> fields = RegisterFragment.accessSetFieldsWithErrors(fragment,
                (ArrayList) savedInstanceState.getSerializable(RegisterFragment.STATE_FIELDS_WITH_ERRORS));
        for (Integer id : fields) {
            View field = RegisterFragment.accessRootView(fragment).findViewById(id);
            if (field instanceof FontableEditText) {
                ((FontableEditText) field).setErrorDrawableShowing(true, fragment.errorDrawable);
            }
        }
    }
}
