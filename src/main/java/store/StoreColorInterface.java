package store;

/**
 * The host of a store page (the store fragment or an activity) colours its action bar for the
 * section the page shows.
 */
public interface StoreColorInterface {

    void changeColorActionBar(int color, int shadowColor);
}
