package theme;

/**
 * The theme picker, as its theme and FAB colour lists call it back on a tap.
 */
public interface ThemePreviewInterface {

    void themeSelected(String theme);

    void fabColorSelected(String fabColorPref);
}
