/*
 * Builds the cover page of a guide. It shows the intro HTML in a WebView, a row of difficulty
 * stars out of five and the duration in minutes. It adds one clickable cell per kit, part and
 * tool, or a placeholder when a list is empty or null. Text and images come from GuidePage's
 * dictionary parsing, while difficulty, duration and the product lists come from the preview
 * through Guide. The context given to getView must be a FragmentController, whose inflater builds
 * every layout here.
 */
package com.valtano.android.BaseClass.Guide.Step;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtano.android.BaseClass.Guide.SpareProduct;
import com.valtano.android.FragmentController;
import com.valtano.android.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class GuideCover extends GuidePage implements Parcelable, Serializable {
    private static final int kMAX_DIFFICULTY = 5;
    private int difficulty; //Sur 5
    private int duration; //En minutes
    private List<SpareProduct> kits, parts, tools;

    /**
     * The lists are kept by reference, the same objects Guide and its preview hold.
     */
    public GuideCover(HashMap<String, Object> dict, int _difficulty, int _duration, List<SpareProduct> _kits, List<SpareProduct> _parts, List<SpareProduct> _tools){
        super(dict);
        difficulty = _difficulty;
        duration = _duration;
        this.kits = _kits;
        this.parts = _parts;
        this.tools = _tools;
    }

    @Override
    public View getView(Context context){
        View coverLayout = ((FragmentController)context).getLayoutInflater().inflate(R.layout.guide_cover_layout, null);
        // Cover text is wrapped in one paragraph, where step pages use a list.
        String htmlText = "<html><head>" + getCssStyle();
        htmlText += "</head><body><p>" + pageTextHtml + "</p></body></html>";
        WebView textView = (WebView)coverLayout.findViewById(R.id.guideCoverText);
        textView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        textView.reload();

        LinearLayout starsContainer = (LinearLayout)coverLayout.findViewById(R.id.starsContainer);
        Log.i(TAG, "Setting stars for difficulty " + difficulty + "/" + kMAX_DIFFICULTY + " in container " + starsContainer );
        // Adds difficulty filled stars, then empty ones up to five. Difficulty 3 gives 3 filled
        // and 2 empty, and 0 gives 5 empty. Above 5 only filled stars are added, so more than five
        // appear.
        for (int i = 0 ; i <= difficulty - 1 ; i++){

            starsContainer.addView(starFilled(context, true));
        }
        for (int i = difficulty ; i <= kMAX_DIFFICULTY - 1 ; i++){
            starsContainer.addView(starFilled(context, false));
        }

        ((TextView)coverLayout.findViewById(R.id.necessaryTime)).setText(duration + " min");

        LinearLayout kitsContainer = (LinearLayout)coverLayout.findViewById(R.id.kitsContainer);
        LinearLayout partsContainer = (LinearLayout)coverLayout.findViewById(R.id.partsContainer);
        LinearLayout toolsContainer = (LinearLayout)coverLayout.findViewById(R.id.toolsContainer);

        // A non-empty list first clears whatever the layout put in the container. An empty or null
        // list leaves it and appends a placeholder cell.
        if(this.kits != null && this.kits.size() > 0){
            kitsContainer.removeAllViews();
            for (SpareProduct product : this.kits){
                Log.i(TAG, "Appending kit " + product);
                kitsContainer.addView(cellForProduct(context, product));
            }
        } else {
            kitsContainer.addView(noProductCell(context));
        }

        if(this.parts != null && this.parts.size() > 0){
            partsContainer.removeAllViews();
            for (SpareProduct product : this.parts){
                Log.i(TAG, "Appending part " + product);
                partsContainer.addView(cellForProduct(context, product));
            }
        } else {
            partsContainer.addView(noProductCell(context));
        }

        if(this.tools != null && this.tools.size() > 0){
            toolsContainer.removeAllViews();
            for (final SpareProduct product : this.tools){
                Log.i(TAG, "Appending tools " + product);
                toolsContainer.addView(cellForProduct(context, product));
            }
        } else {
            toolsContainer.addView(noProductCell(context));
        }

        return coverLayout;
    }

    /**
     * Inflates one product row with name, price and image; tapping it opens the product URL. The
     * price uses the float's default text, so 12.5 shows as "12.5 €" and 10 as "10.0 €".
     */
    private View cellForProduct(final Context context, final SpareProduct product){
        View cell = ((FragmentController)context).getLayoutInflater().inflate(R.layout.product_cell_layout, null);
        ((TextView)cell.findViewById(R.id.productTitle)).setText(product.productName);
        ((TextView)cell.findViewById(R.id.productPrice)).setText(product.productPrice + " €");
        ImageLoader.getInstance().displayImage(product.productImageUri, (ImageView)cell.findViewById(R.id.productImage));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product.openInExternalBrowser(context);
            }
        });
        return cell;
    }

    private View noProductCell(Context context){
        return ((FragmentController)context).getLayoutInflater().inflate(R.layout.no_product_cell_layout, null);
    }

    /**
     * Builds one star sized to its drawable, filled or empty.
     */
    private ImageView starFilled(Context context, boolean filled){
        Log.i(TAG, "Adding a star with state " +  filled);
        ImageView star = new ImageView(context);
        star.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        star.setImageResource(filled ? R.drawable.star_filled : R.drawable.star_empty);
        return star;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Parcelable.Creator<GuideCover> CREATOR = new Parcelable.Creator<GuideCover>(){
        public GuideCover createFromParcel(Parcel in) {
            return new GuideCover(in);
        }

        public GuideCover[] newArray(int size) {
            return new GuideCover[size];
        }
    };

    private GuideCover(Parcel in){

    }

    /**
     * Leaves every field at its default value.
     */
    public GuideCover(){
        super();
    }
}
