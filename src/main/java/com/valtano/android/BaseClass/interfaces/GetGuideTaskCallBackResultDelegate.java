/*
 * Result callback for GetGuideTask. onSuccess receives a non-null guide, and onError signals that
 * no guide was obtained.
 */
package com.valtano.android.BaseClass.interfaces;

import com.valtano.android.BaseClass.Guide.Guide;

public interface GetGuideTaskCallBackResultDelegate
{
    public void onSuccess(final Guide remoteGuide);
    public void onError();
}
