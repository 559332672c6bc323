/*
 * The constant names themselves are the reported strings, so renaming a constant changes what is
 * sent.
 */
package com.xy.httpreq;

/**
 * Ad kinds, actions and locations sent by name in ad reports.
 */
public enum AdType {
    templatebanner, template1280, request, show, onclick, unknown
}
