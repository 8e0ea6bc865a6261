/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalvavo.speedtest.netmaster.sqlite.wificheck;

class WifiCheckPlaceholder {
}
