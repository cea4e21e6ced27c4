/*
 * Callback that tells a listener which menu element was clicked and which
 * MenuFragment.MenuTypeDisplayed value applied.
 */
package com.valtano.android.BaseClass.interfaces;

import com.valtano.android.BaseClass.Menu.BaseMenuElement;
import com.valtano.android.fragments.MenuFragment;

public interface MenuElementInteractionDelegate
{
    void userDidClickOnMenuElement(final BaseMenuElement element, MenuFragment.MenuTypeDisplayed menuType);
}
