/*
 * Contract for building a p_2 stream that delivers one ZalnomexList page for a feed, given the API
 * client, a paging cursor and a page size.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.ZalnomexAPI;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import yc.p_2;

public interface GetMoreGfycatsObservableFactory {

    p_2<ZalnomexList> create(ZalnomexAPI zalnomexAPI, FeedIdentifier feedIdentifier, String cursor, int count);
}
