// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: a receiver of ad events.
package l5;

public interface AdEventListener {
    void onAdEvent(AdEvent event, AdEventDetails details);
}
