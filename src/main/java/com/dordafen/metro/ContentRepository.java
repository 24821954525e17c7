/*
 * Finds up to four alternative metro routes between two stations and stores each, with its station
 * path, travel time, fare and a line-colour diagram, in AppState.items. buildRoutes reads lines,
 * stations and fare rules from AppState.metroData, then runs at most 16 search rounds over a
 * station graph that nodeIndex and expandNode build lazily from that JSON. Each round seeds every
 * origin-side station at cost zero, relaxes edges, and walks back from the cheapest
 * destination-side station. Each transfer on that path becomes a plan (a set of stations to
 * exclude), and later rounds replay those plans to find alternatives. Accepted routes are sorted
 * with RouteComparator.
 */
package com.dordafen.metro;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dordafen.travel.amsterdam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance serves one origin/destination pair. Its fields are shared search state that
 * buildRoutes resets and fills, so nodeIndex and expandNode depend on buildRoutes having already
 * loaded lines, stations, skipped and toGroups.
 */
public final class ContentRepository {
	/**
	 * Line and station tables keyed by id, taken from the "metro" object of AppState.metroData at
	 * the start of buildRoutes.
	 */
	public JSONObject lines, stations;
	/**
	 * Graph nodes for the current round; a node's index is its position here, and edges point to
	 * targets by that index. The list is cleared at the start of every round, so indices are only
	 * valid within one round.
	 */
	public ArrayList<RouteNode> nodes;
	/**
	 * Sets of station ids to exclude in later rounds; round n (n ≥ 1) uses plans.get(n - 1), and
	 * the list grows while rounds run.
	 */
	public ArrayList<Set> plans;
	/**
	 * Stations excluded in the current round; nodeIndex does not check it, but the seeding and the
	 * transfer edges do.
	 */
	public Set<String> skipped;
	/**
	 * Origin and destination station sets, plus the line ids and non-"0" line groups of the
	 * destination set.
	 */
	public LinkedHashSet<String> fromStations, toStations, toLines, toGroups;

	/**
	 * Default transfer time in minutes, overridden by the "transfer" config value and converted to
	 * seconds with * 60 wherever it is used.
	 */
	public int transferTime = 5;
	public AppState appState = AppState.getInstance();
	/**
	 * nodeCount tracks how many nodes have been indexed; cursor is the position of the relaxation
	 * scan in buildRoutes.
	 */
	public int nodeCount = 0, cursor = 0;

	public String fromStationId, toStationId;
	public Context context;

	/**
	 * Only stores the ids and context; nothing is loaded until buildRoutes runs.
	 */
	public ContentRepository(Context context, String fromId, String toId) {
		this.fromStationId = fromId;
		this.toStationId = toId;
		this.context = context;
	}

	/**
	 * Returns the index of the node for a station, searching the first nodeCount nodes linearly,
	 * and appends a new unexpanded node when none exists yet. A new node has cost
	 * Integer.MAX_VALUE and prev -1, which the relaxation treats as unreached.
	 */
	public final int nodeIndex(final String station) {
		for (int i = 0; i < this.nodeCount; i++)
			if (nodes.get(i).stationId.equals(station)) return i;

		try {
			RouteNode node;
			JSONObject obj = stations.getJSONObject(station);
			JSONObject line = lines.getJSONObject(obj.getString("line_id"));

			node = new RouteNode();
			node.lineId = obj.getString("line_id");
			node.noCross = obj.getInt("nocross") != 0;
			line.getString("line_group");
			node.stationId = station;
			node.cost = Integer.MAX_VALUE;
			node.prev = -1;

			nodes.add(node);
		}
		catch (JSONException ex) { ex.printStackTrace(); }

		this.nodeCount += 1;
		return this.nodeCount - 1;
	}

