// Stand-in for AndPermission's RequestExecutor: lets a rationale go on with a request or end it.
package com.yanzhenjie.permission;

public interface RequestExecutor {

    void execute();

    void cancel();
}
