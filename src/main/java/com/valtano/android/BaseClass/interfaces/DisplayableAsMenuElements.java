/*
 * Supplies the title text a menu element shows. BaseMenuElement returns its libelle.
 */
package com.valtano.android.BaseClass.interfaces;

public interface DisplayableAsMenuElements
{
    String  getMenuElementTitle();
}
