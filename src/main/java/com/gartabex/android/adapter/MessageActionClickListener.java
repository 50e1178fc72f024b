package com.gartabex.android.adapter;

import android.view.View;

import com.gartabex.android.fragment.UserProfileFragment;
import com.gartabex.data.Matchable;
import com.gartabex.data.MultiMediaMessage;

/**
 * 
 * Multipurpose click listener that forwards clicks to the ConversationAdapter or the
 * UserProfileFragment, depending on its kind.
 * 
 */
public final class MessageActionClickListener implements View.OnClickListener{

    /** Controller of the click event */
	public final Object payload;
    /** Object passed to the controller */
	public final Object target;
    /** Number of the type of click that the listener has */
	public final int kind;

	public MessageActionClickListener(final Object payload, final Object target, final int kind) {
		this.kind = kind;
		this.payload = payload;
		this.target = target;
	}
	
	@Override
	public void onClick(View v) {
		// Casts must match the kind. Kind 0 needs a ConversationAdapter payload and a
		// MultiMediaMessage target. Any other kind needs a UserProfileFragment and a Matchable. A
		// mismatch throws ClassCastException on click.
		switch(kind){
			case 0: 
				ConversationAdapter.openErrorMediaGallery((ConversationAdapter)payload, (MultiMediaMessage)target, v);
                break;
			default: ((UserProfileFragment)payload).openFriendMatchingInfo((Matchable)target, v); break;
		}		
	}
}
