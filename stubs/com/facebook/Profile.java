package com.facebook;

/*
 * Stand-in for the Facebook SDK's profile (com.facebook.Profile) of the signed-in user.
 */

public final class Profile {
    private final String name;

    private Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        String name = FacebookSdk.session().getString("name", null);
        return name == null ? null : new Profile(name);
    }

    public String getFirstName() {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }
}
