// Stand-in for the Facebook SDK's com.facebook.Profile, not the real library.
// Only the name is kept; the sign-in stand-in sets the current profile.
package com.facebook;

public class Profile {
    private static Profile current;
    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
