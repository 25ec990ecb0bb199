/*
 * Plain holder that pairs a case picture's path with its type code, set and read through
 * accessors.
 */
package com.pritarix.citizens.bean;

public class CasePicBean {

    private String picType; // "0" 上报图片, "1" 结案图片
    private String picPath;

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
