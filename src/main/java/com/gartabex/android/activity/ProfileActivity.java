/*
 * Shows one profile screen whose fragment is chosen from the launching intent's extras. A contact
 * id wins over a persona key, which wins over a serialized contact method; with none of them, the
 * container stays empty. Whichever fragment is added also receives the optional conversation flag.
 * Activity results are then routed back to that fragment by request code.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ContactProfileFragment;
import com.gartabex.android.fragment.PersonaProfileFragment;
import com.gartabex.data.ContactMethod;
import com.gartabex.util.StringUtils;

import optional.Maybe;

public class ProfileActivity extends BaseActivity {

	public static final String INTENT_EXTRA_PERSONA_KEY = "com.gartabex.android.INTENT_EXTRA_PERSONA_KEY";
	public static final String INTENT_EXTRA_CONTACT_KEY = "com.gartabex.android.CONTACT_ID";
	public static final String INTENT_EXTRA_CONTACTMETHOD = "com.gartabex.android.INTENT_EXTRA_CONTACTMETHOD";
	public static final String INTENT_EXTRA_IS_NP_CONVO = "com.gartabex.android.INTENT_EXTRA_IS_NP_CONVO";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAppTheme();
		super.onCreate(savedInstanceState);
		// When a relog is needed, the method returns before any layout or fragment is set up.
		if (isRelogNeeded()) {
			return;
		}
		setTitle("");

		setContentView(R.layout.activity_profile);

		// Defaults to false when there are no extras or the key is absent, so each fragment
		// factory always gets a definite value.
		boolean isNpConvo = false;
		if(getIntent() != null && getIntent().getExtras() != null &&
				getIntent().getExtras().containsKey(INTENT_EXTRA_IS_NP_CONVO)) {
			isNpConvo = getIntent().getExtras().getBoolean(INTENT_EXTRA_IS_NP_CONVO);
		}
		String contactId = getIntent().getStringExtra(INTENT_EXTRA_CONTACT_KEY);
		if (!StringUtils.isEmpty(contactId)) {
			addFragmentIfNeeded(R.id.layout_profile_fragment_container, ContactProfileFragment.getInstance(contactId, isNpConvo), ContactProfileFragment.FRAGMENT_TAG);
		} else {
			String personaKey = getIntent().getStringExtra(INTENT_EXTRA_PERSONA_KEY);
			if (!StringUtils.isEmpty(personaKey)) {
				// The persona path passes a null contact method, so the fragment works from the
				// key alone.
				addFragmentIfNeeded(R.id.layout_profile_fragment_container, PersonaProfileFragment.newInstance(personaKey, null, isNpConvo), PersonaProfileFragment.FRAGMENT_TAG);
			} else {
				ContactMethod contactMethod = (ContactMethod)  getIntent().getSerializableExtra(INTENT_EXTRA_CONTACTMETHOD);
				// Without a contact method, no fragment is added and the screen shows only the
				// empty container.
				if(contactMethod != null)
					addFragmentIfNeeded(R.id.layout_profile_fragment_container, PersonaProfileFragment.newInstance(null, contactMethod, isNpConvo), PersonaProfileFragment.FRAGMENT_TAG);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 maps to the persona fragment and 123459 to the contact fragment. Any
		// other code leaves tag null, and whatever the lookup returns is passed on unchanged.
		String tag = null;
		// Route the result to the fragment that started the request
		switch (requestCode) {
			case 2:
				tag = PersonaProfileFragment.FRAGMENT_TAG;
				break;
			case 123459:
				tag = ContactProfileFragment.FRAGMENT_TAG;
				break;
		}

		Maybe<? extends Fragment> maybeFirstLevelFragment = Maybe.of(getSupportFragmentManager().findFragmentByTag(tag));
		// The fragment is read straight from the wrapper's value, so it may be null here.
		dispatchActivityResult(requestCode, resultCode, data, maybeFirstLevelFragment.value);
	}

	/**
	 * The null check makes a result with no matching fragment a silent no-op.
	 */
	private static void dispatchActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment) {
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
