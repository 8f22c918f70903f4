/*
 * Two setup hooks for fragments: initView receives a view, initData takes nothing.
 */
package net.evsarel.app.interfaces;

import android.view.View;

public interface BaseFragmentInterface {

    public void initView(View view) ;

    public void initData() ;
}
