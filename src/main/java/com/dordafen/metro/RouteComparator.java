/*
 * Orders routes by travel time, except that a route with fewer transfers comes first when it is at
 * most 180 s slower.
 */
package com.dordafen.metro;

import java.util.Comparator;

public final class RouteComparator implements Comparator {
	@Override
	public final int compare(Object item1, Object item2) {
		Route route1 = (Route) item1;
		Route route2 = (Route) item2;
		int res = 0;

		// For example, 1350 s with one transfer goes ahead of 1200 s with two.
		if (route2.transfers < route1.transfers && route2.routeTime - 60 * 3 <= route1.routeTime)
			res = 1;
		else if (route1.transfers < route2.transfers && route1.routeTime - 60 * 3 <= route2.routeTime)
			res = -1;
		else res = route1.routeTime - route2.routeTime;

		return res;
	}
}
