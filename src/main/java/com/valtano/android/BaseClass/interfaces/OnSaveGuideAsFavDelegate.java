/*
 * Callback that receives a preview together with its guide once saving as a favourite succeeds.
 */
package com.valtano.android.BaseClass.interfaces;

import com.valtano.android.BaseClass.Guide.Guide;
import com.valtano.android.BaseClass.Guide.GuidePreview;

public interface OnSaveGuideAsFavDelegate
{
    public void onSuccessSavingGuide(final GuidePreview preview,final Guide remoteGuide);
}
