package com.valdetor.lib.openvpn;

import java.util.Locale;

/**
 * An IPv4 address with its prefix length
 */
public class Subnet {

    public String address;
    public int prefixLength;

    /**
     * @param address the address
     * @param mask    a dotted netmask; anything else (empty, or a peer address as in net30) gives 32
     */
    public Subnet(String address, String mask) {
        this.address = address;
        this.prefixLength = toPrefixLength(mask);
    }

    private static int toPrefixLength(String mask) {
        try {
            long value = addressToLong(mask);
            int length = Long.bitCount(value);
            long netmask = (0xffffffffL << (32 - length)) & 0xffffffffL;
            return value == netmask ? length : 32;
        } catch (Exception e) {
            return 32;
        }
    }

    public static long addressToLong(String address) {
        String[] parts = address.split("\\.");
        if (parts.length != 4) throw new IllegalArgumentException(address);
        long value = 0;
        for (String part : parts) {
            value = (value << 8) | (Long.parseLong(part) & 0xff);
        }
        return value;
    }

    public long asLong() {
        return addressToLong(address);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s/%d", address, prefixLength);
    }
}
