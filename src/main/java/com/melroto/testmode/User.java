/*
 * Data holder for an agent account. The constructor fills mobile, active status, name and IME,
 * replacing the "9" default. Getters expose each field, and isActived returns the raw int.
 */
package com.melroto.testmode;

public class User {
    String name;
    String mobile;
    String IME = "9";
    int active;
    String id,terms;
    public User(String mobile, int actived, String name, String IME) {
        this.mobile = mobile;
        this.active = actived;
        this.name = name;
        this.IME = IME;
        this.id=id;
        this.terms = terms;
    }

    public String getMobile() {
        return mobile;
    }

    public int isActived() {
        return active;
    }

    public String getIME() {
        return IME;
    }

    public String getId() {
        return id;
    }
    public String getTerms() {
        return terms;
    }


    public String getName() {
        return name;
    }
}
