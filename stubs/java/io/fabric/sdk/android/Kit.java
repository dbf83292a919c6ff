// Stand-in for the Fabric SDK, which no registry serves: see stubs/README.md.
package io.fabric.sdk.android;

/**
 * A service started through Fabric.with.
 */
public abstract class Kit {
}
