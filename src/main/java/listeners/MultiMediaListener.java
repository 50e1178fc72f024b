package listeners;

/**
 * Told which item of the media menu's grid was tapped, by its id.
 */
public interface MultiMediaListener {

    void onMultiMediaItemSelected(int id);
}
