/*
 * Picks a page-fetching strategy by feed type and delegates to it. The constructor maps each
 * supported FeedIdentifier.Type to a nested factory. create looks up the identifier's type and
 * forwards all four arguments unchanged. Trending lists use only cursor and count, while tag,
 * reaction and user lists also pass the identifier's name. Search and sound feeds read filter
 * parameters from a PublicFeedIdentifier, and the ME feed depends on sign-in state.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.FeedType;
import com.zalnomex.core.GfyCore;
import com.zalnomex.core.PublicFeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import java.util.HashMap;
import java.util.Map;

import yc.p_2;

public class GetMoreGfycatsObservableFactoryMap implements GetMoreGfycatsObservableFactory {

    /**
     * Filled once in the constructor with eight entries and only read afterwards. A feed type
     * without an entry has no factory.
     */
    private Map<FeedType, GetMoreGfycatsObservableFactory> prefixObservableMap = new HashMap<>();

    public GetMoreGfycatsObservableFactoryMap() {
        prefixObservableMap.put(FeedIdentifier.Type.TRENDING, new TrendingObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.SEARCH, new SearchObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.TAG, new TagObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.REACTIONS, new ReactionObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.USER, new UserObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.ME, new MeObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.SOUND_TRENDING, new SoundTrendingObservableFactory());
        prefixObservableMap.put(FeedIdentifier.Type.SOUND_SEARCH, new SoundSearchObservableFactory());
    }

    @Override
    public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
        // get returns null for a type not registered in the constructor, and the next line then
        // throws NullPointerException instead of returning a stream.
        GetMoreGfycatsObservableFactory factory = prefixObservableMap.get(feedIdentifier.getType());
        return factory.create(zalnomexAPI, feedIdentifier, cursor, count);
    }

    /**
     * Declared as a non-static inner class, unlike the others, so each instance belongs to the
     * enclosing map. Its private constructor is still reachable from the enclosing constructor.
     */
    public class MeObservableFactory implements GetMoreGfycatsObservableFactory {
        private MeObservableFactory() {}

        @Override
        public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
            // Sign-in is checked when create is called, not when the stream is used. When signed
            // out, p_2.empty() is returned and no API call is made.
            boolean signedIn = GfyCore.getUserAccountManager().isSignedIn();
            return signedIn ? zalnomexAPI.getMyGfycats(cursor, count) : p_2.empty();
        }
    }

    public class UserObservableFactory implements GetMoreGfycatsObservableFactory {
        private UserObservableFactory() {}

        @Override
        public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
            // The identifier's name is passed as the user whose list is fetched.
            return zalnomexAPI.getListForUser(feedIdentifier.toName(), cursor, count);
        }
    }

    public static class SearchObservableFactory implements GetMoreGfycatsObservableFactory {
        private SearchObservableFactory() {}

        @Override
        public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
            // Search feeds must be built as PublicFeedIdentifier. Any other FeedIdentifier subtype
            // throws ClassCastException here.
            PublicFeedIdentifier publicFeedIdentifier = (PublicFeedIdentifier) feedIdentifier;
            // The keys must match the spellings used when the identifier was filled, including
            // "minAspectRation". The map step turns an exact "No search results" reply into an
            // empty ZalnomexList, so a later page with no hits yields an empty list rather than
            // the error MapSearchResult produces.
            return zalnomexAPI.search(
                    publicFeedIdentifier.getParameter("search_text"),
                    cursor,
                    count,
                    publicFeedIdentifier.getParameter("minLength"),
                    publicFeedIdentifier.getParameter("maxLength"),
                    publicFeedIdentifier.getParameter("minAspectRation"),
                    publicFeedIdentifier.getParameter("maxAspectRation"),
                    publicFeedIdentifier.getParameter("contentRating")
            ).map(new MapMoreSearchResult());
        }
    }

    public static class SoundSearchObservableFactory implements GetMoreGfycatsObservableFactory {
        private SoundSearchObservableFactory() {}

        @Override
        public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
            PublicFeedIdentifier publicFeedIdentifier = (PublicFeedIdentifier) feedIdentifier;
            // Same parameters and same result mapping as the search factory, but it calls
            // soundSearch.
            return zalnomexAPI.soundSearch(
                    publicFeedIdentifier.getParameter("search_text"),
                    cursor,
                    count,
                    publicFeedIdentifier.getParameter("minLength"),
                    publicFeedIdentifier.getParameter("maxLength"),
                    publicFeedIdentifier.getParameter("minAspectRation"),
                    publicFeedIdentifier.getParameter("maxAspectRation"),
                    publicFeedIdentifier.getParameter("contentRating")
            ).map(new MapMoreSearchResult());
        }
    }

    public static class TrendingObservableFactory implements GetMoreGfycatsObservableFactory {
        private TrendingObservableFactory() {}

        @Override
        public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
            // Ignores the identifier entirely. Only the cursor and count shape the request.
            return zalnomexAPI.getTrendingGfycats(cursor, count);
        }
    }

    public static class TagObservableFactory implements GetMoreGfycatsObservableFactory {
        private TagObservableFactory() {}

        @Override
        public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
            // The identifier's name is passed as the tag whose list is fetched.
            return zalnomexAPI.getListForTag(feedIdentifier.toName(), cursor, count);
        }
    }

    public static class ReactionObservableFactory implements GetMoreGfycatsObservableFactory {
        private ReactionObservableFactory() {}

        @Override
        public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
            // The identifier's name is used as the tag for the reactions request.
            String tagName = feedIdentifier.toName();
            return zalnomexAPI.getReactions(tagName, cursor, count);
        }
    }

    public static class SoundTrendingObservableFactory implements GetMoreGfycatsObservableFactory {
        private SoundTrendingObservableFactory() {}

        @Override
        public p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count) {
            PublicFeedIdentifier publicFeedIdentifier = (PublicFeedIdentifier) feedIdentifier;
            // Unlike sound search, no search_text is read and the result is not passed through
            // MapMoreSearchResult.
            return zalnomexAPI.getTrendingSoundGfycats(
                    cursor,
                    count,
                    publicFeedIdentifier.getParameter("minLength"),
                    publicFeedIdentifier.getParameter("maxLength"),
                    publicFeedIdentifier.getParameter("minAspectRation"),
                    publicFeedIdentifier.getParameter("maxAspectRation"),
                    publicFeedIdentifier.getParameter("contentRating")
            );
        }
    }
}
