package core.client.android.fragments;

import android.view.View;

import com.gartabex.android.fragment.RegisterFragment;

/**
 * The register button: the reCAPTCHA check comes first, and only a verified user goes on to the
 * registration.
 */
public final class RegisterClickListener implements View.OnClickListener {

    private final RegisterFragment fragment;

    public RegisterClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        RegisterFragment.accessVerifyRecaptcha(fragment, fragment.getActivity());
    }
}
