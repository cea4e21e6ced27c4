/*
 * Fetches the guide previews for one device id on a worker thread through
 * ValtanoApi.getGuidesPreviewsForDeviceId and delivers them on the main thread. An exception, or a
 * call with no id, yields null and therefore onError. Any non-null list goes to onSuccess.
 */
package com.valtano.android.BaseClass.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtano.android.BaseClass.Guide.GuidePreview;
import com.valtano.android.BaseClass.interfaces.GetPreviewsTaskCallBackResultDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetPreviewsTask extends AsyncTask<String,Void,List<GuidePreview>>
{
    public static final String TAG ="GetPreviewsTask";

    /**
     * These fields are protected so subclasses can use the same context reference and delegate.
     * The context is held weakly and may read as null.
     */
    protected WeakReference<Context>                      mwrApplicationContext;
    protected GetPreviewsTaskCallBackResultDelegate delegate;

    public GetPreviewsTask(final Context ctx, final GetPreviewsTaskCallBackResultDelegate _delegate)
    {
        this.mwrApplicationContext = new WeakReference<>(ctx);
        this.delegate = _delegate;
    }
    @Override
    protected List<GuidePreview> doInBackground(String... deviceIds)
    {
        List<GuidePreview> fetchedElements = null;
        // Only deviceIds[0] is used. For example, execute("a", "b") fetches previews for "a"
        // alone.
        if (deviceIds.length > 0)
        {
            try{
                Log.i(TAG, "Starting doInBackground with ctx = " + this.mwrApplicationContext.get());
                fetchedElements = ValtanoApi.getGuidesPreviewsForDeviceId(this.mwrApplicationContext.get(), deviceIds[0]);
            }catch(Exception e)
            {
                Log.i(TAG, "doInBackground error : " + e);
                e.printStackTrace();
            }
        }
        return fetchedElements;
    }

    @Override
    protected void onPostExecute(List<GuidePreview> previewsList)
    {
        super.onPostExecute(previewsList);
        Log.i(TAG, "onPostExecute, delegate = " + this.delegate);
        Log.i(TAG, "Fetched elements : " + previewsList);
        // A null delegate skips both callbacks.
        if (this.delegate != null)
        {
            if (previewsList != null) {
                Log.i(TAG, "delegate.onSuccess()");
                this.delegate.onSuccess(previewsList);
            }
            else {
                this.delegate.onError();
            }
        }
    }
}
