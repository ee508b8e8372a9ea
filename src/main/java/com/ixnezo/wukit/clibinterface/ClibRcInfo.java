package com.ixnezo.wukit.clibinterface;

/**
 * One IR remote kept by the plug: d_id names it, fk holds the IR code of each key (indexed by the
 * key id), null while the remote is not matched.
 */
public class ClibRcInfo
{
    public byte d_id;
    /**
     * Indexed by key id, so for a TV remote fk[3] is the code of NUM_0.
     */
    public short[] fk;
}
