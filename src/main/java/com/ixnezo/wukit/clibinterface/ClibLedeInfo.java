package com.ixnezo.wukit.clibinterface;

/**
 * State of a LEDE lamp. No device of this kind is served here, so it carries no fields.
 */
public class ClibLedeInfo
{
}
