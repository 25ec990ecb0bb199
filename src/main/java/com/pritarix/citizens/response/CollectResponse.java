/*
 * Holds one page of the case list, which BaoLiaoActivity builds with Gson from the reply JSON. pd
 * carries the CollectBean rows, and the other fields keep the result and paging values.
 */
package com.pritarix.citizens.response;

import com.pritarix.citizens.bean.CollectBean;

import java.util.List;

/**
 * Describe: 爆料返回instance
 */

public class CollectResponse {
    private String result;
    /**
     * The paging values are kept as strings, so any caller that needs to count with them must
     * parse them first.
     */
    private String totalresult;
    private String showCount;
    private String currentPage;
    private List<CollectBean> pd;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTotalresult() {
        return totalresult;
    }

    public void setTotalresult(String totalresult) {
        this.totalresult = totalresult;
    }

    public String getShowCount() {
        return showCount;
    }

    public void setShowCount(String showCount) {
        this.showCount = showCount;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public List<CollectBean> getPd() {
        return pd;
    }

    public void setPd(List<CollectBean> pd) {
        this.pd = pd;
    }
}
