package com.ixnezo.wukit.clibinterface;

/**
 * Pairing state: the key the user should press next.
 */
public class ClibRcPairStat
{
    /**
     * Press this key on the remote, then pass it to ehacPairNext.
     */
    public int recommon_key_id;
}
