package com.zalnomex.core.downloading;

import cd.o_2;

import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;
import com.zalnomex.core.gfycatapi.pojo.SearchResult;

class MapMoreSearchResult implements o_2<SearchResult, ZalnomexList> {

    @Override
    public ZalnomexList apply(SearchResult searchResult){
        // Calling equals on the literal keeps a null message from throwing. Only this exact text
        // becomes an empty ZalnomexList.
        if ("No search results".equals(searchResult.getErrorMessage())) {
            return new ZalnomexList();
        }
        return searchResult;
    }

    public MapMoreSearchResult() {}
}
