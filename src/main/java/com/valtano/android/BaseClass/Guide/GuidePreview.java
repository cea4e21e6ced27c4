/*
 * Holds the summary of one guide parsed from a dictionary: id, name, image, difficulty, duration,
 * view count and the product lists. It also finds a guide saved as a favourite. It builds the same
 * file name Guide uses, checks that the file exists, and deserializes the stored Guide from it.
 * Guide's constructor takes a preview to fill its name, id, product lists and cover figures.
 */
package com.valtano.android.BaseClass.Guide;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuidePreview implements Parcelable, Serializable  {
    private static final String TAG = "GuidePreview";
    public String guideId;
    public String name;
    public String imageUrl;
    public int difficulty, duration, nbViews;
    public List<SpareProduct> kits, parts, tools;
    private static final String kGUIDE_PREVIEW_ID = "id";
    private static final String kGUIDE_PREVIEW_LIBELLE = "libelle";
    private static final String kGUIDE_PREVIEW_IMAGE_URL = "image";
    private static final String kGUIDE_PREVIEW_DIFFICULTY = "diffilcultee";
    private static final String kGUIDE_PREVIEW_NB_VIEWS = "views";
    private static final String kGUIDE_PREVIEW_DURATION = "temps";
    private static final String kGUIDE_PREVIEW_KITS = "kits";
    private static final String kGUIDE_PREVIEW_PARTS = "parts";
    private static final String kGUIDE_PREVIEW_TOOLS = "tools";


    /**
     * Difficulty must already be an Integer, while views and temps arrive as strings. A
     * non-numeric string throws NumberFormatException. A missing numeric key leaves its field at
     * 0.
     */
    public GuidePreview(HashMap<String, Object> dict){
        this.guideId = (String)dict.get(kGUIDE_PREVIEW_ID);
        this.name = (String)dict.get(kGUIDE_PREVIEW_LIBELLE);
        this.imageUrl = (String)dict.get(kGUIDE_PREVIEW_IMAGE_URL);
        if (dict.containsKey(kGUIDE_PREVIEW_DIFFICULTY)){
            this.difficulty = (Integer)dict.get(kGUIDE_PREVIEW_DIFFICULTY);
        }
        if (dict.containsKey(kGUIDE_PREVIEW_NB_VIEWS)){
            this.nbViews = Integer.parseInt((String)dict.get(kGUIDE_PREVIEW_NB_VIEWS));
        }
        if (dict.containsKey(kGUIDE_PREVIEW_DURATION)){
            // Spaces are removed before parsing, so " 45 " gives 45 and "1 20" gives 120.
            this.duration = Integer.parseInt(((String)dict.get(kGUIDE_PREVIEW_DURATION)).replace(" ", ""));
        }
        // kits is always a list, empty when the key is absent. parts and tools stay null when
        // their value is absent or null, and GuideCover checks for that.
        this.kits = new ArrayList<SpareProduct>();
        if(dict.get(kGUIDE_PREVIEW_KITS) != null){
            for (HashMap<String, Object> kitDict : (List<HashMap<String, Object>>)dict.get(kGUIDE_PREVIEW_KITS)){
                kits.add(new SpareProduct(kitDict));
            }
        }
        if (dict.get(kGUIDE_PREVIEW_PARTS) != null) {
            this.parts = new ArrayList<SpareProduct>();
            for (HashMap<String, Object> partDict : (List<HashMap<String, Object>>) dict.get(kGUIDE_PREVIEW_PARTS)) {
                parts.add(new SpareProduct(partDict));
            }
        }
        if (dict.get(kGUIDE_PREVIEW_TOOLS) != null) {
            this.tools = new ArrayList<SpareProduct>();
            for (HashMap<String, Object> toolDict : (List<HashMap<String, Object>>) dict.get(kGUIDE_PREVIEW_TOOLS)) {
                tools.add(new SpareProduct(toolDict));
            }
        }
    }

    /**
     * Same existence test as Guide.isInFav, using this preview's id and name. It finds the file
     * only if both equal the saved guide's.
     */
    public boolean guideIsInFav(Context applicationContext){
        try {
            applicationContext.openFileInput(this.getSavedGuideFilename()).close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * This must produce the same name as Guide.getSavedFilename, or saved guides will not be
     * found; a path separator becomes "_" there too.
     */
    public String getSavedGuideFilename(){
        return (this.guideId + "#_" + this.name + ".dat").replace(File.separatorChar, '_');
    }


    /**
     * Returns the Guide written by Guide.saveAsFav. Returns null when the file does not exist or
     * cannot be read back as an object.
     */
    public Guide loadGuideIfSaved(Context applicationContext){
        FileInputStream fis = null;
        try {
            fis = applicationContext.openFileInput(this.getSavedGuideFilename());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            ObjectInputStream is = new ObjectInputStream(fis);
            Guide savedGuide = (Guide) is.readObject();
            is.close();
            return savedGuide;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after a read failure; the raw stream is closed here because the
        // ObjectInputStream may never have been created around it.
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The private Parcel constructor reads these back in the same order.
        parcel.writeString(guideId);
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeInt(difficulty);
        parcel.writeInt(nbViews);
    }

    public static final Parcelable.Creator<GuidePreview> CREATOR = new Parcelable.Creator<GuidePreview>(){
        public GuidePreview createFromParcel(Parcel in) {
            return new GuidePreview(in);
        }

        public GuidePreview[] newArray(int size) {
            return new GuidePreview[size];
        }
    };

    private GuidePreview(Parcel in){
        guideId = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        difficulty = in.readInt();
        nbViews = in.readInt();
    }
}
