package com.ixnezo.wukit.clibinterface;

/**
 * State of an E-plug. No device of this kind is served here, so it carries no fields.
 */
public class ClibEplugInfo
{
}
