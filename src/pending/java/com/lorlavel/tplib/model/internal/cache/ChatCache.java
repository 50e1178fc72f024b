/*
 * Stores a fetched conversation list, then precaches related data one conversation at a time. Each
 * pass walks the stored list and starts at most one API request, for the first conversation whose
 * cached details, posts or members look stale. That request's callback schedules the next pass
 * through a Handler, with a longer delay after a failed response. A run id bumped on each new
 * store makes an older chain stop at its next pass, and a shared counter caps how many requests
 * one chain may start.
 */
package com.lorlavel.tplib.model.internal.cache;

import android.os.Handler;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.model.ChatMember;
import com.lorlavel.tplib.model.Group;
import com.lorlavel.tplib.model.Post;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.util.Pair;

import java.util.List;

public class ChatCache
{
	private final BaseApp app;
	private final PersistedDataModelList dataModel;

	/**
	 * Handler() binds to the Looper of the thread that constructs the ChatCache, so every
	 * scheduled pass runs on that thread.
	 */
	private final Handler handler = new Handler();

	private static final int PRECACHE_CONVO_LIMIT = 0;
	/**
	 * Counts requests started in the current chain; reset to zero whenever a new chain starts.
	 */
	private int precacheConvoCount = 0;
	/**
	 * Identifies the newest chain; a pass carrying an older id does nothing, which ends that
	 * chain.
	 */
	private int precacheRunId = 0;

	public ChatCache(BaseApp app, PersistedDataModelList dataModel)
	{
		this.app = app;
		this.dataModel = dataModel;
	}

	public void storeConversations(PersistedDataModelList.CacheId cacheId, List<Group> conversations)
	{
		// A null list is ignored: nothing is stored and no chain starts.
		if (conversations != null)
		{
			dataModel.updateConvoList(cacheId, conversations);
			startPrecaching(cacheId);
		}
	}

	private void startPrecaching(PersistedDataModelList.CacheId cacheId)
	{
		precacheConvoCount = 0;
		// Incrementing before scheduling invalidates any pass still pending from a previous store.
		precacheRunId++;
		aggressivelyFillOtherCachesAfterDelay(cacheId, precacheRunId, false);
	}

