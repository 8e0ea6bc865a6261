/*
 * Empty package-private class with no members or behavior.
 */
package com.jalvavo.speedtest.netmaster.nodes;

class Placeholder {
}
