/*
 * Holds a region's name, code and level as strings and offers getters only.
 */
package com.pritarix.citizens.bean;

public class CityBean {

    private String name;
    private String code;
    private String level; // "1" 省

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLevel() {
        return level;
    }
}
