/*
 * PortalDefaultMethodRequest puts its toString into the URL path.
 */
package com.honeywell.aero.mysoap.net.core;

/**
 * Portal API versions; the constant name is the URL path segment, e.g. "V1".
 */
public enum ApiVersion {
    V1,
    V2;
}
