// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: the details that come with an ad event.
package l5;

public interface AdEventDetails {
}
