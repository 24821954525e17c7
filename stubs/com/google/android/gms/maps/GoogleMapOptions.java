// Stand-in for Google Maps' GoogleMapOptions (play-services-maps): named only by the binder copies in app/maps;
// the stand-in map has no options.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
