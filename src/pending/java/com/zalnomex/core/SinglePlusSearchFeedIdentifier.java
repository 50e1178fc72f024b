/*
 * Identifies a feed by a gfyId and a search tag, and converts it to and from a URI-shaped unique
 * ID string. toUniqueIdentifier writes the feed type name as the scheme, the fixed authority, and
 * both values as query parameters; create parses that string back, checking scheme and authority
 * and requiring both parameters. Equality and hashing use both fields.
 */
package com.zalnomex.core;

import android.net.Uri;

import lib.media.common.utils.Assertions;
import lib.media.feed.FeedType;

public class SinglePlusSearchFeedIdentifier implements FeedIdentifier {
  public static final String SINGLE_PLUS_SEARCH = "single_plus_search";
  public static final FeedType SINGLE_PLUS_SEARCH_FEED_TYPE = () -> SINGLE_PLUS_SEARCH;
  public static final String GFY_ID_KEY = "gfyId";
  public static final String SEARCH_TAG_KEY = "search";
  public final String gfyId;
  public final String searchTag;

  public SinglePlusSearchFeedIdentifier(String gfyId, String searchTag) {
    this.gfyId = gfyId;
    this.searchTag = searchTag;
  }

  public static SinglePlusSearchFeedIdentifier create(String feedUniqueIdString) {
    Uri uri = Uri.parse(feedUniqueIdString);
    // Each assertion is given a supplier for its failure exception: IllegalStateException for a
    // wrong authority or scheme, NullPointerException for a missing parameter, each naming the
    // input string.
    Assertions.assertEquals(SINGLE_PLUS_SEARCH, uri.getAuthority(), () -> new IllegalStateException("(" + feedUniqueIdString + ")path != " + SINGLE_PLUS_SEARCH));
    Assertions.assertEquals(SINGLE_PLUS_SEARCH_FEED_TYPE.getName(), uri.getScheme(), () -> new IllegalStateException("(" + feedUniqueIdString + ")scheme != " + SINGLE_PLUS_SEARCH_FEED_TYPE.getName()));
    String gfyId = uri.getQueryParameter(GFY_ID_KEY);
    String searchTag = uri.getQueryParameter(SEARCH_TAG_KEY);
    Assertions.assertNotNull(gfyId, () -> new NullPointerException("(" + feedUniqueIdString + ")" + GFY_ID_KEY + " = null"));
    Assertions.assertNotNull(searchTag, () -> new NullPointerException("(" + feedUniqueIdString + ")" + SEARCH_TAG_KEY + " = null"));
    return new SinglePlusSearchFeedIdentifier(gfyId, searchTag);
  }

  /**
   * Unlike create, this factory does no checks; both values must be non-null, or equals and
   * hashCode will throw.
   */
  public static FeedIdentifier singlePlusSearch(String gfyId, String searchTag) {
    return new SinglePlusSearchFeedIdentifier(gfyId, searchTag);
  }

  @Override
  public FeedType getType() {
    return SINGLE_PLUS_SEARCH_FEED_TYPE;
  }

  @Override
  public String toName() {
    return searchTag;
  }

  @Override
  public String toUniqueIdentifier() {
    return new Uri.Builder()
        .scheme(SINGLE_PLUS_SEARCH_FEED_TYPE.getName())
        .authority(SINGLE_PLUS_SEARCH)
        .appendQueryParameter(GFY_ID_KEY, gfyId)
        .appendQueryParameter(SEARCH_TAG_KEY, searchTag)
        .build()
        .toString();
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || SinglePlusSearchFeedIdentifier.class != o.getClass()) return false;
    SinglePlusSearchFeedIdentifier searchFeedIdentifier = (SinglePlusSearchFeedIdentifier) o;
    return gfyId.equals(searchFeedIdentifier.gfyId) &&
        searchTag.equals(searchFeedIdentifier.searchTag);
  }

  public int hashCode() {
    int result = gfyId.hashCode();
    result = 31 * result + searchTag.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "SinglePlusSearchFeedIdentifier{" +
        ", gfyId='" + gfyId + '\'' +
        ", searchTag='" + searchTag + '\'' +
        '}';
  }

  public String getGfyId() {
    return gfyId;
  }

  public String getSearchTag() {
    return searchTag;
  }
}
