package com.ixnezo.wukit.clibinterface;

/**
 * One login (user handle) as the native library reports it: the account, and once the device
 * answered, its type. sub_type 0 means the device has not reported its type yet.
 */
public class ClibUser
{
    public String username;
    public String passwd;
    public int user_handle;
    /**
     * Stays 0 until the device answers; KitDevTypeHelper.isUnkownType tests for exactly that.
     */
    public int sub_type;
    public byte ext_type;
}
