package net.evsarel.app.ui.base;

import android.support.v4.app.Fragment;

/**
 * <p>
 * 引导界面基类
 */

public abstract class BaseGuideFragment extends Fragment {
    /**
     * 资源文件生成类中，与根视图相对应的ID的值
     *
     * @return 根视图
     */
    public abstract int getRootViewId();

    /**
     * 获取需要取出图片的视图数组
     *
     * @return 需要引导的视图数组
     */
    public abstract int[] getChildViewIds();
}
