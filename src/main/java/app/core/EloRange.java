/*
 * Maps a rating to the band that contains it, using a class-wide list of bands that setRanges
 * loads from maps of name, desc, lowELO and highELO. Each lookup scans the list in order and uses
 * the first band whose bounds, both inclusive, hold the rating. The static methods synchronize on
 * the class, so a reload cannot interleave with a scan.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EloRange {

	private static List ranges;
	private String description;

	private int lowElo;

	private int highElo;

	private String name;

	public EloRange(String name, String desc, int low, int high) {
		this.name = name;
		this.description = desc;
		this.lowElo = low;
		this.highElo = high;
	}

	public static synchronized int adjustUpper(int elo) {
		if (ranges == null) {
			return elo;
		}
		Iterator iter = ranges.iterator();
		int res = elo;
		while (iter.hasNext()) {
			EloRange cur = (EloRange) iter.next();
			if (cur.lowElo <= elo && cur.highElo >= elo) {
				// E.g. with a band from 1200 to 1399, a rating of 1250 gives 1400; a rating in no
				// band comes back unchanged.
				return cur.highElo + 1;
			}
		}
		return res;
	}

	public static synchronized int lowerBoundFor(int elo) {
		if (ranges == null) {
			return elo;
		}
		Iterator iter = ranges.iterator();
		int res = elo;
		while (iter.hasNext()) {
			EloRange cur = (EloRange) iter.next();
			if (cur.lowElo <= elo && cur.highElo >= elo) {
				return cur.lowElo;
			}
		}
		return res;
	}

	public static synchronized String describeRating(int playerElo) {
		if (ranges == null) {
			return "?";
		}
		Iterator iter = ranges.iterator();
		while (iter.hasNext()) {
			EloRange cur = (EloRange) iter.next();
			if (cur.lowElo <= playerElo && cur.highElo >= playerElo) {
				return cur.description;
			}
		}
		// An unmatched rating gives "?" plus the number, e.g. "?1500", unlike the bare "?"
		// returned before any bands are loaded.
		return "?" + playerElo;
	}

	public static synchronized void setRanges(List newRanges) {
		ranges = new ArrayList();
		Iterator iter = newRanges.iterator();
		while (iter.hasNext()) {
			Map curRange = (Map) iter.next();
			EloRange rg = new EloRange(AppUtils.getString(curRange, "name"), AppUtils.getString(curRange, "desc"),
					AppUtils.getInt(curRange, "lowELO"), AppUtils.getInt(curRange, "highELO"));
			ranges.add(rg);
		}
	}

}
