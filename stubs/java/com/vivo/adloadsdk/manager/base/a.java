/** Stand-in for the vivo ad SDK's update listener (a): told when the next remote check is due. */
package com.vivo.adloadsdk.manager.base;

public interface a {

    void a(long nextCheckTime);
}
