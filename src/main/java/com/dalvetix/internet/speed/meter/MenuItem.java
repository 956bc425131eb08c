/*
 * Immutable value holder for one drawer row: a display name, a selected flag and two icon ids, one
 * for the normal state and one for the selected state. All four are fixed at construction and have
 * no setters.
 */
package com.dalvetix.internet.speed.meter;

/**
 * One entry of the drawer menu.
 */
public class MenuItem {

    private boolean selected;
    private String name;
    private int icon;
    private int selectedIcon;

    public MenuItem(boolean selected, String name, int icon, int selectedIcon) {
        this.selected = selected;
        this.name = name;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }
}
