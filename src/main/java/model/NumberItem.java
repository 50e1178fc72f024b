package model;

/**
 * A number offered on the number-choice screen of another version; only the pool's number filter
 * names it.
 */
public final class NumberItem {
}
