package com.gartabex.android.adapter;

import android.view.View;

import com.gartabex.android.fragment.UserProfileFragment;
import com.gartabex.data.Message;
import com.gartabex.data.NpConvoMessage;
import com.gartabex.data.Verification;

/**
 * 
 * Multipurpose click listener that forwards clicks to the ConversationAdapter or the
 * UserProfileFragment, depending on its kind.
 * 
 */
public final class MultiActionClickListener implements View.OnClickListener{

    /** Controller of the click event */
	public final Object payload;
    /** Object passed to the controller */
	public final Object target;
    /** Number of the type of click that the listener has */
	public final int kind;

	public MultiActionClickListener(final Object payload, final Object target, final int kind) {
		this.kind = kind;
		this.payload = payload;
		this.target = target;
	}
	
	@Override
	public void onClick(View v) {
		// Kinds 0 and 1 need a ConversationAdapter payload, with an NpConvoMessage or a Message
		// target respectively. Any other kind needs a UserProfileFragment and a Verification. A
		// mismatch throws ClassCastException on click.
		switch(kind){
			case 0: ((ConversationAdapter)payload).openNpImageGallery((NpConvoMessage)target, v); break;
			case 1: ((ConversationAdapter)payload).onErrorClicked((Message)target, v); break;
			default: ((UserProfileFragment)payload).verifyVerificationRow((Verification)target, v); break;
		}		
	}
}
