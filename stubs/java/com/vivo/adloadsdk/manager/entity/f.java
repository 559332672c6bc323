/** Stand-in for the vivo ad SDK's plugin entry (f): describes an installed plugin. */
package com.vivo.adloadsdk.manager.entity;

public class f {

    /** The plugin's name. */
    public String a_4;
}
