// Stand-in for the crash reporting SDK (not served by any registry): nothing is ever reported.
package analytics.crash.sdk.core;

public abstract class SdkKit {
}
