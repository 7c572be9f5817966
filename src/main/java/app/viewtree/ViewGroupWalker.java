/*
 * Measures views by their on-screen position and size, and walks a ViewGroup's direct children.
 * Each child goes to the visitor with this walker so the visitor can recurse. Children are visited
 * either in child index order or grouped by ascending Z. Views that are not ViewGroups have no
 * children visited.
 */
package app.viewtree;

import android.view.View;
import android.view.ViewGroup;

import app.util.JsonRects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ViewGroupWalker implements ViewWalker {
    /**
     * Reused buffer for getLocationOnScreen; each measure call overwrites it before copying the
     * values into a new rect.
     */
    private final int[] location;

    public ViewGroupWalker() {
        this.location = new int[2];
    }

    @Override
    public JSONObject measure(View view) {
        // A null view measures as an empty rect at the origin.
        if (view == null) {
            return JsonRects.createRect(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(this.location);
        return JsonRects.createRect(this.location[0], this.location[1], width, height);
    }

    @Override
    public void traverse(View view, JSONObject json, ViewVisitor visitor, boolean zOrdering, boolean natural) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // zOrdering selects the Z-sorted walk; otherwise children are visited in child index
            // order.
            if (zOrdering) {
                traverseByZ(viewGroup, json, visitor, natural);
            } else {
                traverseChildren(viewGroup, json, visitor, natural);
            }
        }
    }

    private void traverseChildren(ViewGroup viewGroup, JSONObject json, ViewVisitor visitor, boolean natural) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            visitor.visit(viewGroup.getChildAt(i), this, json, natural);
        }
    }

    /**
     * Buckets the children by Z, sorts the distinct Z values ascending and visits each bucket in
     * child index order. Children A at Z 1, B at 0 and C at 1 are visited B, A, C.
     */
    private void traverseByZ(ViewGroup viewGroup, JSONObject json, ViewVisitor visitor, boolean natural) {
        View view;
        HashMap zMap = new HashMap();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            view = viewGroup.getChildAt(i);
            ArrayList viewsWithZ = (ArrayList) zMap.get(Float.valueOf(view.getZ()));
            if (viewsWithZ == null) {
                viewsWithZ = new ArrayList();
                zMap.put(Float.valueOf(view.getZ()), viewsWithZ);
            }
            viewsWithZ.add(view);
        }
        ArrayList<Float> sortedZ = new ArrayList(zMap.keySet());
        Collections.sort(sortedZ);
        Iterator it = sortedZ.iterator();
        while (it.hasNext()) {
            Iterator viewIt = ((ArrayList) zMap.get((Float) it.next())).iterator();
            while (viewIt.hasNext()) {
                visitor.visit((View) viewIt.next(), this, json, natural);
            }
        }
    }
}
