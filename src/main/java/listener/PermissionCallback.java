package listener;

import java.util.List;

/**
 * Receives the result of a permission request (app.util.PermissionRequester): the permissions that
 * are granted and whether all requested permissions are.
 */
public interface PermissionCallback {
    void onResult(List<String> granted, boolean allGranted);
}
