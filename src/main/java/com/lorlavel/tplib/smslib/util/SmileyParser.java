/*
 * Declares a class with no fields or methods.
 */
package com.lorlavel.tplib.smslib.util;

public class SmileyParser {
}
