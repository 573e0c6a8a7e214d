// Stand-in for the crash reporting SDK (not served by any registry): nothing is ever reported.
package io.fabric.sdk.android;

public abstract class Kit {
}
