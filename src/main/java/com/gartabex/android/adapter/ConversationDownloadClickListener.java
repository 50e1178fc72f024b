package com.gartabex.android.adapter;

import android.view.View;

/** Shared click listeners that forward clicks to static adapter handlers */
public final class ConversationDownloadClickListener implements View.OnClickListener{

    /** Constants to identify what click listener to instantiate */
	public static final ConversationDownloadClickListener CONVERSATION_INSTANCE = new ConversationDownloadClickListener(0);
	public static final ConversationDownloadClickListener DOWNLOAD_INSTANCE = new ConversationDownloadClickListener(1);

    /** This is to distinguish what kind of click listener this is */
	public final int kind;

	public ConversationDownloadClickListener(final int kind) {
		this.kind = kind;
	}
	
	@Override
	public void onClick(View v) {
		// Kind 0 handles conversation link clicks. Any other kind falls through to the download
		// options handler.
		switch(kind){
			case 0: ConversationAdapter.onLinkClicked(v); break;
			default: DownloadMyDataOptionsAdapter.OnNoOpClick(v); break;
		}		
	}
}