	/**
	 * Adds the node's outgoing edges: at most one to the next station, at most one to the parent
	 * station, and transfer edges to cross stations. It marks the node expanded so the scan in
	 * buildRoutes calls it only once per node per round.
	 */
	public final void expandNode(int nodeIndex) {
		RouteNode node = this.nodes.get(nodeIndex);
		try {
			Edge edge;
			JSONObject crossObj;
			JSONArray crossArr;

			JSONObject station = stations.getJSONObject(node.stationId);

			// "m" limits travel direction: 0 allows both hops, 1 only the hop to next_station_id,
			// 2 only the hop to parent_station_id; a neighbour id of "0" means there is no
			// neighbour.
			int direction = station.getInt("m");
			String neighbour = station.getString("next_station_id");

			if ((direction == 0 || direction == 1) && !neighbour.equals("0")) {
				edge = new Edge();
				edge.weight = station.getInt("time_sec");
				edge.target = this.nodeIndex(neighbour);

				node.edges.add(edge);
				node.edgeCount += 1;
			}

			neighbour = station.getString("parent_station_id");

			if ((direction == 0 || direction == 2) && !neighbour.equals("0")) {
				edge = new Edge();
				// The backward hop takes its time from the parent's time_sec, so when the parent's
				// next station is this one, both directions of that hop cost the same.
				edge.weight = stations.getJSONObject(neighbour).getInt("time_sec");
				edge.target = this.nodeIndex(neighbour);

				node.edges.add(edge);
				node.edgeCount += 1;
			}

			// Transfer edges exist only when tunnel is 0. Cross stations that are skipped in this
			// round, or whose "d" equals 1, get no edge.
			if (station.getInt("tunnel") == 0) {
				Set<String> crossStations = new HashSet<String>();
				Set<String> crossAll = new HashSet<String>();

				if (station.has("cross")) {
					crossArr = station.getJSONArray("cross");

					for (int i = 0; i < crossArr.length(); i++) {
						if (!this.skipped.contains(crossArr.getString(i))) {
							crossObj = stations.getJSONObject(crossArr.getString(i));

							if (crossObj.getInt("d") != 1) {
								crossAll.add(crossArr.getString(i));

								String line = crossObj.getString("line_id");
								String crossGroup = lines.getJSONObject(line).getString("line_group");

								if (this.toGroups.contains(crossGroup))
									crossStations.add(crossArr.getString(i));
							}
						}
					}
				}

				// prefer transfers leading to one of the destination line groups
				if (crossStations.size() <= 0)
					crossStations = crossAll;

				for (String crossId : crossStations) {
					edge = new Edge();
					// A transfer costs transferTime minutes in seconds (5 gives 300), unless this
					// station's "ct" map lists the target; a ct value of 3 gives 180.
					edge.weight = this.transferTime * 60;
					edge.transfer = 1;

					if (station.has("ct")) {
						JSONObject obj = station.getJSONObject("ct");

						if (obj.has(crossId))
							edge.weight = 60 * obj.getInt(crossId);
					}

					int index = this.nodeIndex(crossId);
					boolean noCross = this.nodes.get(index).noCross;

					// When exactly one of the two stations has noCross set, the edge is free and
					// is not counted as a transfer; the same holds below for two stations on the
					// same line.
					if (this.nodes.get(nodeIndex).noCross && !noCross || !this.nodes.get(nodeIndex).noCross && noCross) {
						edge.weight = 0;
						edge.transfer = 0;
					}

					if (this.nodes.get(nodeIndex).lineId.equals(this.nodes.get(index).lineId)) {
						edge.weight = 0;
						edge.transfer = 0;
					}

					// Adding the edge after nodeIndex means a new cross station is appended to
					// nodes and gets scanned later in the same pass.
					edge.target = index;

					this.nodes.get(nodeIndex).edges.add(edge);
					this.nodes.get(nodeIndex).edgeCount += 1;
				}
			}

			this.nodes.get(nodeIndex).expanded = true;
		}
		catch (JSONException ex) { ex.printStackTrace(); }
	}

