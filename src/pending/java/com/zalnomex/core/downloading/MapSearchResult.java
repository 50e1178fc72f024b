/*
 * Turns a SearchResult into a single-item p_2 stream, or into a NoSearchResultException error when
 * the error message is exactly "No search results".
 */
package com.zalnomex.core.downloading;

import cd.o_2;

import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;
import com.zalnomex.core.gfycatapi.pojo.SearchResult;

import yc.p_2;

class MapSearchResult implements o_2<SearchResult, p_2<ZalnomexList>> {

    @Override
    public p_2<ZalnomexList> apply(SearchResult searchResult){
        if ("No search results".equals(searchResult.getErrorMessage())) {
            return p_2.error(new FeedManager.NoSearchResultException());
        }
        // SearchResult is itself a ZalnomexList, so the same object is emitted without any
        // conversion.
        return p_2.just((ZalnomexList) searchResult);
    }

    public MapSearchResult() {}
}
