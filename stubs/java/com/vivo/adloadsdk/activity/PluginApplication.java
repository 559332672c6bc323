/** Stand-in for the vivo ad SDK's PluginApplication: a context wrapper for a plugin. */
package com.vivo.adloadsdk.activity;

import android.content.Context;
import android.content.ContextWrapper;

public class PluginApplication extends ContextWrapper {

    public PluginApplication(Context base) {
        super(base);
    }
}
