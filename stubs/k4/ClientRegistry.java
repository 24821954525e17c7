// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: the client's registry with its flag store (no flag is set from a server here, so every flag reads false).
package k4;

import java.util.HashMap;
import java.util.Map;

import l5.AdFlags;

public final class ClientRegistry {
    public static final ClientRegistry instance = new ClientRegistry();

    public final Map<Object, Boolean> flagStore = new HashMap<>();

    private ClientRegistry() {
        flagStore.put(AdFlags.backgroundLoading, Boolean.FALSE);
    }
}
