/*
 * Result callback for GetPreviewsTask. onSuccess receives a non-null preview list; otherwise
 * onError is called.
 */
package com.valtano.android.BaseClass.interfaces;

import com.valtano.android.BaseClass.Guide.GuidePreview;

import java.util.List;

public interface GetPreviewsTaskCallBackResultDelegate
{
    public void onSuccess(final List<GuidePreview> previewsElements);
    public void onError();
}
