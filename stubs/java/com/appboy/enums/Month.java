// Stand-in for the Braze (Appboy) SDK's months of a birth date.
package com.appboy.enums;

public enum Month { JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER }
