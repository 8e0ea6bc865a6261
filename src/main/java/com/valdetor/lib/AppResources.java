/*
 * Holds integer resource identifiers as constants inside a nested class for string resources.
 */
package com.valdetor.lib;

public final class AppResources{

    public static final class StringResources {

        public static final int app_name;

        static {
             app_name = 2131231149;
         }

        public static final int common_google_play_services_unknown_issue = 2131230747;

    }

}
