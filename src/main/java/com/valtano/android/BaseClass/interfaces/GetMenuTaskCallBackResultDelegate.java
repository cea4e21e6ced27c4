/*
 * Result callback for GetMenuTask. onSuccess receives the non-null list of family nodes; otherwise
 * onError is called.
 */
package com.valtano.android.BaseClass.interfaces;

import com.valtano.android.BaseClass.Menu.FamilyMenuElement;

import java.util.List;

public interface GetMenuTaskCallBackResultDelegate
{
    public void onSuccess(List<FamilyMenuElement> menuElements);
    public void onError();
}
