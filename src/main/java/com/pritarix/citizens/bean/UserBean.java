/*
 * Holds the user record carried by LoginResponse: user id, app token, username, phone, role id,
 * name, address, sex and avatar. Every field is a string and has only a getter, so an instance is
 * read as parsed and never changed through this class.
 */
package com.pritarix.citizens.bean;

public class UserBean {

    private String user_id;
    private String apptoken;
    private String username;
    private String phone;
    private String role_id;
    private String name;
    private String addr;
    private String sex;
    private String face;

    public String getUser_id() {
        return user_id;
    }

    public String getApptoken() {
        return apptoken;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String getSex() {
        return sex;
    }

    public String getFace() {
        return face;
    }
}
