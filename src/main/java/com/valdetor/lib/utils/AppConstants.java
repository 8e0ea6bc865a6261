package com.valdetor.lib.utils;

/**
 * Constants for the app, decoded when the class is loaded
 * 
 */
public class AppConstants {



    /**
     * The application id, first value of the request url
     */
    public static final String appId = StringDecoder.decode("");


    public static final String appSecret = StringDecoder.decode("");



    /**
     * Removed from download urls to build preference keys
     */
    public static final String appSuffix = StringDecoder.decode("");


}
