// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: hands an ad event to its listener.
package l5;

public class AdEventDispatcher {
    public static void dispatch(AdEvent event, AdEventDetails details, AdEventListener listener) {
        listener.onAdEvent(event, details);
    }
}
