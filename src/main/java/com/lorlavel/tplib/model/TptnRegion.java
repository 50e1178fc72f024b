package com.lorlavel.tplib.model;

import java.util.ArrayList;

/**
 * A region of a country (a state or province) with the areas where a number can be had; area codes
 * and area names are parallel lists.
 */
public class TptnRegion {

    private final String regionName;
    private final ArrayList<String> areaCodes = new ArrayList<String>();
    private final ArrayList<String> areaNames = new ArrayList<String>();

    public TptnRegion(String regionName) {
        this.regionName = regionName;
    }

    public void addArea(String code, String name) {
        areaCodes.add(code);
        areaNames.add(name);
    }

    public String getRegionName() {
        return regionName;
    }

    public ArrayList<String> getAreaCodes() {
        return areaCodes;
    }

    public ArrayList<String> getAreaNames() {
        return areaNames;
    }
}
