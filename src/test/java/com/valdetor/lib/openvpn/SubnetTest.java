package com.valdetor.lib.openvpn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubnetTest {

    @Test
    public void prefixComesFromADottedNetmaskElse32() {
        assertEquals("10.8.0.6/24", new Subnet("10.8.0.6", "255.255.255.0").toString());
        assertEquals(1, new Subnet("0.0.0.0", "128.0.0.0").prefixLength);
        assertEquals(0, new Subnet("0.0.0.0", "0.0.0.0").prefixLength);
        assertEquals(32, new Subnet("10.8.0.6", "255.255.255.255").prefixLength);
        // not a netmask: a net30 peer address, a broken mask, nothing
        assertEquals(32, new Subnet("10.8.0.6", "10.8.0.5").prefixLength);
        assertEquals(32, new Subnet("10.8.0.6", "255.0.255.0").prefixLength);
        assertEquals(32, new Subnet("10.8.0.6", "").prefixLength);
        assertEquals(0x0a080006L, new Subnet("10.8.0.6", "").asLong());
    }
}
