/*
 * A serializable bean holding a uid, a pwd, a checked flag and a productProperties string for one
 * login mode. The five-argument constructor fills every field at once, and the no-argument one
 * leaves them null or false for setters to fill.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

/**
 * Saved login of one login mode; type is the mode as a string. productProperties holds JSON.
 */
public class UserInfo implements Serializable {
    static final long serialVersionUID = 42L;

    private String type;
    private String uid;
    private String pwd;
    /**
     * A primitive boolean, so an object built with the no-argument constructor starts unchecked.
     */
    private boolean isChecked;
    private String productProperties;

    public UserInfo() {
    }

    public UserInfo(String type, String uid, String pwd, boolean isChecked, String productProperties) {
        this.type = type;
        this.uid = uid;
        this.pwd = pwd;
        this.isChecked = isChecked;
        this.productProperties = productProperties;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Named getIsChecked instead of isChecked, so bean-style introspection sees a property called
     * isChecked.
     */
    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getProductProperties() {
        return productProperties;
    }

    public void setProductProperties(String productProperties) {
        this.productProperties = productProperties;
    }
}
