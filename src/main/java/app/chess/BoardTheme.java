/*
 * Stores the user's board theme in the default shared preferences under "boardColor" and caches a
 * dark and a light tile bitmap for "boardTile" themes. refreshBoardImages reads the preference
 * and, when the theme differs from the cached one, loads "BOARDS/<theme>Dark.png" and
 * "BOARDS/<theme>Light.png" from assets. getBoardImage then returns those cached bitmaps.
 * getBoardColorCycle walks the fixed ring of themes, starting from the stored one, so a picker can
 * show each theme once. Tile load failures are recorded in the shared errorMessage field rather
 * than thrown.
 */
package app.chess;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import app.core.AppUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BoardTheme {
    /**
     * Name of the theme whose bitmaps are cached. An empty value means no valid cache, so the next
     * refreshBoardImages reloads.
     */
    private static String loadedColor = "";

    private static Bitmap lightBitmap;
    private static Bitmap darkBitmap;

    /**
     * Cleared at the start of each refreshBoardImages; if it is non-empty afterwards, a tile image
     * failed to load.
     */
    public static String errorMessage = "";

    /**
     * Builds the asset path from loadedColor, so that field must be set before the call. For
     * example, "boardTile-blue" with darkTile true opens "BOARDS/boardTile-blueDark.png". On
     * IOException it records the message and returns null.
     */
    private static Bitmap loadBoardBitmap(Context context, boolean darkTile) {
        Bitmap result = null;
        try {
            String fname;
            if (darkTile) {
                fname = "BOARDS/" + loadedColor + "Dark.png";
            } else {
                fname = "BOARDS/" + loadedColor + "Light.png";
            }
            InputStream is = new BufferedInputStream(context.getAssets().open(fname));
            result = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException ex) {
            errorMessage = "Error loading board background image. " + ex.getMessage();
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Each check compares against the unchanged input, not the running result, so exactly one
     * mapping applies. The last theme and any unknown name both lead to "DEFAULT", which closes
     * the ring.
     */
    private static String nextBoardColor(String current) {
        String result = "";

        if (current.equals("DEFAULT")) result = "boardTile-blue";
        if (current.equals("boardTile-blue")) result = "boardTile-BW";
        if (current.equals("boardTile-BW")) result = "boardTile-green";
        if (current.equals("boardTile-green")) result = "boardTile-red";
        if (current.equals("boardTile-red")) result = "GRAY";
        if (current.equals("GRAY")) result = "BLUE";
        if (current.equals("BLUE")) result = "full_board/wood.png";
        if (current.equals("full_board/wood.png")) result = "full_board/greenice.png";
        if (current.equals("full_board/greenice.png")) result = "full_board/tiled1.png";

        if (current.equals("full_board/tiled1.png")) result = "full_board/grey.png";
        if (current.equals("full_board/grey.png")) result = "full_board/grey2.png";
        if (current.equals("full_board/grey2.png")) result = "full_board/grey3.png";

        if (current.equals("full_board/grey3.png")) result = "ORANGE";
        if (current.equals("ORANGE")) result = "GREEN";
        if (current.equals("GREEN")) result = "FermLBlue";

        // These are suffix checks: "FermLBlue" ends in "LBlue", giving "FermBlue"; "FermBlue" ends
        // in "mBlue", giving "FermBrown"; the "m" keeps "FermLBlue" from also matching here.
        if (current.startsWith("Ferm")) {
            if (current.endsWith("LBlue")) result = "FermBlue";
            if (current.endsWith("mBlue")) result = "FermBrown";
            if (current.endsWith("Brown")) result = "FermGray";
            if (current.endsWith("Gray")) result = "DEFAULT";
        }

        if (result.length() == 0) {
            result = "DEFAULT";
        }

        return result;
    }

    public static String getBoardColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("boardColor", "DEFAULT");
    }

    /**
     * Adds themes until one repeats, so the list holds each theme once. From "DEFAULT" it holds 19
     * entries; from an unknown stored name it holds that name plus the same 19, because the
     * unknown name leads to "DEFAULT".
     */
    public static List getBoardColorCycle(Context context) {
        String current = PreferenceManager.getDefaultSharedPreferences(context).getString("boardColor", "DEFAULT");
        List result = new ArrayList();
        while (!result.contains(current)) {
            result.add(current);
            current = nextBoardColor(current);
        }
        return result;
    }

    /**
     * Unlike loadBoardBitmap, a failure here shows a toast, leaves errorMessage untouched, and
     * returns null.
     */
    public static Bitmap loadBitmap(Context context, String filename) {
        Bitmap result = null;
        try {
            InputStream is = new BufferedInputStream(context.getAssets().open(filename));
            result = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException ex) {
            AppUtils.showToast(context, "Error loading board image: " + ex.getMessage());
        }
        return result;
    }

    /**
     * If either bitmap is missing, clearing loadedColor makes the next refresh retry. The return
     * value can still be null, for example for themes that never load tiles.
     */
    public static Bitmap getBoardImage(boolean darkTile) {
        if (darkBitmap == null || lightBitmap == null) {
            loadedColor = "";
        }
        return darkTile ? darkBitmap : lightBitmap;
    }

    public static boolean isFullBoard(String color) {
        return (color.startsWith("full_board"));
    }

    public static boolean isBoardTile(String color) {
        return (color.startsWith("boardTile"));
    }

    public static void refreshBoardImages(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String boardColor = settings.getString("boardColor", "DEFAULT");

        errorMessage = "";

        // Only tile themes load bitmaps. Full-board and plain-color themes leave the cache as it
        // is.
        if (isBoardTile(boardColor)) {
            if (!loadedColor.equals(boardColor)) {
                loadedColor = boardColor;
                darkBitmap = loadBoardBitmap(context, true);
                lightBitmap = loadBoardBitmap(context, false);

                // Resets loadedColor so a failed theme is retried on the next refresh instead of
                // being treated as cached.
                if (errorMessage.length() > 0) {

                    loadedColor = "";
                }
            }
        }
    }

    public static void setBoardColor(Context context, String color) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("boardColor", color);
        // Saves only the preference; the cached bitmaps change only when refreshBoardImages is
        // called afterwards.
        editor.apply();
    }

}
