package com.evnevo.location.tools.net;

/**
 * The location SDK's name for the common HTTP helper
 */
public class NetUtil extends com.evnevo.Tools.Net.NetUtil {
}
