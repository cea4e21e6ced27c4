/*
 * Backs a grid of guide previews. The list handed to setGuidePreviews is read directly by
 * getCount, getItem and getView. Each cell is inflated once, then reused, and every getView call
 * rewrites its name and image. Replacing the list notifies the grid so that it redraws.
 */
package com.valtano.android.BaseClass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtano.android.BaseClass.Guide.GuidePreview;
import com.valtano.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of guide previews: cell i shows preview i of the list, its name and its image.
 */
public class GuideListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so the grid shows no cells before the first setGuidePreviews call.
     */
    private List<GuidePreview> guidePreviews = new ArrayList<GuidePreview>();

    public GuideListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself; notifyDataSetChanged makes the grid call getCount and
     * getView again.
     */
    public void setGuidePreviews(List<GuidePreview> guidePreviews) {
        this.guidePreviews = guidePreviews;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return guidePreviews.size();
    }

    @Override
    public GuidePreview getItem(int position) {
        return guidePreviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow a preview when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.guide_preview_cell, parent, false);
        }
        GuidePreview preview = getItem(position);
        ((TextView) convertView.findViewById(R.id.guidePreviewName)).setText(preview.name);
        ImageLoader.getInstance().displayImage(preview.imageUrl, (ImageView) convertView.findViewById(R.id.guidePreviewImage));
        return convertView;
    }
}
