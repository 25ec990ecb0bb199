/*
 * Plain mutable holder of eleven String fields, each with a getter and setter and no validation or
 * logic; every field is null until set.
 */
package com.pritarix.citizens.bean;

public class ChildStatusEntity {

    private String jingban;
    private String ksname;
    private String postname;
    private String nodename;
    private String pdid;
    private String qdid;
    private String opinion;
    private String zPerson;
    private String nodecode;
    /**
     * completeTime is held as text; this class neither parses nor checks its format, so any date
     * handling falls to the caller.
     */
    private String completeTime;
    private String content;

    /**
     * The accessor pair keeps the field's lowercase z, giving getzPerson and setzPerson rather
     * than getZPerson; callers must use these exact names.
     */
    public String getzPerson() {
        return zPerson;
    }

    public void setzPerson(String zPerson) {
        this.zPerson = zPerson;
    }

    public String getNodecode() {
        return nodecode;
    }

    public void setNodecode(String nodecode) {
        this.nodecode = nodecode;
    }

    public String getOpinion() {
        return opinion;
    }

    /**
     * Like every setter here, this stores the value as given, including null or an empty string,
     * with no trimming.
     */
    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getQdid() {
        return qdid;
    }

    public void setQdid(String qdid) {
        this.qdid = qdid;
    }

    public String getPdid() {
        return pdid;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    public String getNodename() {
        return nodename;
    }

    public void setNodename(String nodename) {
        this.nodename = nodename;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getKsname() {
        return ksname;
    }

    public void setKsname(String ksname) {
        this.ksname = ksname;
    }

    public String getJingban() {
        return jingban;
    }

    public void setJingban(String jingban) {
        this.jingban = jingban;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }
}
