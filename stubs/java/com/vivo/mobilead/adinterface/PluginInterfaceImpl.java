/** Stand-in for the vivo ad SDK's PluginInterfaceImpl: the plugin's interface object, empty here. */
package com.vivo.mobilead.adinterface;

public class PluginInterfaceImpl {
}
