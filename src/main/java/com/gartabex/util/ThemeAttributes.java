package com.gartabex.util;

/**
 * The home tabs' look under the selected theme: the tab bar colour, the tint of unselected tab
 * icons, and the icons of the top-up, communications and contacts tabs (resource ids).
 */
public final class ThemeAttributes {

    public final int backgroundColor;
    public final int tabTintColor;
    public final int topUpTabIcon;
    public final int communicationsTabIcon;
    public final int contactsTabIcon;

    public ThemeAttributes(int backgroundColor, int tabTintColor, int topUpTabIcon, int communicationsTabIcon, int contactsTabIcon) {
        this.backgroundColor = backgroundColor;
        this.tabTintColor = tabTintColor;
        this.topUpTabIcon = topUpTabIcon;
        this.communicationsTabIcon = communicationsTabIcon;
        this.contactsTabIcon = contactsTabIcon;
    }
}
