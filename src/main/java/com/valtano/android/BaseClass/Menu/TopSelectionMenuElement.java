/*
 * Builds a top-selection node. After super(dict) reads the shared fields, each entry of the "top"
 * list becomes a GuidePreview object.
 */
package com.valtano.android.BaseClass.Menu;

import com.valtano.android.BaseClass.Guide.GuidePreview;

import java.util.ArrayList;
import java.util.HashMap;

public class TopSelectionMenuElement extends BaseMenuElement
{
    public TopSelectionMenuElement(final HashMap<String,Object> dict)
    {
        super(dict);

        this.guidesPreviews = new ArrayList<>();

        // "top" must be present, non-null and an ArrayList of maps. Otherwise the cast or the loop
        // throws.
        for (final HashMap<String,Object> topData :(ArrayList<HashMap<String,Object>>)dict.get(kTOP_SELECTION_TOP_DATA))
        {
            this.guidesPreviews.add(new GuidePreview(topData));
        }
    }

    public ArrayList<GuidePreview>  guidesPreviews;

    private static final String kTOP_SELECTION_TOP_DATA = "top";
}
