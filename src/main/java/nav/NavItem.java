/*
 * An immutable value with no setters. An icon of 0 means none, and screen is the Class passed to
 * BaseActivity.startScreen when the row is tapped.
 */
package nav;

/**
 * One row of the navigation drawer: its label, its icon and the screen a tap opens.
 */
public class NavItem {

    private String label;
    private int icon;
    private Class screen;

    public NavItem(String label, int icon, Class screen) {
        this.label = label;
        this.icon = icon;
        this.screen = screen;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public Class getScreen() {
        return screen;
    }
}
