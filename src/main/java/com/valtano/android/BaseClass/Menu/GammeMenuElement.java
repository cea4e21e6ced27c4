/*
 * Builds a range node that holds devices. The devices come from its own parsed map or, through the
 * second constructor, from a brand's flat device list with a label and presentation supplied.
 */
package com.valtano.android.BaseClass.Menu;

import com.valtano.android.BaseClass.interfaces.DisplayableAsMenuElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GammeMenuElement extends BaseMenuElement implements DisplayableAsMenuElements
{
    public GammeMenuElement(final HashMap<String,Object> dict)
    {
        super(dict);

        this.devices = new ArrayList<>();
        // A missing or null "devices" entry leaves an empty list.
        if ((dict.containsKey(kMENU_ELEMENT_DEVICES)) && (dict.get(kMENU_ELEMENT_DEVICES) != null))
        {
            for (final HashMap<String,Object> device : (List<HashMap<String,Object>>)dict.get(kMENU_ELEMENT_DEVICES))
            {
                this.devices.add(new DeviceMenuElement(device));
            }
        }
    }

    /**
     * Calls no map constructor, so elementId, photo and tools stay null. The list must not be
     * null.
     */
    public GammeMenuElement(final String _libelle, final String _presentation, final List<HashMap<String, Object>> dict)
    {
        this.libelle = _libelle;
        this.presentation = _presentation;

        this.devices = new ArrayList<DeviceMenuElement>();
        for (final HashMap<String,Object> device : dict)
        {
            this.devices.add(new DeviceMenuElement(device));
        }
    }

    public List<DeviceMenuElement> devices;

    public static final String kMENU_ELEMENT_DEVICES = "devices";
}
