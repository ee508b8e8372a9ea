package com.ixnezo.wukit.clibinterface;

/**
 * A state to set on a LEDE lamp. No device of this kind is served here, so it carries no fields.
 */
public class ClibLedeStat
{
}
