/*
 * Creates one shared ViewGroupWalker and a RootViewWalker that delegates to it, so walks started
 * from the roots continue through the same group walker.
 */
package app.viewtree;

public class ViewTreeProvider {
    private final RootViewWalker rootWalker;
    private final ViewGroupWalker groupWalker;

    public ViewTreeProvider() {
        groupWalker = new ViewGroupWalker();
        rootWalker = new RootViewWalker(groupWalker);
    }

    public ViewWalker getRootWalker() {
        return rootWalker;
    }

    public ViewWalker getGroupWalker() {
        return groupWalker;
    }
}
