// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: one feature flag of the SDK's flag store.
package l5;

public final class AdFlag {
}
