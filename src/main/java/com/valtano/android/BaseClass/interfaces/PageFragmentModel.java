package com.valtano.android.BaseClass.interfaces;

/**
 * Three setup steps a page fragment implements: fetching its views, customizing them and setting
 * listeners.
 */
public interface PageFragmentModel
{
    void    fetchViews();
    void    customizeViews();
    void    setListeners();
}
