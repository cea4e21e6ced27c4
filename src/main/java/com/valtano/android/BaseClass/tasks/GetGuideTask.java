/*
 * Fetches one full guide on a worker thread and reports it on the main thread. doInBackground
 * passes the first GuidePreview and the context to ValtanoApi.fetchGuideFromPreview, and any
 * exception there becomes a null result. onPostExecute then sends a non-null guide to the
 * delegate's onSuccess and a null one to onError.
 */
package com.valtano.android.BaseClass.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtano.android.BaseClass.Guide.Guide;
import com.valtano.android.BaseClass.Guide.GuidePreview;
import com.valtano.android.BaseClass.interfaces.GetGuideTaskCallBackResultDelegate;

import java.lang.ref.WeakReference;

public class GetGuideTask extends AsyncTask<GuidePreview,Void,Guide>
{
    public static final String TAG ="GetMenuTask";

    /**
     * The context is held weakly so the task does not keep it alive. get() may return null once
     * the context is collected, and that null is passed on unchanged.
     */
    private WeakReference<Context>                      mwrApplicationContext;
    private GetGuideTaskCallBackResultDelegate delegate;

    public GetGuideTask(final Context ctx, final GetGuideTaskCallBackResultDelegate _delegate)
    {
        this.mwrApplicationContext = new WeakReference<>(ctx);
        this.delegate = _delegate;
    }


    @Override
    protected Guide doInBackground(GuidePreview... guidePreviews)
    {
        Guide fetchedGuide = null;
        // With no arguments the result stays null, which onPostExecute reports through onError.
        // Any arguments after the first are ignored.
        if (guidePreviews.length > 0)
        {
            try {
                Log.i(TAG, "Starting doInBackground with ctx = " + this.mwrApplicationContext.get());
                fetchedGuide = ValtanoApi.fetchGuideFromPreview(this.mwrApplicationContext.get(), guidePreviews[0]);
            }catch(Exception e)
            {
                Log.i(TAG, "doInBackground error : " + e);
                e.printStackTrace();
            }
        }
        return fetchedGuide;
    }

    @Override
    protected void onPostExecute(Guide fetchedGuide)
    {
        super.onPostExecute(fetchedGuide);
        Log.i(TAG, "onPostExecute, delegate = " + this.delegate);
        Log.i(TAG, "Fetched guide : " + fetchedGuide);
        // With a null delegate no callback runs, and the result is only logged.
        if (this.delegate != null)
        {
            if (fetchedGuide != null) {
                Log.i(TAG, "delegate.onSuccess()");
                this.delegate.onSuccess(fetchedGuide);
            }
            else {
                this.delegate.onError();
            }
        }
    }
}
