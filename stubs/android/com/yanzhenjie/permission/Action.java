// Stand-in for AndPermission's Action: told the permissions granted, or the ones denied.
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {

    void onAction(List<String> permissions);
}
