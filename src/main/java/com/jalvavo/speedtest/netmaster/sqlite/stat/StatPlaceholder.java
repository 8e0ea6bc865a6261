/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalvavo.speedtest.netmaster.sqlite.stat;

class StatPlaceholder {
}
