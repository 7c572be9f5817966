/*
 * Describes a view by its on-screen position and size, and visits a ViewGroup's direct children,
 * passing itself so each child's subtree is walked the same way. Children go in index order, or
 * grouped by ascending Z when the view is clipped.
 */
package view.tracking;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import layout.JsonUtils;

public class ViewGroupTraversal implements ViewTraversal {

    /**
     * Reused by every describe call, so one instance must not describe views on several threads at
     * once.
     */
    private final int[] location = new int[2];

    @Override
    public JSONObject describe(View view) {
        // Null yields zero bounds instead of a read from the view.
        if (view == null) {
            return JsonUtils.createBounds(0, 0, 0, 0);
        }

        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);

        return JsonUtils.createBounds(location[0], location[1], width, height);
    }

    @Override
    public void traverse(
            View view,
            JSONObject viewData,
            ViewTraversal.ViewVisitor visitor,
            boolean viewClipped,
            boolean zOrdering) {
        // Leaf views produce no visits.
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;

        if (viewClipped) {
            traverseByZ(viewGroup, viewData, visitor, zOrdering);
        } else {
            traverseChildren(viewGroup, viewData, visitor, zOrdering);
        }
    }

    private void traverseChildren(
            ViewGroup viewGroup, JSONObject viewData, ViewTraversal.ViewVisitor visitor, boolean zOrdering) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View child = viewGroup.getChildAt(index);
            visitor.visit(child, this, viewData, zOrdering);
        }
    }

    private void traverseByZ(
            ViewGroup viewGroup, JSONObject viewData, ViewTraversal.ViewVisitor visitor, boolean zOrdering) {
        // Float keys use Float.equals, so 0.0 and -0.0 form separate groups, with -0.0 sorted
        // first.
        HashMap<Float, ArrayList<View>> zMap = new HashMap<>();
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View child = viewGroup.getChildAt(index);
            ArrayList<View> viewChildrenAtZ = zMap.get(child.getZ());
            if (viewChildrenAtZ == null) {
                viewChildrenAtZ = new ArrayList<>();
                zMap.put(child.getZ(), viewChildrenAtZ);
            }
            viewChildrenAtZ.add(child);
        }
        ArrayList<Float> zKeys = new ArrayList<>(zMap.keySet());

        // Example: children A z=2, B z=0, C z=2 are visited B, A, C, since each group keeps child
        // index order.
        Collections.sort(zKeys);

        for (float zKey : zKeys) {
            ArrayList<View> viewsAtZIndex = zMap.get(zKey);
            for (View child : viewsAtZIndex) {
                visitor.visit(child, this, viewData, zOrdering);
            }
        }
    }
}
