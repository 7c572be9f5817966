/*
 * Sorts pieces by descending priority, so higher-priority pieces come first.
 */
package app.chess;

import java.util.Comparator;

public class PriorityComparator implements Comparator {
	public int compareByPriority(Piece p1, Piece p2) {
		return p2.priority - p1.priority;
	}

	public int compare(Object first, Object second) {
		return compareByPriority((Piece)first, (Piece)second);
	}

}
