// Stand-in for AndPermission: a request checks each permission with checkSelfPermission. All
// granted -> onGranted; otherwise the rationale when the activity would show one for a denied
// permission, else onDenied. No system prompt is shown: the rationale's execute() checks again.
// Callbacks run inside start().
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    private final Context context;
    private final Fragment fragment;
    private List<String> permissions = new ArrayList<String>();
    private Rationale rationale;
    private Action granted;
    private Action denied;

    private AndPermission(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public static AndPermission with(Fragment fragment) {
        return new AndPermission(null, fragment);
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context, null);
    }

    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : permissions) {
            if (!isGranted(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    public AndPermission rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public AndPermission onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    public AndPermission onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        final Context current = fragment != null ? fragment.getActivity() : context;
        List<String> deniedList = deniedPermissions(current);
        if (deniedList.isEmpty()) {
            reportGranted();
        } else if (rationale != null && wouldShowRationale(current, deniedList)) {
            rationale.showRationale(current, deniedList, new RequestExecutor() {
                @Override
                public void execute() {
                    List<String> stillDenied = deniedPermissions(current);
                    if (stillDenied.isEmpty()) {
                        reportGranted();
                    } else {
                        reportDenied(stillDenied);
                    }
                }

                @Override
                public void cancel() {
                    reportDenied(deniedPermissions(current));
                }
            });
        } else {
            reportDenied(deniedList);
        }
    }

    private List<String> deniedPermissions(Context current) {
        List<String> deniedList = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(current, permission)) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean wouldShowRationale(Context context, List<String> permissions) {
        if (!(context instanceof Activity)) {
            return false;
        }
        for (String permission : permissions) {
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private void reportGranted() {
        if (granted != null) {
            granted.onAction(new ArrayList<String>(permissions));
        }
    }

    private void reportDenied(List<String> deniedList) {
        if (denied != null) {
            denied.onAction(deniedList);
        }
    }
}
