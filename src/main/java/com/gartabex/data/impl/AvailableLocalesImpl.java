package com.gartabex.data.impl;

/**
 * The reply listing the locales in which an own number can be had.
 */
public class AvailableLocalesImpl {

    public String responseCountry;
    public TptnLocale[] tptnLocales;

    public static class TptnLocale {
        private String localeId;
        private String country;
        private String divisionLabel;
        private String subdivisionLabel;
        private boolean available;

        public String getLocaleId() {
            return localeId;
        }

        public String getCountry() {
            return country;
        }

        public String getDivisionLabel() {
            return divisionLabel;
        }

        public String getSubdivisionLabel() {
            return subdivisionLabel;
        }

        public boolean getAvailable() {
            return available;
        }
    }
}