	@SuppressWarnings("unchecked")
	public final void buildRoutes() {
		Log.d("route", "Route begin");
		EnumNames.attachListener("resetRoute", EventBus.getDefault());

		// Clears earlier results before the search; selectedIndex goes back to 0 when the first
		// route is stored.
		AppState.selectedIndex = -1;
		AppState.items.clear();
		try {
			if (AppState.configJson.has("transfer"))
				this.transferTime = AppState.configJson.getInt("transfer");
		}
		catch (JSONException ex) { }

		try {
			this.lines = AppState.metroData.getJSONObject("metro").getJSONObject("lines");
			this.stations = AppState.metroData.getJSONObject("metro").getJSONObject("stations");

			JSONObject fromObj = this.stations.getJSONObject(this.fromStationId);
			// line_color is written into the shared station JSON, so AppState.fromStation and
			// toStation carry their line's colour.
			fromObj.put("line_color", this.lines.getJSONObject(fromObj.getString("line_id")).getString("line_color"));
			AppState.fromStation = fromObj;

			JSONObject toObj = this.stations.getJSONObject(this.toStationId);
			toObj.put("line_color", this.lines.getJSONObject(toObj.getString("line_id")).getString("line_color"));
			AppState.toStation = toObj;

			// build from stations
			JSONObject obj = this.stations.getJSONObject(this.fromStationId);
			JSONObject lineObj = this.lines.getJSONObject(obj.getString("line_id"));

			fromStations = new LinkedHashSet<String>();
			toStations = new LinkedHashSet<String>();
			toLines = new LinkedHashSet<String>();
			toGroups = new LinkedHashSet<String>();

			fromStations.add(this.fromStationId);

			// The origin set spans two levels of cross links: the origin, its cross stations, and
			// their cross stations, each level followed only where tunnel is 0. Being a
			// LinkedHashSet, it drops duplicates and keeps insertion order.
			if (this.stations.getJSONObject(this.fromStationId).has("cross") && this.stations.getJSONObject(this.fromStationId).getInt("tunnel") == 0) {
				JSONArray crossArr = this.stations.getJSONObject(this.fromStationId).getJSONArray("cross");

				for (int i = 0; i < crossArr.length(); i++) {
					fromStations.add(crossArr.getString(i));

					if (stations.getJSONObject(crossArr.getString(i)).has("cross") && stations.getJSONObject(crossArr.getString(i)).getInt("tunnel") == 0) {
						JSONArray nextCrossArr = stations.getJSONObject(crossArr.getString(i)).getJSONArray("cross");

						for (int j = 0; j < nextCrossArr.length(); j++)
							fromStations.add(nextCrossArr.getString(j));
					}
				}
			}

			Log.d("route", "allFrom = " + fromStations.toString());

			// build to stations
			toStations.add(this.toStationId);

			// The destination set is built the same way, two cross levels deep and gated by
			// tunnel.
			if (this.stations.getJSONObject(this.toStationId).has("cross")) {
				JSONArray crossArr = this.stations.getJSONObject(this.toStationId).getJSONArray("cross");

				if (this.stations.getJSONObject(this.toStationId).getInt("tunnel") == 0) {
					for (int i = 0; i < crossArr.length(); i++) {
						toStations.add(crossArr.getString(i));

						if (stations.getJSONObject(crossArr.getString(i)).has("cross") && stations.getJSONObject(crossArr.getString(i)).getInt("tunnel") == 0) {
							JSONArray nextCrossArr = stations.getJSONObject(crossArr.getString(i)).getJSONArray("cross");

							for (int j = 0; j < nextCrossArr.length(); j++)
								toStations.add(nextCrossArr.getString(j));
						}
					}
				}
			}

			Log.d("route", "allTo = " + toStations.toString());

			// Line group "0" is not collected, so expandNode never prefers transfers on the
			// strength of that group.
			for (String toStation : this.toStations) {
				String group;
				JSONObject crossObj = stations.getJSONObject(toStation);
				this.toLines.add(crossObj.getString("line_id"));
				group = lines.getJSONObject(crossObj.getString("line_id")).getString("line_group");

				if (!group.equals("0"))
					this.toGroups.add(group);
			}

			Log.d("route", "toLines = " + this.toLines.toString());
			Log.d("route", "toGroups = " + this.toGroups.toString());

			// Round 0 uses this empty set, so no station is excluded on the first search.
			this.skipped = new HashSet<String>();
			nodes = new ArrayList<RouteNode>();
			plans = new ArrayList<Set>();

			// minCost holds the cheapest route cost so far, in seconds; maxTransfer holds the
			// transfer count of the first accepted route, or -1 before one exists.
			int minCost = Integer.MAX_VALUE, maxTransfer = -1;

			// count is -1 before the increment, so round 0 runs with no plan and round n uses
			// plans.get(n - 1). The loop stops early once every plan added so far has been tried.
			for (int count = -1, i = 0; i < 16; i++) {
				nodes.clear();

				if (++count > 0) {
					if (count > plans.size())
						break;

					skipped = (Set<String>) plans.get(count - 1);
				}

				Log.d("route", "Plan step " + count + " X:" + skipped.toString());

				this.nodeCount = 0;
				this.cursor = 0;

				// Every non-skipped origin-side station starts reached at cost 0. The path walk
				// later stops at cost 0, so the route begins at whichever of these seeds leads to
				// it.
				for (String current : this.fromStations) {
					int index;
					RouteNode node;

					if (!skipped.contains(current)) {
						index = this.nodeIndex(current);

						node = this.nodes.get(index);
						node.stationId = current;
						node.cost = 0;
						node.reached = true;
					}
				}

				// relax edges until nothing changes, at most 10 passes
				for (int pass = 0; pass < 10; pass++) {
					boolean changed = false;
					this.cursor = 0;

					// nodeCount is re-read each iteration, so nodes appended by expandNode during
					// a pass are relaxed within that same pass.
					while (this.cursor < this.nodeCount) {
						if (!this.nodes.get(this.cursor).expanded)
							this.expandNode(this.cursor);

						// Only reached nodes relax their edges; unreached ones hold
						// Integer.MAX_VALUE, so adding a weight to their cost never happens.
						if (this.nodes.get(this.cursor).reached) {
							int baseCost = this.nodes.get(this.cursor).cost;

							for (int j = 0; j < nodes.get(this.cursor).edgeCount; j++) {
								int targetIndex = this.nodes.get(this.cursor).edges.get(j).target;
								int combinedCost = this.nodes.get(this.cursor).edges.get(j).weight + baseCost;

								if (combinedCost < this.nodes.get(targetIndex).cost) {
									this.nodes.get(targetIndex).cost = combinedCost;
									this.nodes.get(targetIndex).reached = true;
									this.nodes.get(targetIndex).prev = this.cursor;
									// viaCross records whether the edge that last improved this
									// node was a counted transfer; the path walk builds plans from
									// it.
									this.nodes.get(targetIndex).viaCross = this.nodes.get(this.cursor).edges.get(j).transfer;

									changed = true;
								}
							}
						}

						this.cursor += 1;
					}

					if (!changed)
						break;
				}

				int selected = -1;
				int bestCost = Integer.MAX_VALUE;

				// Picks the reached destination-side station with the lowest cost. nodeIndex may
				// append a station the search never touched, which stays unreached.
				for (String toStation : this.toStations) {
					int toIndex = this.nodeIndex(toStation);

					if (this.nodes.get(toIndex).reached && bestCost > this.nodes.get(toIndex).cost) {
						bestCost = this.nodes.get(toIndex).cost;
						selected = toIndex;
					}
				}

				if (bestCost == Integer.MAX_VALUE)
					continue;

				// Stops all rounds when a route is more than 660 s or 1.7 times slower than the
				// best so far. With minCost 1200, a cost of 1900 stops (diff 700), while 1800
				// continues (diff 600, ratio 1.5). On the first route minCost is still
				// Integer.MAX_VALUE, so neither test fires.
				if (bestCost - minCost > 660 || (float) bestCost / minCost > 1.7)
					break;

				if (minCost > bestCost)
					minCost = bestCost;

				if (selected < 0)
					continue;

				ArrayList<String> vector = new ArrayList<String>();
				int totalTime = this.nodes.get(selected).cost;
				boolean first = true;
				int stepCount = 0;

				// walk back from the destination, planning alternatives without each transfer
				while (true) {
					// Each transfer station on the path yields a plan: the current exclusions plus
					// that station, so a later round must avoid this transfer. stepCount counts
					// these transfers.
					if (this.nodes.get(selected).viaCross > 0) {
						Set<String> plan = new HashSet<String>(this.skipped);
						plan.add(this.nodes.get(selected).stationId);

						boolean hasPlan = false;

						// A plan is not added when an existing plan already contains all of its
						// stations.
						for (Set existing : this.plans) {
							if (existing.containsAll(plan)) {
								hasPlan = true;
								break;
							}
						}

						if (!hasPlan)
							this.plans.add(plan);

						if (first)
							first = false;

						stepCount++;
					}

					vector.add(this.nodes.get(selected).stationId);
					// A cost of 0 marks a seed, i.e. the route's origin. The vector runs from
					// destination to origin.
					if (this.nodes.get(selected).cost == 0)
						break;
					selected = this.nodes.get(selected).prev;
					if (selected < 0)
						break;
				}

				// A single-station result (origin and destination sets overlap) is not a route.
				if (vector.size() < 2)
					continue;

				Set<String> vectorSet = new HashSet<String>(vector);

				boolean duplicate = false;

				// The route is dropped when its station set contains all stations of an earlier
				// route.
				for (int k = 0; k < AppState.items.size(); k++) {
					if (vectorSet.containsAll(AppState.items.get(k).routeSet)) {
						duplicate = true;
						break;
					}
				}
				if (duplicate)
					continue;

				if (maxTransfer < 0)
					maxTransfer = stepCount;

				// A route without transfers yields a plan that skips its origin (the last entry of
				// the backward path), so a later round starts from another station of the origin set.
				if (stepCount == 0) {
					Set<String> originPlan = new HashSet<String>();
					originPlan.add(vector.get(vector.size() - 1));

					plans.add(originPlan);
				}

				// Routes with more transfers than the first accepted route are not stored; the
				// plans they produced are kept.
				if (stepCount > maxTransfer)
					continue;

				Route route = new Route();
				route.routeSet = (HashSet) vectorSet;

				route.from = this.stations.getJSONObject(this.fromStationId);
				route.to = this.stations.getJSONObject(this.toStationId);
				route.rawRoute = new ArrayList<String>();
				route.path = new ArrayList<String>();

				// rawRoute is the vector reversed, i.e. origin first.
				for (int k = vector.size() - 1; k >= 0; k--) {
					String stationId = vector.get(k);
					route.rawRoute.add(stationId);
				}

				int last = vector.size() - 1;
				boolean prevNoCross = false;
				String lastLine = null;

				// "-1" in the path marks a transfer
				while (last >= 0) {
					String current = vector.get(last);
					JSONObject actualStation = stations.getJSONObject(current);
					boolean newNoCross = actualStation.getInt("nocross") > 0;

					// Starting at the origin end (last index), a line change inserts a "-1"
					// marker, with special handling for noCross stations.
					if (lastLine != null && !actualStation.getString("line_id").equals(lastLine)) {
						if (last > 0) {
							String previous = vector.get(last - 1);
							boolean oldNoCross = stations.getJSONObject(previous).getInt("nocross") > 0;

							// "previous" is the next station in travel order. When it is noCross,
							// the current station is not, and the station before was noCross, the
							// code emits a marker and the current station, then skips that next
							// station while taking its line as the current one.
							if (oldNoCross && !newNoCross && prevNoCross) {
								route.path.add("-1");
								totalTime += transferTime * 60;
								lastLine = stations.getJSONObject(previous).getString("line_id");
								route.path.add(current);
								prevNoCross = false;
								last -= 2;
								continue;
							}
						}

						// Otherwise a marker is added only when both sides of the line change
						// share the same noCross flag.
						if (!newNoCross && !prevNoCross || newNoCross && prevNoCross)
							route.path.add("-1");
					}

					prevNoCross = actualStation.getInt("nocross") > 0;
					lastLine = actualStation.getString("line_id");
					route.path.add(current);
					last -= 1;
				}

				Log.d("rawRoute", route.rawRoute.toString());

				route.routeSteps = new ArrayList<JSONObject>();

				// A path with only one entry gives no usable steps, so the route is dropped.
				if (route.path.size() <= 1)
					continue;

				// Per-zone tallies, keyed by the station "z" value: station counts, kilometres,
				// and the first and last station ids seen in each zone. The fare rules read them.
				HashMap<Integer, Integer> zoneStations = new HashMap<Integer, Integer>();
				HashMap<Integer, Double> zoneDistance = new HashMap<Integer, Double>();
				Set<Integer> zones = new HashSet<Integer>();
				HashMap<Integer, String> firstStation = new HashMap<Integer, String>();
				HashMap<Integer, String> lastStation = new HashMap<Integer, String>();

				JSONObject station = stations.getJSONObject(route.path.get(0));

				// location is the position the next straight-line distance is measured from,
				// starting at the first path station.
				Location location = new Location("");
				location.setLatitude(station.getDouble("lat"));
				location.setLongitude(station.getDouble("lon"));

				// AppState.toStationId is used as a station id; its distance to the first path station
				// feeds the "kmi" unit.
				JSONObject destinationStation = stations.getJSONObject(AppState.toStationId);

				Location destinationLocation = new Location("");
				destinationLocation.setLatitude(destinationStation.getDouble("lat"));
				destinationLocation.setLongitude(destinationStation.getDouble("lon"));
				// distanceTo gives metres; dividing by 1000 gives kilometres.
				double directDistance = destinationLocation.distanceTo(location) / 1000.0F;

				// pos is incremented before use, so inside the loop route.path.get(pos) is the
				// entry after current.
				int pos = 0;
				boolean needHint = true;
				boolean onTransfer = false;
				String prevGroup = "0";
				double totalKm = 0.0;
				int firstZone = -1;
				int transferCount = 0;
				int lastZone = 0;
				int stationCount = 0;
				JSONObject prevStation = null;
				int prevZone = 0;

				for (String current : route.path) {
					pos++;

					// Station ids parse as non-negative numbers, so only the "-1" marker takes
					// this branch.
					if (Integer.parseInt(current) < 0) {
						transferCount++;

						// The line shown for a transfer is that of the station after the marker,
						// replaced by its "line_link" line when that is non-zero.
						JSONObject nextStation = stations.getJSONObject(route.path.get(pos));
						lineObj = lines.getJSONObject(nextStation.getString("line_id"));

						if (lineObj.getInt("line_link") != 0)
							lineObj = lines.getJSONObject(lineObj.getString("line_link"));

						String lineName = appState.getLocalizedName(lineObj, "line_name");
						context.getString(R.string.Transfer);
						lineObj.getString("line_color");

						// The transfer time comes from the "ct" map of the last station before the
						// marker, in minutes, and falls back to transferTime.
						int transfer = this.transferTime;
						if (station.has("ct")) {
							JSONObject transferTimes = station.getJSONObject("ct");

							if (transferTimes.has(nextStation.getString("station_id")))
								transfer = transferTimes.getInt(nextStation.getString("station_id"));
						}

						route.routeSteps.add(new JSONObject()
								.put("station_name", context.getString(R.string.Transfer))
								.put("station_name_en", "")
								.put("transfer_time", transfer + " " + context.getString(R.string.m))
								.put("line_name", lineName)
								.put("line_color", lineObj.getString("line_color")));

						// prevStation is cleared so the first station after the transfer adds no
						// segment from across the transfer.
						prevStation = null;
						needHint = true;
						onTransfer = true;
						continue;
					}

					station = stations.getJSONObject(current);
					String group = lines.getJSONObject(station.getString("line_id")).getString("line_group");

					// direction hint: line hint of the group, else the terminus in travel direction
					if (needHint) {
						String hint = "";

						// Scans ahead in the same line group up to the next marker; a different
						// line of that group supplies its line_hint as the hint, and the last such
						// line found wins.
						for (int k = pos; k < route.path.size(); k++) {
							String next = route.path.get(k);
							if (Integer.parseInt(next) < 0)
								break;

							JSONObject nextStation = stations.getJSONObject(next);
							JSONObject nextLine = lines.getJSONObject(nextStation.getString("line_id"));

							if (!nextLine.getString("line_group").equals(group))
								break;

							if (!nextStation.getString("line_id").equals(station.getString("line_id")))
								hint = nextLine.getString("line_hint");
						}

						if (hint.length() == 0) {
							// Without a line hint, the hint is the terminus in the travel
							// direction. The next path entry shows which way is forward, and the
							// line is followed to its end. Any exception, such as a current
							// station that is the last path entry, only leaves the hint empty.
							try {
								JSONObject terminus = stations.getJSONObject(route.path.get(pos));

								if (station.getString("line_id").equals(terminus.getString("line_id"))) {
									lineObj = lines.getJSONObject(terminus.getString("line_id"));

									boolean forward;
									boolean adjacent;

									if (station.getInt("next_station_id") == terminus.getInt("station_id")) {
										forward = true;
										adjacent = true;
									} else {
										adjacent = station.getInt("parent_station_id") == terminus.getInt("station_id");
										forward = false;
									}

									if (adjacent) {
										while (terminus.getInt(forward ? "next_station_id" : "parent_station_id") != 0)
											terminus = stations.getJSONObject(terminus.getString(forward ? "next_station_id" : "parent_station_id"));

										hint = appState.getLocalizedName(terminus, "station_name");

										// When the terminus crosses to a line of the same non-"0"
										// group, the end of that line in the same direction is
										// named instead.
										if (terminus.has("cross") && !group.equals("0")) {
											JSONArray crossArr = terminus.getJSONArray("cross");

											for (int k = 0; k < crossArr.length(); k++) {
												JSONObject crossStation = stations.getJSONObject(crossArr.getString(k));

												if (lines.getJSONObject(crossStation.getString("line_id")).getString("line_group").equals(group)) {
													while (crossStation.getInt(forward ? "next_station_id" : "parent_station_id") != 0)
														crossStation = stations.getJSONObject(crossStation.getString(forward ? "next_station_id" : "parent_station_id"));

													hint = appState.getLocalizedName(crossStation, "station_name");
												}
											}
										}
									}
								}
							}
							catch (Exception ex) { ex.printStackTrace(); }
						}

						if (hint.length() > 0)
							route.routeSteps.add(new JSONObject()
									.put("station_name", hint)
									.put("station_name_en", "")
									.put("line_color", lineObj.getString("line_color")));

						needHint = false;
					}

					// A loop station that has a name is replaced by its first cross station,
					// unless that station is already on the path.
					if (station.getInt("loop") > 0 && station.has("cross") && station.getString("station_name").length() > 0) {
						String crossId = station.getJSONArray("cross").getString(0);

						if (!route.path.contains(crossId))
							station = stations.getJSONObject(crossId);
					}

					if (station.getString("station_name").length() > 0) {
						lineObj = lines.getJSONObject(station.getString("line_id"));
						// line_color is written into the shared station JSON, and the step list
						// holds that same object.
						station.put("line_color", lineObj.getString("line_color"));

						// A station with the same name and colour as the previous one is not
						// listed again. The continue also skips distance accounting and leaves
						// prevStation unchanged.
						if (prevStation != null && prevStation.getString("station_name").equals(station.get("station_name"))
								&& prevStation.getString("line_color").equals(station.get("line_color"))) {
							prevGroup = group;
							continue;
						}

						stationCount++;
						route.routeSteps.add(station);
						lastZone = station.getInt("z");

						// The first station after a transfer undoes the count when it stays in the
						// same positive line group. When it stays in the same zone, one station is
						// taken back from that zone's count and from stationCount, so the
						// interchange counts once.
						if (onTransfer) {
							if (prevGroup.equals(group) && Integer.parseInt(prevGroup) > 0)
								transferCount--;

							if (prevZone == lastZone) {
								if (zoneStations.get(lastZone) > 0)
									zoneStations.put(lastZone, zoneStations.get(lastZone) - 1);

								stationCount--;
							}

							onTransfer = false;
						}

						if (firstZone < 0)
							firstZone = lastZone;

						zones.add(lastZone);

						if (!firstStation.containsKey(lastZone))
							firstStation.put(lastZone, station.getString("station_id"));

						lastStation.put(lastZone, station.getString("station_id"));

						if (!zoneStations.containsKey(lastZone)) {
							zoneStations.put(lastZone, 1);
							zoneDistance.put(lastZone, 0.0);
						} else
							zoneStations.put(lastZone, zoneStations.get(lastZone) + 1);

						prevZone = lastZone;
					} else if (pos == route.path.size()) {
						route.routeSteps.add(stations.getJSONObject(this.toStationId));
					}

					route.transfers = transferCount;

					double lat = station.getDouble("lat");
					double lon = station.getDouble("lon");
					double distance;
					Location stationLocation;

					// Coordinates of 0,0 give no straight-line distance, and the previous location
					// is kept.
					if (lat == 0.0 && lon == 0.0) {
						distance = 0.0;
						stationLocation = location;
					} else {
						stationLocation = new Location("");
						stationLocation.setLatitude(lat);
						stationLocation.setLongitude(lon);
						distance = stationLocation.distanceTo(location);
					}

					// prefer the track distance between neighbouring stations
					double segment;
					if (prevStation != null) {
						int parentId = station.getInt("parent_station_id");
						int nextId = station.getInt("next_station_id");
						int prevId = prevStation.getInt("station_id");

						// Track distances replace straight lines. If the previous station is this
						// one's parent, the parent's distance_m is used and charged to this
						// station's zone; if it is this one's next station, this station's
						// distance_m is used and charged to the previous station's zone.
						if (parentId == prevId) {
							segment = prevStation.getDouble("distance_m");
							prevZone = station.getInt("z");
						} else
							segment = 0.0;

						if (nextId == prevId) {
							segment = station.getDouble("distance_m");
							prevZone = prevStation.getInt("z");
						}
					} else
						segment = 0.0;

					// A non-zero segment always wins; a zero segment replaces the straight-line
					// value only when that value is not positive.
					if (segment != 0.0 || !(distance > 0.0))
						distance = segment;

					if (distance > 0.0) {
						if (!zoneDistance.containsKey(prevZone))
							zoneDistance.put(prevZone, 0.0);

						double km = distance / 1000.0;
						// For example, a distance of 1200 m adds 1.2 km to the zone and to
						// totalKm.
						zoneDistance.put(prevZone, zoneDistance.get(prevZone) + km);
						totalKm += km;
					}

					prevStation = station;
					location = stationLocation;
					prevGroup = group;
				}

				route.distanceKm = totalKm;
				route.rawRouteLabels = new HashSet<String>();

				// Labels cover the route's stations and all their cross stations.
				for (String current : route.rawRoute) {
					route.rawRouteLabels.add(current);
					JSONObject covered = stations.getJSONObject(current);

					if (covered.has("cross"))
						for (int k = 0; k < covered.getJSONArray("cross").length(); k++)
							route.rawRouteLabels.add(covered.getJSONArray("cross").getString(k));
				}

				// fare from the "rules" table
				String priceText;
				try {
					JSONArray rules = appState.asJsonArray(AppState.metroData.get("rules"));
					double basePrice = 0.0;

					// Rules are [zones, items, optional conditions]. First pass: a rule with one
					// zone and one "p" item sets basePrice to that item's price and removes the
					// zone from the route's zones, so it is not priced again.
					for (int r = 0; r < rules.length(); r++) {
						JSONArray ruleZones = rules.getJSONArray(r).getJSONArray(0);
						JSONArray ruleItems = appState.asJsonArray(rules.getJSONArray(r).get(1));

						if (ruleZones.length() == 1 && ruleItems.length() == 1) {
							int zoneId = Integer.parseInt(ruleZones.getString(0).replace("#", ""));

							if (zones.contains(zoneId) && ruleItems.getJSONObject(0).getString("t").equals("p")) {
								basePrice = ruleItems.getJSONObject(0).getDouble("1");
								zones.remove(zoneId);
							}
						}
					}

					// When more than one zone remains, zone 0 is dropped from the count.
					if (zones.size() > 1)
						zones.remove(0);

					// zonePrices and comboPrices hold the result of each rule whose zones the
					// route covers, keyed by zone or by the joined zone key. Later "p" items
					// without a value and "l" items read them back.
					ArrayList<Double> prices = new ArrayList<Double>();
					HashMap<Integer, Double> zonePrices = new HashMap<Integer, Double>();
					HashMap<String, Double> comboPrices = new HashMap<String, Double>();

					for (int r = 0; r < rules.length(); r++) {
						JSONArray rule = rules.getJSONArray(r);
						boolean byCount = false;

						// "#n" rules apply to routes crossing exactly n zones
						if (rule.getJSONArray(0).getString(0).indexOf("#") >= 0) {
							if (Integer.parseInt(rule.getJSONArray(0).getString(0).replace("#", "")) != zones.size())
								continue;

							byCount = true;
						}

						JSONArray ruleZones = rule.getJSONArray(0);
						JSONArray ruleItems = appState.asJsonArray(rule.get(1));
						Set<Integer> ruleZoneSet = new HashSet<Integer>();
						String key = "";

						// The key joins the raw zone strings, e.g. ["1","2"] gives "1|2|".
						for (int k = 0; k < ruleZones.length(); k++) {
							key = key + ruleZones.getString(k) + "|";
							ruleZoneSet.add(Integer.parseInt(ruleZones.getString(k).replace("#", "")));
						}

						ArrayList<Double> candidates = new ArrayList<Double>();
						int ruleStations = 0;
						double ruleKm = 0.0;

						for (int k = 0; k < ruleZones.length(); k++) {
							int zoneId = Integer.parseInt(ruleZones.getString(k).replace("#", ""));

							if (zoneDistance.containsKey(zoneId))
								ruleKm += zoneDistance.get(zoneId);

							if (zoneStations.containsKey(zoneId))
								ruleStations += zoneStations.get(zoneId);
						}

						double comboSum = 0.0;
						double extra = 0.0;

						for (int k = 0; k < ruleItems.length(); k++) {
							JSONObject item = ruleItems.getJSONObject(k);

							// "l" items add the price stored for another rule's key; prices are
							// summed, and the sum becomes a candidate when positive.
							if (item.getString("t").equals("l")) {
								if (comboPrices.containsKey(item.getString("0")))
									comboSum += comboPrices.get(item.getString("0"));
								continue;
							}

							if (item.has("0") && item.getString("0").length() != 0) {
								double threshold = item.has("0") ? item.getDouble("0") : 0.0;
								String compare = item.has("m") ? item.getString("m") : "";
								String unit = item.has("u") ? item.getString("u") : "";
								double value = 9.999999E06;
								double step = 1.0;

								// Transfer items add per-transfer cost. With "<", the count is
								// capped at threshold minus 1: a threshold of 3 with 4 transfers
								// charges 2 times the price.
								if (unit.equals("transfer")) {
									double transfers = transferCount;

									if (compare.equals("<") && transfers >= threshold)
										transfers = threshold - 1.0;

									extra = transfers * item.getDouble("1") + extra;
									continue;
								}

								if (unit.equals("st")) {
									value = ruleStations;
									if (byCount)
										value = stationCount;
								}

								// totalTime / 60 is integer division, so whole minutes.
								if (unit.equals("min"))
									value = totalTime / 60;

								if (unit.equals("km"))
									value = ruleKm;

								if (unit.equals("mi"))
									value = ruleKm * 0.621371192;

								// Average of route km and direct distance, in miles. Example: (4 +
								// 2) * 0.5 * 0.621 ≈ 1.86.
								if (unit.equals("kmi"))
									value = 0.621371192 * ((ruleKm + directDistance) * 0.5);

								if (compare.equals("<") && value < threshold)
									candidates.add(item.getDouble("1"));

								// A "p" km item with ">" charges each full step beyond the
								// threshold. With ruleKm 12, threshold 10, "d" 2 and price 0.5,
								// the extra is floor(1) × 0.5 = 0.5. A divider of 0 counts as 1.
								if (compare.equals(">") && value > threshold) {
									if (item.getString("t").equals("p") && unit.equals("km")) {
										double divider = item.getDouble("d");
										double over = ruleKm - item.getDouble("0");

										if (divider == 0.0)
											divider = 1.0;

										extra = Math.floor(over / divider) * item.getDouble("1") + extra;
									} else
										candidates.add(item.getDouble("1"));
								}

								// A "p" range item charges started steps of "d" (default 1) from
								// the threshold up to the smaller of ruleKm and "3". With
								// threshold 5, "3" 20, ruleKm 12 and "d" 2, the extra is ceil(7/2)
								// = 4 times the price.
								if (compare.equals("...")) {
									double upper = item.getDouble("3");

									if (value >= threshold && item.getString("t").equals("p")) {
										double divider = item.getDouble("d");

										if (!(ruleKm > upper))
											upper = ruleKm;

										double range = upper - threshold;

										if (divider != 0.0)
											step = divider;

										extra = Math.ceil(range / step) * item.getDouble("1") + extra;
									}
								}
								continue;
							}

							if (!item.get("t").equals("p")) {
								if (item.has("1") && item.getString("1").equals("free")) {
									// "free" becomes a large negative candidate, so it wins the
									// minimum and a negative total shows as "Free".
									candidates.add(-1E06);
									continue;
								}

								// "TABLE" looks up pricetable[first station][last station] for the
								// rule's first zone; it adds nothing when either id or the entry
								// is missing.
								if (item.has("1") && item.getString("1").equals("TABLE")) {
									int zoneId = Integer.parseInt(ruleZones.getString(0).replace("#", ""));
									String fromId = firstStation.get(zoneId);
									String toId = lastStation.get(zoneId);

									if (fromId != null && toId != null
											&& (AppState.metroData.getJSONObject("pricetable").has(fromId)
											&& AppState.metroData.getJSONObject("pricetable").getJSONObject(fromId).has(toId)))
										candidates.add(AppState.metroData.getJSONObject("pricetable").getJSONObject(fromId).getDouble(toId));
									continue;
								}

								candidates.add(item.getDouble("1"));
								continue;
							}

							// A "p" item with a value is a surcharge added to extra, not a
							// candidate.
							if (item.has("1") && item.getString("1").length() > 0) {
								extra += item.getDouble("1");
								continue;
							}

							// A "p" item without a value prices the rule as the sum of the zone
							// prices already stored.
							double sum = 0.0;
							for (int n = 0; n < ruleZones.length(); n++) {
								int zoneId = Integer.parseInt(ruleZones.getString(n).replace("#", ""));

								if (zonePrices.get(zoneId) != null)
									sum += zonePrices.get(zoneId);
							}
							candidates.add(sum);
						}

						if (comboSum > 0.0)
							candidates.add(comboSum);

						// The rule's price is its cheapest candidate, or 0 when it has none.
						double rulePrice = candidates.size() > 0 ? Collections.min(candidates) : 0.0;

						// Rule conditions keyed by zone id: "start" requires the route to begin in
						// that zone, "stop" requires it to end there. Otherwise the rule's price
						// and extra are zeroed.
						if (!byCount && zones.containsAll(ruleZoneSet)) {
							if (rule.length() >= 3) {
								for (int n = 0; n < rule.getJSONObject(2).names().length(); n++) {
									String name = rule.getJSONObject(2).names().getString(n);
									int zoneId = Integer.parseInt(name);
									JSONObject condition = rule.getJSONObject(2).getJSONObject(name);

									if (condition.has("1"))
										condition.getDouble("1");

									if (condition.has("m"))
										condition.getString("m");

									if (condition.has("u"))
										condition.getString("u");

									if (condition.getString("1").equals("start") && zoneId != firstZone) {
										rulePrice = 0.0;
										extra = 0.0;
									}

									if (condition.getString("1").equals("stop") && zoneId != lastZone) {
										rulePrice = 0.0;
										extra = 0.0;
									}
								}
							}

							if (rulePrice != 0.0) {
								if (ruleZones.length() == 1)
									zonePrices.put(ruleZones.getInt(0), rulePrice + extra);

								comboPrices.put(key, rulePrice + extra);
							}
						}

						// Only rules whose zone set equals the route's zones exactly, or "#n"
						// rules, add to the fare.
						if (!byCount && !zones.equals(ruleZoneSet))
							continue;

						if (rulePrice != 0.0)
							prices.add(rulePrice);

						basePrice += extra;
					}

					// The fare is the cheapest matching rule plus the summed extras; without a
					// currency, or at a total of 0, the text stays empty.
					double total = (prices.size() > 0 ? Collections.min(prices) : 0.0) + basePrice;
					JSONObject metroInfo = AppState.metroData.getJSONObject("metro").getJSONArray("metro").getJSONObject(0);

					priceText = metroInfo.has("currency") && total > 0.0
							? String.format("%.2f %s", total, metroInfo.getString("currency")) : "";

					if (metroInfo.has("currency") && total < 0.0)
						priceText = "Free";
				}
				catch (Exception ex) {
					priceText = "";
					ex.printStackTrace();
				}

				route.price = priceText;
				route.routeTime = totalTime;

				// For 3725 s, hours = 1 and minutes = (3725 − 3600) / 60 = 2, giving "01:02".
				int hours = totalTime / 3600;
				int minutes = (totalTime - hours * 60 * 60) / 60;
				route.time = String.format("%02d:%02d", hours, minutes);

				route.diagramCount = new ArrayList<Integer>();
				route.diagramColor = new ArrayList<String>();

				int segmentLength = 0;
				int stepTotal = 0;
				String segmentLine = "";

				// split the steps into segments of one line color
				for (int k = 0; k < route.routeSteps.size(); k++) {
					JSONObject step = route.routeSteps.get(k);

					// Transfer and hint steps carry no line_id, so they are left out of the
					// diagram.
					if (!step.has("line_id"))
						continue;

					String stepLine = step.getString("line_id");

					if (!stepLine.equals(segmentLine)) {
						if (segmentLine.length() > 0) {
							String color = lines.getJSONObject(segmentLine).getString("line_color");

							// A new segment starts only when the colour changes, so adjacent lines
							// of the same colour form one segment.
							if (!color.equals(lines.getJSONObject(stepLine).getString("line_color"))) {
								route.diagramCount.add(segmentLength);
								route.diagramColor.add(color);
								segmentLength = 0;
							}
						}

						segmentLine = stepLine;
					}

					segmentLength++;
					stepTotal++;
				}

				if (segmentLength > 0 && segmentLine.length() > 0) {
					route.diagramCount.add(segmentLength);
					route.diagramColor.add(lines.getJSONObject(segmentLine).getString("line_color"));
				}

				route.diagramTotal = stepTotal;
				AppState.items.add(route);

				int selectedIndex = AppState.selectedIndex;
				// selectedIndex moves from -1 to 0 when the first route is stored, and later
				// routes leave it unchanged.
				if (selectedIndex < 0) {
					selectedIndex++;
					AppState.selectedIndex = selectedIndex;
				}

				Log.d("route", "Route: " + route.rawRoute.toString());

				// The search stops once four routes are stored.
				if (AppState.items.size() >= 4)
					break;
			}

			Collections.sort(AppState.items, new RouteComparator());
		}
		catch (Exception ex) { ex.printStackTrace(); }

		Log.d("route", "Route end");
	}

	/**
	 * One graph node per station in a round. cost is in seconds from the nearest seed, prev is the
	 * index of the node it was reached from (-1 for none), and edgeCount tracks edges.size().
	 */
	public final class RouteNode {
		public String stationId, lineId;
		public boolean noCross, expanded, reached;
		public int edgeCount, viaCross, cost, prev;
		public ArrayList<Edge> edges = new ArrayList<Edge>();

		@Override
		public final String toString() {
			StringBuilder sb = new StringBuilder("#");
			sb.append(this.stationId);
			sb.append(", done: ");
			sb.append(this.reached);
			return sb.toString();
		}
	}

	/**
	 * weight is in seconds; transfer is 1 for a counted transfer and 0 otherwise.
	 */
	public final class Edge {
		public int target, weight, transfer;
	}
}
