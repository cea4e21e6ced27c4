/*
 * Callback with a single no-argument method, onClickBack.
 */
package com.valtano.android.BaseClass.interfaces;

public interface OnClickBackListener
{
    public void onClickBack();
}
