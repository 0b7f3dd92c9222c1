/*
 * Lists the analytics targets and an Adjust event token that TrackManager uses.
 */
package com.manager.log;

public class TrackConst {
    public  enum Market {
        FB,
        Adjust,
        Owner
    }
    public class Adjust {
        public static final String RegisterSDK = "c5rzre";
    }
}
