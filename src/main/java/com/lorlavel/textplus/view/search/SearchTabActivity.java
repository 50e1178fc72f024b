/*
 * Adds nothing to BaseSearchTabActivity; this concrete activity inherits all behavior.
 */
package com.lorlavel.textplus.view.search;

import com.lorlavel.tplib.view.search.BaseSearchTabActivity;

public class SearchTabActivity extends BaseSearchTabActivity {

}
