package com.ixnezo.wukit.clibinterface;

/**
 * Keys of a learning (NC) air-con plug. No device of this kind is served here, so it carries no fields.
 */
public class ClibAirconNcKeyInfo
{
}
