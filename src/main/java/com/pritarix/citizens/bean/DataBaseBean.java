/*
 * Plain holder of three String fields, each with a getter and setter and no validation or logic;
 * every field is null until set.
 */
package com.pritarix.citizens.bean;

public class DataBaseBean {

    private String zd_id;
    private String bianma;
    private String name;

    public String getBianma() {
        return bianma;
    }

    public void setBianma(String bianma) {
        this.bianma = bianma;
    }

    public String getZd_id() {
        return zd_id;
    }

    public void setZd_id(String zd_id) {
        this.zd_id = zd_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
