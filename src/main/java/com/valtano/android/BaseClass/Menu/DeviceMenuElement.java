/*
 * Builds a device leaf node. super(dict) reads the shared fields, then url, identification and
 * specification are read by the same rule, with absent or null values becoming an empty string.
 */
package com.valtano.android.BaseClass.Menu;

import java.util.HashMap;

public class DeviceMenuElement extends BaseMenuElement
{
	public DeviceMenuElement(final HashMap<String,Object> dict)
	{
        super(dict);
		this.url = (!dict.containsKey(kMENU_ELEMENT_URL) || dict.get(kMENU_ELEMENT_URL) == null) ? "" : (String) dict.get(kMENU_ELEMENT_URL);

        this.identification = (!dict.containsKey(kMENU_ELEMENT_IDENTIFICATION) || dict.get(kMENU_ELEMENT_IDENTIFICATION) == null) ? "" : (String) dict.get(kMENU_ELEMENT_IDENTIFICATION);
        this.specification = (!dict.containsKey(kMENU_ELEMENT_SPECIFICATION) || dict.get(kMENU_ELEMENT_SPECIFICATION) == null) ? "" : (String) dict.get(kMENU_ELEMENT_SPECIFICATION);


	}
	
	public String	identification;
	public String	url;

	public String specification;
    
    /**
     * Key under which the constructor reads specification.
     */
    public static final String kMENU_ELEMENT_SPECIFICATION = "specification";
	
	@Override
	public String toString()
	{
		return "DeviceMenuElement label = " + libelle;
	}
}
