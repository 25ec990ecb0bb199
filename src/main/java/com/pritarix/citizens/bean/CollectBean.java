/*
 * Mutable data record for one item, carrying text, location, rating, counters, a timestamp and two
 * image arrays, with a plain getter and setter per field and no logic. It implements Serializable,
 * so a whole instance, arrays included, can be written and restored by Java serialization.
 */
package com.pritarix.citizens.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it and makes instances serialized earlier fail to deserialize with
 * InvalidClassException.
 */
public class CollectBean implements Serializable {

    private String name;
    private String local;
    private String phone;
    private String content;
    /**
     * The counters here and below are int primitives, so a field never set reads as 0 rather than
     * null; callers cannot tell unset from zero.
     */
    private int assess;// 点评次数
    private int attention;// 关注次数
    private String quality;// 服务质量
    private int attentiontotal;
    /**
     * lat and lon are kept as Strings, not numbers; any map or distance use must parse them and
     * handle null or malformed text.
     */
    private String lat;
    private String lon;
    private String sort;
    private String cont;
    private String assessquality;// 点评
    private String assessspeed;// 点评
    private String assesscontent;
    private String incognito;
    private String speed;
    private String id;
    private String status;
    private String crtid;
    private String fid;
    private String sortText;
    /**
     * crttm is a primitive long, so it reads 0 when never set.
     */
    private long crttm;
    private String nownode;
    private String diffdate;
    private String caseno;
    private int total; // 列表总数
    private String face;

    /**
     * Both image arrays stay null until set, so callers must check for null before iterating; an
     * empty array and null are distinct states.
     */
    private String[] imgs; //上报原图
    private String[] afterimgs; //结案图片

    public String getAssesscontent() {
        return assesscontent;
    }

    public void setAssesscontent(String assesscontent) {
        this.assesscontent = assesscontent;
    }

    public String getAssessspeed() {
        return assessspeed;
    }

    public void setAssessspeed(String assessspeed) {
        this.assessspeed = assessspeed;
    }

    public String getAssessquality() {
        return assessquality;
    }

    public void setAssessquality(String assessquality) {
        this.assessquality = assessquality;
    }

    public String getNownode() {
        return nownode;
    }

    public void setNownode(String nownode) {
        this.nownode = nownode;
    }

    public String getDiffdate() {
        return diffdate;
    }

    public void setDiffdate(String diffdate) {
        this.diffdate = diffdate;
    }

    public String getCaseno() {
        return caseno;
    }

    public void setCaseno(String caseno) {
        this.caseno = caseno;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into the result changes this bean.
     */
    public String[] getAfterimgs() {
        return afterimgs;
    }

    /**
     * Keeps the caller's array reference without copying; later changes to that array show up here
     * and in anything serialized afterwards.
     */
    public void setAfterimgs(String[] afterimgs) {
        this.afterimgs = afterimgs;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getSortText() {
        return sortText;
    }

    public void setSortText(String sortText) {
        this.sortText = sortText;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String[] getImgs() {
        return imgs;
    }

    /**
     * Same sharing as afterimgs: the array is stored and returned by reference.
     */
    public void setImgs(String[] imgs) {
        this.imgs = imgs;
    }

    public long getCrttm() {
        return crttm;
    }

    public void setCrttm(long crttm) {
        this.crttm = crttm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    /**
     * Returns the raw count; nothing here prevents negative values.
     */
    public int getAssess() {
        return assess;
    }

    public void setAssess(int assess) {
        this.assess = assess;
    }

    public int getAttentiontotal() {
        return attentiontotal;
    }

    public void setAttentiontotal(int attentiontotal) {
        this.attentiontotal = attentiontotal;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getCrtid() {
        return crtid;
    }

    public void setCrtid(String crtid) {
        this.crtid = crtid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIncognito() {
        return incognito;
    }

    public void setIncognito(String incognito) {
        this.incognito = incognito;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
