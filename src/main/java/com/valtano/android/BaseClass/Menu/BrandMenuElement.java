/*
 * Builds a brand node from a parsed map. Below it, it builds a list of range nodes from the
 * "sousgamme" list or, when that is absent, from a flat "devices" list.
 */
package com.valtano.android.BaseClass.Menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandMenuElement extends BaseMenuElement
{
    public BrandMenuElement(final HashMap<String,Object> dict)
    {
        super(dict);

        this.elementDescription = (!dict.containsKey(kMENU_ELEMENT_DESCRIPTION) || dict.get(kMENU_ELEMENT_DESCRIPTION) == null) ? "" : (String) dict.get(kMENU_ELEMENT_DESCRIPTION);
        this.url = (!dict.containsKey(kMENU_ELEMENT_URL) || dict.get(kMENU_ELEMENT_URL) == null) ? "" : (String) dict.get(kMENU_ELEMENT_URL);
        this.reparation = (!dict.containsKey(kMENU_ELEMENT_REPARATION) || dict.get(kMENU_ELEMENT_REPARATION) == null) ? "" : (String) dict.get(kMENU_ELEMENT_REPARATION);

        this.gammes = new ArrayList<>();
        // "sousgamme" wins when it is present and non-null. Each entry must be a map and becomes
        // one GammeMenuElement. With neither key, gammes stays an empty list and is never null.
        if ((dict.containsKey(kMENU_ELEMENT_GAMMES)) && (dict.get(kMENU_ELEMENT_GAMMES) != null))
        {
            for (final HashMap<String,Object> gamme : (List<HashMap<String,Object>>)dict.get(kMENU_ELEMENT_GAMMES))
            {
                this.gammes.add(new GammeMenuElement(gamme));
            }
        }
        else if ((dict.containsKey(GammeMenuElement.kMENU_ELEMENT_DEVICES)) && (dict.get(GammeMenuElement.kMENU_ELEMENT_DEVICES) != null))
        {
            // No sub-ranges: the brand's devices are grouped into a single range named after the brand.
            // Relies on super(dict) having already set libelle and presentation. Both may be ""
            // here but not null.
            this.gammes.add(new GammeMenuElement(this.libelle,this.presentation,(List<HashMap<String,Object>>)dict.get(GammeMenuElement.kMENU_ELEMENT_DEVICES)));
        }


    }

    public String elementDescription;
    public String url;

    public String reparation;

    public List<GammeMenuElement> gammes;

    /**
     * Key of the list of sub-range maps, each of which is parsed by GammeMenuElement.
     */
    public static final String kMENU_ELEMENT_GAMMES = "sousgamme";
    public static final String kMENU_ELEMENT_REPARATION = "reparation";

    /**
     * Only libelle appears in the returned text.
     */
    @Override
    public String toString()
    {
        return "BrandMenuElement label = " + libelle;
    }
}
