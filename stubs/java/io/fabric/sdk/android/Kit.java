// Stand-in for the Fabric SDK, which no registry serves: see README.md, "Stand-ins".
package io.fabric.sdk.android;

/**
 * A service started through Fabric.with.
 */
public abstract class Kit {
}
