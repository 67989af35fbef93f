package com.lanbetec.driver.Helper;

public class URLHelper {
    /** Scheme and host of the backend, ending in "/"; a run or test points it at another server. */
    public static String base = "https://dev.rideservice.example/";
}
