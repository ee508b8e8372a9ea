package com.ixnezo.wukit.clibinterface;

/**
 * A temperature curve: one target temperature per node; no nodes means no curve.
 */
public class ClibAirplugCurveCtrl
{
    /**
     * One signed byte per node, so each target temperature lies between -128 and 127.
     */
    public byte[] nodes;
}
