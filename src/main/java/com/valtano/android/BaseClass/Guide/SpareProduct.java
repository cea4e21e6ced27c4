/*
 * Holds one product listed in a guide, built from a dictionary, and can open its page in whichever
 * app handles its URL.
 */
package com.valtano.android.BaseClass.Guide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;

public class SpareProduct implements Serializable {
    public String productName, productImageUri, productUri;
    public float productPrice;
    private static final String kPRODUCT_NAME = "product-name";
    private static final String kPRODUCT_PRICE = "price";
    private static final String kPRODUCT_URL = "url";
    private static final String kPRODUCT_IMAGE = "image";


    /**
     * The price arrives as a string: "12.5" gives 12.5f. A missing or non-numeric price makes
     * Float.parseFloat throw.
     */
    public SpareProduct(HashMap<String, Object> dict){
        this.productName = (String)dict.get(kPRODUCT_NAME);
        this.productImageUri = (String)dict.get(kPRODUCT_IMAGE);
        this.productUri = (String)dict.get(kPRODUCT_URL);
        this.productPrice = Float.parseFloat((String)dict.get(kPRODUCT_PRICE));

    }

    /**
     * Sends an ACTION_VIEW intent for productUri. startActivity throws ActivityNotFoundException
     * if no app can handle it.
     */
    public void openInExternalBrowser(Context context){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this.productUri));
        context.startActivity(i);
    }
}
