/*
 * Holds a parsed area-list reply: pd carries the CityBean rows that AreaListActivity shows, and
 * result keeps the reply's result value as plain text.
 */
package com.pritarix.citizens.response;

import com.pritarix.citizens.bean.CityBean;

import java.util.List;

public class CityResponse {
    private List<CityBean> pd;
    private String result;

    public List<CityBean> getPd() {
        return pd;
    }

    public void setPd(List<CityBean> pd) {
        this.pd = pd;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
