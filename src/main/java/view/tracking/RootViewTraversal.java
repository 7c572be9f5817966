/*
 * Acts as the top level of a view walk: it collects the root views of visible session windows,
 * orders them by elevation, and hands each to the visitor with the delegate traversal for its
 * subtree. describe reports zero bounds carrying the current screen metrics for any view.
 */
package view.tracking;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

import layout.JsonUtils;
import layout.ScreenMetrics;
import layout.ViewUtils;

import registry.SessionRegistry;

import session.Session;

public class RootViewTraversal implements ViewTraversal {

    private final ViewTraversal delegate;

    public RootViewTraversal(ViewTraversal delegateTraversal) {
        delegate = delegateTraversal;
    }

    @Override
    public JSONObject describe(View view) {
        final JSONObject empty = JsonUtils.createBounds(0, 0, 0, 0);
        JsonUtils.putMetrics(empty, ScreenMetrics.current());
        return empty;
    }

    @Override
    public void traverse(
            View ignoredView,
            JSONObject parentData,
            ViewTraversal.ViewVisitor visitor,
            boolean ignored,
            boolean zOrdering) {
        // The view and clipping arguments are unused; every pass starts from the registry's
        // sessions.
        for (View rootView : getSortedRootViews()) {
            visitor.visit(rootView, delegate, parentData, zOrdering);
        }
    }

    ArrayList<View> getSortedRootViews() {
        ArrayList<View> rootViews = new ArrayList<>();

        SessionRegistry windowManager = SessionRegistry.getInstance();
        // Without a registry, callers get an empty list and traverse visits nothing.
        if (windowManager == null) {
            return rootViews;
        }

        Collection<Session> aliveWindows = windowManager.getSessions();
        int maxWindowCount = aliveWindows.size() * 2 + 3;
        // Identity keys dedupe roots shared by several sessions; capacity is sessions*2+3, so 4
        // sessions give 11.
        Map<View, View> seenRoots = new IdentityHashMap<>(maxWindowCount);

        for (Session aliveWindow : aliveWindows) {
            View windowView = aliveWindow.getView();
            if (windowView == null) {
                continue;
            }
            if (!ViewUtils.isVisible(windowView)) {
                continue;
            }

            View rootView = windowView.getRootView();
            if (rootView != null && !seenRoots.containsKey(rootView)) {
                seenRoots.put(rootView, rootView);

                float elevation = ViewUtils.getElevation(rootView);
                // Insert into rootViews in sorted order
                int insertAt = rootViews.size();
                // Walks back only past strictly higher elevations, so equal ones keep discovery
                // order; for [0, 4] a root at 2 lands at index 1.
                while (insertAt > 0 && ViewUtils.getElevation(rootViews.get(insertAt - 1)) > elevation) {
                    insertAt--;
                }
                rootViews.add(insertAt, rootView);
            }
        }

        return rootViews;
    }
}
