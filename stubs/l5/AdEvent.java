// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: an ad event handed to an AdEventListener.
package l5;

public interface AdEvent {
}
