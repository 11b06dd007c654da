package com.igexin.sdk;

/*
 * Stand-in for Getui push's tag (com.igexin.sdk.Tag): a name the push server groups devices by.
 */

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
