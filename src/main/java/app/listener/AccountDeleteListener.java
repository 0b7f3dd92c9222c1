package app.listener;

/**
 * Told by AccountDropdown when the delete icon of a saved-account row is tapped.
 */
public interface AccountDeleteListener {
    void onDelete(int position);
}
