package com.galribex.util.obj;

/**
 * Plain stand-in for the ad SDK's ration: the network's ad id (key) and the ad key (aB).
 */
public class b {
    public String key;
    public String aB;
}
