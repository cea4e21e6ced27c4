/*
 * Holds a complete step-by-step guide, built from a GuidePreview and a dictionary: a cover page
 * and an ordered list of step pages, with the kit, part and tool lists taken from the preview. A
 * favourite is stored as one Java-serialized file in app-private storage, named from the id and
 * name. saveAsFav writes that file, isInFav checks that it exists, and
 * GuidePreview.loadGuideIfSaved reads it back under the same name. The guide can also be passed
 * between Android components as a Parcelable.
 */
package com.valtano.android.BaseClass.Guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valtano.android.BaseClass.Guide.Step.GuideCover;
import com.valtano.android.BaseClass.Guide.Step.GuideStep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Guide implements Parcelable, Serializable {
    public static final String TAG = "Guide";
    /**
     * Step pages in the order of the dictionary's steps list.
     */
    public List<GuideStep> guideSteps;
    private static final String kGUIDE_COVER = "cover";
    private static final String kGUIDE_DURATION = "cover";
    private static final String kGUIDE_DIFFICULTY = "cover";
    private static final String kGUIDE_STEPS = "steps";
    public String guideName;
    public String guideId;
    public GuideCover guideCover;
    /**
     * These are the preview's own list objects, assigned by reference and passed on to the cover
     * too, so all three share them.
     */
    public List<SpareProduct> kits, parts, tools;

    /**
     * The cover comes from the "cover" entry and each entry of the "steps" list becomes one
     * GuideStep. The dict must hold that list, because iterating a missing one throws
     * NullPointerException.
     */
    public Guide(GuidePreview preview, HashMap<String, Object> dict){
        this.guideName = preview.name;
        this.guideId = preview.guideId;
        this.kits = preview.kits;
        this.parts = preview.parts;
        this.tools = preview.tools;
        // Difficulty and duration come from the preview, not from the dictionary.
        this.guideCover = new GuideCover((HashMap<String, Object>)dict.get(kGUIDE_COVER), preview.difficulty, preview.duration, this.kits, this.parts, this.tools);
        this.guideSteps = new ArrayList<GuideStep>();
        List<HashMap<String, Object>> stepsMap = (List<HashMap<String, Object>>)dict.get(kGUIDE_STEPS);
        for (HashMap<String, Object> stepDict : stepsMap){
            // Each step gets the list size as its total, so with 12 entries every step title ends
            // in "/ 12".
            this.guideSteps.add(new GuideStep(stepDict, stepsMap.size()));
        }
    }

    @Override
    public String toString(){
        // SpareProduct defines no toString, so the product lists print as default object text.
        return "Guide #" + this.guideId + " : " + this.guideName + " (" + this.guideSteps.size() + " pages), necessiting kits:" + kits + ", tools" + tools + ", parts" + parts;
    }

    /**
     * Tests whether the favourite file exists by opening it and closing it at once. Only
     * FileNotFoundException gives false.
     */
    public boolean isInFav(Context applicationContext){
        try {
            applicationContext.openFileInput(this.getSavedFilename()).close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * This must stay identical to GuidePreview.getSavedGuideFilename, which looks up the same
     * file. For example, id "42" and name "Screen" give "42#_Screen.dat"; a path separator
     * becomes "_", so "Screen / glass" gives "42#_Screen _ glass.dat".
     */
    private String getSavedFilename(){
        return (this.guideId + "#_" + this.guideName + ".dat").replace(File.separatorChar, '_');
    }

    /**
     * Asks ImageLoader for every step image's SD URL, then serializes this whole guide, including
     * steps, cover and products, into the favourite file. The image requests are asynchronous, so
     * the file is written without waiting for them, and they do not affect the result. Returns
     * false if the file cannot be opened or written.
     */
    public boolean saveAsFav(Context applicationContext){
        boolean success = true;
        FileOutputStream fos;
        try {
            //Cache le maximum d'images présentes dans la fiche

            for(GuideStep step : guideSteps){
                for (HashMap<String, String> imageUrls : step.pageImagesUrl){
                    ImageLoader.getInstance().loadImage(imageUrls.get("SD"), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Log.i(TAG , "Cached " + imageUri);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
            // MODE_PRIVATE replaces any existing file of the same name.
            fos = applicationContext.openFileOutput(getSavedFilename(), Context.MODE_PRIVATE);
            try {
                // Java serialization walks every reachable field, so each referenced type must
                // stay Serializable or writeObject throws and the catch below returns false.
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(this);
                os.close();
                Log.i(TAG, "Succesfully stored as fav");
                success = true;
            } catch (IOException e) {
                Log.i(TAG, "Error writing file to disk : " + e);
                e.printStackTrace();
                success = false;
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The private Parcel constructor reads these fields back in this exact order, so both
        // sides must change together.
        parcel.writeString(guideName);
        parcel.writeString(guideId);
        parcel.writeParcelable(this.guideCover, i);
        parcel.writeList(guideSteps);
    }

    /**
     * Android uses this to rebuild a Guide, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Guide> CREATOR = new Parcelable.Creator<Guide>(){
        public Guide createFromParcel(Parcel in) {
            return new Guide(in);
        }

        public Guide[] newArray(int size) {
            return new Guide[size];
        }
    };

    private Guide(Parcel in){
        guideName = in.readString();
        guideId = in.readString();
        // The class loaders let the nested cover and the step list elements be recreated.
        guideCover = in.readParcelable(GuideCover.class.getClassLoader());
        guideSteps = in.readArrayList(GuideStep.class.getClassLoader());
    }
}
