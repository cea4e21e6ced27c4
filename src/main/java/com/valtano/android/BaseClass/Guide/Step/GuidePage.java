/*
 * Base of the cover and step pages. It parses the page number, the HTML text and the numbered
 * image URLs from a dictionary. It also supplies the CSS that both page kinds put in their HTML
 * head. Subclasses build their own view in getView.
 */
package com.valtano.android.BaseClass.Guide.Step;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class GuidePage implements Serializable {
    public static final String TAG = "GuidePage";
    public int pageNum;
    public String pageTextHtml;
    public List<HashMap<String, String>> pageImagesUrl;
    public static final String kGUIDE_IMAGE_PREFIX = "image-";
    public static final String kGUIDE_IMAGE_SIZE_SUFFIX = "-standard";
    public static final String kGUIDE_HDIMAGE_SIZE_SUFFIX = "-extra";
    public static final String kGUIDE_STEP_NUM = "num";
    public static final String kGUIDE_STEP_TEXT = "text";


    /**
     * num must be an Integer when present; when it is absent, pageNum stays 0.
     */
    public GuidePage(HashMap<String, Object> dict){
        if(dict.get(kGUIDE_STEP_NUM)!=null) {
            this.pageNum = (Integer) dict.get(kGUIDE_STEP_NUM);
        }
        pageTextHtml = (String)dict.get(kGUIDE_STEP_TEXT);
        pageImagesUrl = new ArrayList<HashMap<String, String>>();
        // Images are read as image-1-standard, image-2-standard and onward, up to the first
        // missing index, so keys for 1, 2 and 4 keep only two images. Each map holds that URL
        // under "SD", and the image-N-extra URL under "HD" when that key exists.
        int i = 1;
        while(dict.containsKey(kGUIDE_IMAGE_PREFIX + i + kGUIDE_IMAGE_SIZE_SUFFIX)){
            Log.i(TAG, "Appending image " +dict.get(kGUIDE_IMAGE_PREFIX + i + kGUIDE_IMAGE_SIZE_SUFFIX));
            HashMap<String, String> imagesUrl = new HashMap<String, String>();
            imagesUrl.put("SD", (String)dict.get(kGUIDE_IMAGE_PREFIX + i + kGUIDE_IMAGE_SIZE_SUFFIX));
            if (dict.containsKey(kGUIDE_IMAGE_PREFIX + i + kGUIDE_HDIMAGE_SIZE_SUFFIX)){
                imagesUrl.put("HD", (String)dict.get(kGUIDE_IMAGE_PREFIX + i + kGUIDE_HDIMAGE_SIZE_SUFFIX));
            }
            pageImagesUrl.add(imagesUrl);
            i++;
        }
    }

    abstract public View getView(Context context);

    /**
     * Styles list items as grey bullets, stepBold items in bold with a red warning prefix, and the
     * screw-colour classes with bullets of that colour.
     */
    protected String getCssStyle(){
        return "<style type=\"text/css\">body ul {margin:0; padding:0;}p, li {text-align:justify; font-family:Arial;}a {text-decoration:none;}li.stepBold:before{content: \"/!\\\\ \";color: red;font-weight:bold;font-size: 16px;}li.stepBold{font-weight:bold}li:before {content: \"• \";color: #666666;}li {list-style-type: none;}li.screw-red:before {content: \"• \"; color: red;}" +
                "li.screw-yellow:before {content: \"• \"; color: yellow;}" +
                "li.screw-blue:before {content: \"• \"; color: blue;}" +
                "li.screw-green:before {content: \"• \"; color: green;}" +
                "li.screw-orange:before {content: \"• \"; color: orange;}" +
                "</style>";
    }

    public GuidePage(){

    }
}
