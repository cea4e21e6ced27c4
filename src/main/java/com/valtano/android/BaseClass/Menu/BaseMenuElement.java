/*
 * Holds the fields shared by every menu node and reads them from a parsed key/value map, where an
 * absent or null key becomes an empty string. Subclasses call the map constructor first, then read
 * their own keys by the same rule, using the key constants declared here. The class also
 * implements Parcelable: writeToParcel and the private Parcel constructor move five strings in a
 * fixed order, and CREATOR connects the two for Android's unmarshalling.
 */
package com.valtano.android.BaseClass.Menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtano.android.BaseClass.interfaces.DisplayableAsMenuElements;

import java.util.HashMap;

/**
 * Base node of the menu tree. Fields are read from a parsed dictionary, and the object can be
 * written to a Parcel and read back from it.
 */
public class BaseMenuElement implements DisplayableAsMenuElements, Parcelable
{
    /**
     * These are the keys looked up in the parsed map. The constructors here and in the subclasses
     * read values under these names.
     */
    public static final String kMENU_ELEMENT_ID             = "id";
    public static final String kMENU_ELEMENT_LIBELLE        = "libelle";
    public static final String kMENU_ELEMENT_PHOTO          = "photo";
    public static final String kMENU_ELEMENT_DESCRIPTION    = "description";
    public static final String kMENU_ELEMENT_METATITLE      = "meta_title";
    public static final String kMENU_ELEMENT_METADESCRITION = "meta_description";
    public static final String kMENU_ELEMENT_NOMSEO         = "nom_seo";
    public static final String kMENU_ELEMENT_URL            = "url";
    public static final String kMENU_ELEMENT_ORDER          = "order";

    public static final String kMENU_ELEMENT_PRESENTATION   = "presentation";
    public static final String kMENU_ELEMENT_IDENTIFICATION = "identification";

    public static final String kMENU_ELEMENT_TOOLS          = "tools";

    //Parcel part
    private BaseMenuElement(Parcel in) {
        this.elementId = in.readString();
        this.libelle = in.readString();
        this.photo = in.readString();
        this.presentation = in.readString();
        this.tools = in.readString();

    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.elementId);
        dest.writeString(this.libelle);
        dest.writeString(this.photo);
        dest.writeString(this.presentation);
        dest.writeString(this.tools);
    }

    /**
     * createFromParcel always builds a plain BaseMenuElement that carries only the five parceled
     * strings.
     */
    public static final Parcelable.Creator<BaseMenuElement> CREATOR = new Parcelable.Creator<BaseMenuElement>(){
        public BaseMenuElement createFromParcel(Parcel in) {
            return new BaseMenuElement(in);
        }

        public BaseMenuElement[] newArray(int size) {
            return new BaseMenuElement[size];
        }
    };

    /**
     * The map must not be null. Each value present must be a String, or the cast throws
     * ClassCastException. For example, {"libelle": null} gives libelle = "".
     */
    public BaseMenuElement(final HashMap<String,Object> dict)
    {
        this.elementId = (!dict.containsKey(kMENU_ELEMENT_ID) || dict.get(kMENU_ELEMENT_ID) == null) ? "" : (String) dict.get(kMENU_ELEMENT_ID);
        this.libelle = (!dict.containsKey(kMENU_ELEMENT_LIBELLE) || dict.get(kMENU_ELEMENT_LIBELLE) == null) ? "" : (String) dict.get(kMENU_ELEMENT_LIBELLE);

        this.photo = (!dict.containsKey(kMENU_ELEMENT_PHOTO) || dict.get(kMENU_ELEMENT_PHOTO) == null) ? "" : (String)dict.get(kMENU_ELEMENT_PHOTO);
        this.presentation = (!dict.containsKey(kMENU_ELEMENT_PRESENTATION) || dict.get(kMENU_ELEMENT_PRESENTATION) == null) ? "" : (String) dict.get(kMENU_ELEMENT_PRESENTATION);

        this.tools = (!dict.containsKey(kMENU_ELEMENT_TOOLS) || dict.get(kMENU_ELEMENT_TOOLS) == null) ? "" : (String) dict.get(kMENU_ELEMENT_TOOLS);
    }


    public String       elementId;
    public String       libelle;
    public String       photo;
    public String       presentation;
    public String       tools;

    /**
     * Returns the same CSS style block on every call, independent of the element's fields.
     */
    public String getCssStyle()
    {
        return "<style type=\"text/css\"> \n" +
                        "body {font-family: Arial; font-size:16; height: auto;background-color:transparent;color:white;}\n" +
                        "p {text-align:justify; margin-left:5%; margin-right:5%;}\n" +
                        "h1 {text-align:center;}a {text-decoration:none;}\n" +
                        "</style> \n";
    }

    @Override
    public String getMenuElementTitle() {
        return this.libelle;
    }
    /**
     * Leaves every field null. GammeMenuElement's list constructor reaches this constructor
     * through its implicit super() call.
     */
    public BaseMenuElement(){}
}
