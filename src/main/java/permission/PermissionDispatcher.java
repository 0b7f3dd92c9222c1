package permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import listener.PermissionCallback;

import java.util.ArrayList;

/**
 * Asks the user for the given permissions from a headless fragment added to the activity, then hands
 * the granted ones to the callback and removes itself.
 */
public final class PermissionDispatcher extends Fragment {
    private static final int REQUEST_CODE = 1;

    private ArrayList<String> permissions;
    private PermissionCallback callback;

    /**
     * @param permissions the permissions to ask for
     * @param granted the caller's own flag; the request result is what the callback receives
     */
    public static PermissionDispatcher dispatch(ArrayList<String> permissions, boolean granted) {
        PermissionDispatcher dispatcher = new PermissionDispatcher();
        dispatcher.permissions = permissions;
        return dispatcher;
    }

    public void request(Context context, PermissionCallback callback) {
        this.callback = callback;
        setRetainInstance(true);
        ((Activity) context).getFragmentManager().beginTransaction().add(this, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
        ArrayList<String> granted = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(names[i]);
            }
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        callback.onResult(granted, granted.size() == permissions.size());
    }
}
