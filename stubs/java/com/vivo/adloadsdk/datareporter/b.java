/** Stand-in for the vivo ad SDK's data reporter (b): receives named events. */
package com.vivo.adloadsdk.datareporter;

import java.util.HashMap;

public interface b {

    void a(String name, HashMap<String, String> map);
}
