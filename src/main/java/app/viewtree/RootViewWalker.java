/*
 * Supplies the top level of a view-tree walk: instead of a single view, it gathers the root views
 * of every visible tracked view. It hands each root to the visitor together with the delegate
 * walker, which then walks that root's children. Roots are deduplicated by identity and visited
 * from lowest to highest Z.
 */
package app.viewtree;

import android.view.View;

import app.util.JsonRects;
import app.util.ViewUtil;
import app.util.ViewportInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.tracking.TrackedView;
import app.registry.ViewRegistry;

public class RootViewWalker implements ViewWalker {
    private final ViewWalker delegate;

    public RootViewWalker(ViewWalker viewWalker) {
        this.delegate = viewWalker;
    }

    /**
     * The argument is ignored; the result is a zero-sized rect with the current viewport details
     * applied.
     */
    @Override
    public JSONObject measure(View view) {
        JSONObject rect = JsonRects.createRect(0, 0, 0, 0);
        JsonRects.applyViewport(rect, ViewportInfo.current());
        return rect;
    }

    /**
     * The view and zOrdering arguments are ignored; roots are visited in the Z order
     * collectRootViews builds.
     */
    @Override
    public void traverse(View view, JSONObject json, ViewVisitor visitor, boolean zOrdering, boolean natural) {
        Iterator it = collectRootViews().iterator();
        while (it.hasNext()) {
            visitor.visit((View) it.next(), this.delegate, json, natural);
        }
    }

    ArrayList collectRootViews() {
        ArrayList rootViews = new ArrayList();
        ViewRegistry registry = ViewRegistry.getInstance();
        // With no registry, nothing is visited.
        if (registry == null) {
            return rootViews;
        }
        Collection<TrackedView> tracked = registry.getTrackedViews();
        // An identity map keeps two distinct root views apart even if they compare equal; its
        // capacity is sized from the tracked count.
        IdentityHashMap identityHashMap = new IdentityHashMap((tracked.size() * 2) + 3);
        for (TrackedView trackedView : tracked) {
            View view = trackedView.getView();
            if (view != null && ViewUtil.isVisible(view)) {
                View rootView = view.getRootView();
                if (!(rootView == null || identityHashMap.containsKey(rootView))) {
                    identityHashMap.put(rootView, rootView);
                    float rootZ = ViewUtil.getZ(rootView);
                    // Insertion sort: it walks back past roots with a strictly higher Z, so a root
                    // with an equal Z stays after the one found earlier. With Zs [0, 2] and a new
                    // root at 1, index stops at 1, giving [0, 1, 2].
                    int index = rootViews.size();
                    while (index > 0 && ViewUtil.getZ((View) rootViews.get(index - 1)) > rootZ) {
                        index--;
                    }
                    rootViews.add(index, rootView);
                }
            }
        }
        return rootViews;
    }
}
