// Stand-in for the Facebook SDK's Profile (named com.facebook.o_2 in the code), not the real library.
// b() is getCurrentProfile(), c() is getName(); the sign-in stand-in sets the current profile.
package com.facebook;

public class o_2 {
    private static o_2 current;
    private final String name;

    public o_2(String name) {
        this.name = name;
    }

    public static o_2 b() {
        return current;
    }

    public static void setCurrentProfile(o_2 profile) {
        current = profile;
    }

    public String c() {
        return name;
    }
}
