package app.chess;

/**
 * <p/>
 * The <em>PlayerColor</em> enumeration represents the 
 * side to play: white or black 
 */
public enum PlayerColor {
	/** the side playing black */
	BLACK,
	/** the side playing white */
	WHITE;

}
