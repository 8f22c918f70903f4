/*
 * The same two setup hooks, but initView here takes no view argument.
 */
package net.evsarel.app.interfaces;

public interface BaseViewInterface {

    public void initView() ;

    public void initData() ;
}
