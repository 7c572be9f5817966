/*
 * Used by the game, friend and ignored-list adapters, which branch on isPlain and on the payload's
 * runtime type.
 */
package app.adapters;

import app.game.ServerEntity;

/**
 * List entry that holds either a section header label or a server object.
 */
public class ListItem {
    private ServerEntity payload;
    private String label;
    /**
     * True only after the label constructor; entity items leave label null and header items leave
     * payload null.
     */
    private boolean plain;


    public ListItem(ServerEntity entity) {
        payload = entity;
    }

    public ListItem(String text) {
        label = text;
        plain = true;
    }

    public ServerEntity getPayload() {
        return payload;
    }

    public String getLabel() {
        return label;
    }

    public boolean isPlain() {
        return plain;
    }

    @Override
    public String toString() {
        // Header items print their label, and entity items defer to the payload's toString.
        if(plain) {
            return label;
        }
        else {
            return payload.toString();
        }
    }
}
