// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: an object that sends ad events through its dispatcher.
package l5;

public class AdEventSource {
    public AdEventDispatcher dispatcher;
}
