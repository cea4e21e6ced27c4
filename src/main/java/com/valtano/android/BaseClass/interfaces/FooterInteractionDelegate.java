/*
 * Callback that receives the footer tab the user selected, as a
 * FooterFragment.FooterSelectedTabNumber.
 */
package com.valtano.android.BaseClass.interfaces;

import com.valtano.android.fragments.FooterFragment;

public interface FooterInteractionDelegate {

    void userDidSelectFooterTab(FooterFragment.FooterSelectedTabNumber tabNumberSelected);
}
