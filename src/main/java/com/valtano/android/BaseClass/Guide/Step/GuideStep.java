/*
 * Builds the view of one guide step. It holds a title with the step's position, the step HTML in a
 * WebView, a main image, a strip of thumbnails that switch the main image, and a full-screen
 * zoomable view of the HD version. Image URLs come from GuidePage's parsing, and the total count
 * comes from Guide, which passes the number of steps.
 */
package com.valtano.android.BaseClass.Guide.Step;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtano.android.BaseClass.TouchImageView;
import com.valtano.android.FragmentController;
import com.valtano.android.R;

import java.io.Serializable;
import java.util.HashMap;

public class GuideStep extends GuidePage implements Parcelable, Serializable {
    /**
     * Number of steps in the guide, shown after the slash in the title.
     */
    private int totalPageNumber;

    public GuideStep(HashMap<String, Object> dict, int _totalPageNumber){
        super(dict);
        this.totalPageNumber = _totalPageNumber;
    }

    @Override
	public View getView(Context context) {
        final View stepView = ((FragmentController)context).getLayoutInflater().inflate(R.layout.guide_step_layout, null);
        LinearLayout thumbContainer = (LinearLayout)stepView.findViewById(R.id.guideStepThumbContainer);

        // Step text is wrapped in a ul so its li items get the list styles from getCssStyle. The
        // title reads, for example, "Etape 3 / 12" from pageNum and totalPageNumber.
        String htmlText = "<html><head>" + getCssStyle() ;
        htmlText += "</head><body><ul>" + this.pageTextHtml + "</ul></body></html>";
        ((TextView)stepView.findViewById(R.id.guideStepTitle)).setText( "Etape " + this.pageNum + " / " + this.totalPageNumber);
        WebView textView = (WebView)stepView.findViewById(R.id.guideStepText);
        textView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        // The main image starts as the first SD image. Its tag holds that image's HD URL, or null
        // if there is none, and the full-screen handler reads it.
        if(this.pageImagesUrl.size()>0){
            ImageLoader.getInstance().displayImage(this.pageImagesUrl.get(0).get("SD"), (ImageView)stepView.findViewById(R.id.guideStepMainThumb));
            stepView.findViewById(R.id.guideStepMainThumb).setTag(this.pageImagesUrl.get(0).get("HD"));
        }

        // Thumbnails appear only with two or more images, one per image including the first. With
        // one image or none, the strip is hidden.
        if(this.pageImagesUrl.size() > 1){
            for (int i = 0 ; i<=this.pageImagesUrl.size()-1 ; i++){
                ImageView iv = new ImageView(context);
                // Weight 1 shares the row width equally among the thumbnails.
                iv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setAdjustViewBounds(true);
                if (this.pageImagesUrl.get(i).get("HD") != null)
                    iv.setTag(this.pageImagesUrl.get(i).get("HD"));
                ImageLoader.getInstance().displayImage(this.pageImagesUrl.get(i).get("SD"), iv);
                // Tapping a thumbnail copies its loaded drawable and HD URL into the main image,
                // so full screen then shows that image.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView)stepView.findViewById(R.id.guideStepMainThumb)).setImageDrawable(((ImageView)v).getDrawable());
                        stepView.findViewById(R.id.guideStepMainThumb).setTag(v.getTag());
                    }
                });
                thumbContainer.addView(iv);
            }
        } else {
            thumbContainer.setVisibility(View.GONE);
        }

		// Fullscreen first shows the current drawable, then loads the HD URL from the tag over it;
		// without an HD URL the drawable stays and only a pending load is cancelled.
		// The zoom is reset each time it opens.
		stepView.findViewById(R.id.guideStepMainThumb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Log.i(TAG, "Should fullscreen HD image " + stepView.findViewById(R.id.guideStepMainThumb).getTag());
				TouchImageView fullScreenThumb = (TouchImageView)stepView.findViewById(R.id.fullScreenThumb);
				fullScreenThumb.setImageDrawable(((ImageView)stepView.findViewById(R.id.guideStepMainThumb)).getDrawable());
				if (stepView.findViewById(R.id.guideStepMainThumb).getTag() != null)
					ImageLoader.getInstance().displayImage((String)stepView.findViewById(R.id.guideStepMainThumb).getTag(), fullScreenThumb);
				else
					ImageLoader.getInstance().cancelDisplayTask(fullScreenThumb);
				fullScreenThumb.setVisibility(View.VISIBLE);
				fullScreenThumb.resetZoom();
			}
		});
       
        // Tapping the full-screen image hides it again and shows the step.
        stepView.findViewById(R.id.fullScreenThumb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepView.findViewById(R.id.fullScreenThumb).setVisibility(View.GONE);
            }
        });
        Log.i(TAG, "Generated guidePage : " + stepView);
		return stepView;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
