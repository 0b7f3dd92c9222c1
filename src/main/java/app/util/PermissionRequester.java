package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import listener.PermissionCallback;
import permission.PermissionDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PermissionRequester {
    public static final String[] EMPTY_LIST = { };
    public static final String[] EMPTY_NAMES = { };

    private List permissions;
    private final Context context;
    private String logTag;
    private boolean granted;

    private PermissionRequester(Context activity)
    {
        this.logTag =  "PermissionsUtils";
        this.permissions = new ArrayList();
        this.context = activity;
    }

    private void checkManifest(Context activity, List checkPermissions)
    {
        List permList = getRequestedPermissions(activity);
        if (permList == null || permList.size() == 0) {
            Logger.error(this.logTag, "fun#checkPermissions 权限没有在清单文件注册");
            return;
        }
        Iterator iterator = checkPermissions.iterator();
        while (iterator.hasNext()) {
            String perm = (String) iterator.next();
            if (!permList.contains(perm))
                Logger.error(this.logTag, "fun#checkPermissions 权限没有在清单文件注册");
        }
        return;
    }


    /**
     * Get a list of denied permissions from the given target list
     * @param activity
     * @param target list of permissions that will be checked in denied permissions
     * @return denied permissions
     */
    private ArrayList findDenied(Context activity, List target)
    {
        if(!isSupported()) return null;
        ArrayList denied = null;

        Iterator iterator = target.iterator();
        while(iterator.hasNext()) {
            String permission = (String)iterator.next();
            int result = 0;
            if(activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M)
                result = PermissionChecker.checkSelfPermission(activity, permission);
            else
                result = activity.checkSelfPermission(permission);

            if(result == PermissionChecker.PERMISSION_DENIED_APP_OP ||
                    result == PackageManager.PERMISSION_DENIED){
                if(denied == null) denied = new ArrayList();
                denied.add(permission);
            }
        }

        return denied;
    }

    /**
     * Get the list of permissions that are declared from AndroidManifest.xml
     * @param activity
     * @return declared permissions
     */
    private List getRequestedPermissions(Context activity){
        PackageManager pm = activity.getPackageManager();
        try{
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            return Arrays.asList(packageInfo.requestedPermissions);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Check if denied permissions should be looked up
     * @return always true
     */
    static boolean isSupported()
    {
        return true;
    }

    /**
     * Create permission request for the given activity
     * @param activity
     * @return new {@link PermissionRequester} instance
     */
    public static PermissionRequester create(Context activity)
    {
        return new PermissionRequester(activity);
    }

    /**
     * Add extra permissions to the request list
     * @param permissions list of permissions
     * @return The {@link PermissionRequester} object
     */
    public PermissionRequester addPermissions (ArrayList permissions) {
        this.permissions.addAll(permissions);
        return this;
    }


    /**
     *
     *  After complete the methods of {@link PermissionRequester}, call this method to request
     *  the permissions that given by {@link PermissionRequester#addPermissions(ArrayList)}.
     *
     * @param callback receives the result of the request
     */
    public void request (PermissionCallback callback)
    {
        Context activity = this.context;

        if (this.permissions == null || this.permissions.size() == 0) {
            this.permissions = this.getRequestedPermissions(this.context);
        }

        if (this.permissions == null || this.permissions.size() == 0) {
            Logger.error(this.logTag, "fun#request 请求的权限不能为空");
        }

        if (activity == null) {
            Logger.error(this.logTag, "fun#request activity为空");
            return;
        }

        if (callback == null) {
            Logger.error(this.logTag, "fun#request 必须执行许可请求回调接口");
        }


        //In case if all permissions have already been granted
        ArrayList denied = this.findDenied(this.context, this.permissions);
        if(denied == null || denied.size() == 0){
            callback.onResult(this.permissions, true);   //No permissions to request
            return;
        }

        this.checkManifest(activity, this.permissions);

        PermissionDispatcher.dispatch(new ArrayList(this.permissions), granted)
                .request(this.context, callback);

    }
}
