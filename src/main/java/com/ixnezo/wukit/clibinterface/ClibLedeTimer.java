package com.ixnezo.wukit.clibinterface;

/**
 * A LEDE lamp timer. No device of this kind is served here, so it carries no fields.
 */
public class ClibLedeTimer
{
}