	private void aggressivelyFillOtherCachesAfterDelay(final PersistedDataModelList.CacheId cacheId,
			final int runId, final boolean lastWasFailure)
	{
		// 3000 ms after a null (failed) response, 500 ms otherwise.
		int delay = lastWasFailure ? 3000 : 500;

		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				aggressivelyFillOtherCaches(cacheId, runId);
			}
		}, delay);
	}

	private void aggressivelyFillOtherCaches(PersistedDataModelList.CacheId cacheId, int runId)
	{
		// If either condition fails no request is started, so no callback schedules another pass
		// and the chain ends.
		if (precacheConvoCount < PRECACHE_CONVO_LIMIT && runId == precacheRunId)
		{
			// The loop breaks right after starting a request, so each pass issues at most one; the
			// rest of the list waits for that request's callback.
			for (Group model : dataModel.getConvoList(cacheId))
			{
				// Entries without a conversation id are skipped.
				if (model.getConvoId() != null)
				{
					if (cacheId == PersistedDataModelList.CacheId.COMMUNITY)
					{
						// Community entries only need details; a non-null cached result means this
						// entry is already done.
						if (app.getTextPlusAPI().getCachedCommunityDetails(model.getConvoId()) == null)
						{
							getCommunityDetails(cacheId, model.getConvoId(), runId);

							precacheConvoCount++;
							break;
						}
					}
					else
					{
						if ("c".equals(model.getType()))
						{
							// Example: 4 cached approved members against a group count of 5 makes
							// getMembers true; if the timestamps also differ, both are fetched in
							// one combined request.
							boolean getMembers = !isPostMemberCachesUpToDate(cacheId, model);
							boolean getPosts = !isPostCacheUpToDate(cacheId, model);

							if (getPosts && getMembers)
							{
								startGettingPostsAndMembers(cacheId, model.getConvoId(), runId);
							}
							else if (getMembers)
							{
								startGettingChatGroups(cacheId, model.getConvoId(), runId);
							}
							else if (getPosts)
							{
								startGettingPosts(cacheId, model.getConvoId(), runId);
							}
							else
							{
								// Both caches are current, so move on to the next conversation
								// without counting a request.
								continue;
							}

							precacheConvoCount++;
							break;
						}
						else if ("i".equals(model.getType()))
						{
							// For type "i" only posts are checked; entries of any other type fall
							// through and are skipped.
							if (!isPostCacheUpToDate(cacheId, model))
							{
								startGettingPosts(cacheId, model.getConvoId(), runId);

								precacheConvoCount++;
								break;
							}
						}
					}
				}
			}
		}
	}

	private boolean isPostCacheUpToDate(PersistedDataModelList.CacheId cacheId, Group gm)
	{
		final boolean result;
		String lastPostUpdateTimestamp = dataModel.getConvoLastPostUpdateTimestamp(cacheId, gm.getConvoId());
		// Posts count as current when the group's timestamp equals the timestamp recorded at the
		// last post update for that conversation.
		result = Objects.equals(gm.getTimestamp(), lastPostUpdateTimestamp);

		return result;
	}

	private boolean isPostMemberCachesUpToDate(PersistedDataModelList.CacheId cacheId, Group gm)
	{
		final boolean postMembersUpToDate;

		final String convoId = gm.getConvoId();

		final int memberCountToCheck = gm.getMemberCount();
		final int memberCount = dataModel.getNumMembersWithStatus(cacheId, convoId, ChatMember.ChatMemberStatus.APPROVED);
		// A mismatch in approved members decides at once; invited counts are compared only when
		// the approved counts agree.
		if (memberCount != memberCountToCheck)
		{
			postMembersUpToDate = false;
		}
		else
		{
			final int pendingCountToCheck = gm.getPendingCount();
			final int pendingCount = dataModel.getNumMembersWithStatus(cacheId, convoId, ChatMember.ChatMemberStatus.INVITED);
			postMembersUpToDate = (pendingCount == pendingCountToCheck);
		}

		return postMembersUpToDate;
	}

	private void startGettingPostsAndMembers(final PersistedDataModelList.CacheId cacheId,
			final String convoId, final int runId)
	{
		app.getTextPlusAPI().getPostsAndMembers(convoId, new TextPlusAPI.DataCallback<Pair<List<Post>, List<ChatMember>>>()
		{
			@Override
			public void callback(Pair<List<Post>, List<ChatMember>> data)
			{
				// A null result counts as a failure and lengthens the delay; passing runId along
				// keeps this callback tied to its own chain.
				aggressivelyFillOtherCachesAfterDelay(cacheId, runId, data == null);
			}
		});
	}

	private void startGettingChatGroups(final PersistedDataModelList.CacheId cacheId,
			final String convoId, final int runId)
	{
		app.getTextPlusAPI().getMembers(convoId, new TextPlusAPI.ListCallback<ChatMember>()
		{
			@Override
			public void callback(List<ChatMember> list)
			{
				aggressivelyFillOtherCachesAfterDelay(cacheId, runId, list == null);
			}
		});
	}

	private void startGettingPosts(final PersistedDataModelList.CacheId cacheId,
			final String convoId, final int runId)
	{
		app.getTextPlusAPI().getPosts(convoId, new TextPlusAPI.ListCallback<Post>()
		{
			@Override
			public void callback(List<Post> list)
			{
				aggressivelyFillOtherCachesAfterDelay(cacheId, runId, list == null);
			}
		});
	}

	private void getCommunityDetails(final PersistedDataModelList.CacheId cacheId,
			final String convoId, final int runId)
	{
		app.getTextPlusAPI().getCommunityDetails(convoId, new TextPlusAPI.DataCallback<TextPlusAPI.CommunityDetails>()
		{
			@Override
			public void callback(TextPlusAPI.CommunityDetails data)
			{
				aggressivelyFillOtherCachesAfterDelay(cacheId, runId, data == null);
			}
		});
	}
}
