/*
 * Result callback for GetTopSelectionMenuTask. onSuccess receives the non-null list of
 * top-selection nodes; otherwise onError is called.
 */
package com.valtano.android.BaseClass.interfaces;

import com.valtano.android.BaseClass.Menu.TopSelectionMenuElement;

import java.util.List;

public interface GetTopMenuTaskCallBackResultDelegate {


    public void onSuccess(List<TopSelectionMenuElement> menuElements);
    public void onError();
}
