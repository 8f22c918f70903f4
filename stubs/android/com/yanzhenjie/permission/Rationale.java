// Stand-in for AndPermission's Rationale: explains to the user why denied permissions are needed.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {

    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
