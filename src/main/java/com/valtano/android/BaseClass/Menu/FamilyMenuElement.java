/*
 * Builds the top node of the menu tree. After the shared fields it reads a description and an
 * identification. It then turns each map in the "brands" list into a BrandMenuElement, which in
 * turn builds its ranges and devices.
 */
package com.valtano.android.BaseClass.Menu;

import com.valtano.android.BaseClass.interfaces.DisplayableAsMenuElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyMenuElement extends BaseMenuElement implements DisplayableAsMenuElements
{
    public FamilyMenuElement(final HashMap<String,Object> dict)
    {
        super(dict);

        this.elementDescription = (!dict.containsKey(kMENU_ELEMENT_DESCRIPTION) || dict.get(kMENU_ELEMENT_DESCRIPTION) == null) ? "" : (String) dict.get(kMENU_ELEMENT_DESCRIPTION);
        this.identification = (!dict.containsKey(kMENU_ELEMENT_IDENTIFICATION) || dict.get(kMENU_ELEMENT_IDENTIFICATION) == null) ? "" : (String) dict.get(kMENU_ELEMENT_IDENTIFICATION);

        this.brands = new ArrayList<>();
        // Unlike the other lists, "brands" is not checked. A missing or null value makes this loop
        // throw NullPointerException, so the key must be present.
        for (final HashMap<String,Object> brand : (List<HashMap<String,Object>>)dict.get(kMENU_ELEMENT_BRANDS))
        {
            this.brands.add(new BrandMenuElement(brand));
        }
    }

    /**
     * The constructor leaves filteredBrands null.
     */
    public List<BrandMenuElement>  brands,filteredBrands;
    public String                  elementDescription;
    public String                  identification;

    public static final String kMENU_ELEMENT_BRANDS = "brands";

    @Override
    public String toString()
    {
        return "FamilyMenuElement label = " + libelle;
    }

}
