/*
 * Loads the list of top-selection nodes from ValtanoApi.getTopSelectionMenuTree on a worker thread
 * and returns it to the delegate on the main thread. An exception is mapped to null and so to
 * onError. A non-null list, empty or not, goes to onSuccess.
 */
package com.valtano.android.BaseClass.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtano.android.BaseClass.Menu.TopSelectionMenuElement;
import com.valtano.android.BaseClass.interfaces.GetTopMenuTaskCallBackResultDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetTopSelectionMenuTask extends AsyncTask<Void,Void,List<TopSelectionMenuElement>>
{
    public static final String TAG ="GetMenuTask";

    /**
     * Weak reference, so the task never keeps the context alive. A collected context is passed on
     * as null.
     */
    private
    WeakReference<Context>                              mwrApplicationContext;
    private GetTopMenuTaskCallBackResultDelegate        delegate;

    public GetTopSelectionMenuTask(final Context ctx, final GetTopMenuTaskCallBackResultDelegate _delegate)
    {
        this.mwrApplicationContext = new WeakReference<>(ctx);
        this.delegate = _delegate;
    }


    @Override
    protected List<TopSelectionMenuElement> doInBackground(Void... params)
    {
        List<TopSelectionMenuElement> fetchedElements = null;
        // Every exception is caught, so a failure inside the fetch becomes a null result instead
        // of ending the task with an error.
        try{
            Log.i(TAG, "Starting doInBackground with ctx = " + this.mwrApplicationContext.get());
            fetchedElements = ValtanoApi.getTopSelectionMenuTree(this.mwrApplicationContext.get());
        }catch(Exception e)
        {
            Log.i(TAG, "doInBackground error : " + e);
            e.printStackTrace();
        }
        return fetchedElements;
    }

    @Override
    protected void onPostExecute(List<TopSelectionMenuElement> topSelectionMenuElement) {
        super.onPostExecute(topSelectionMenuElement);

        Log.i(TAG, "onPostExecute, delegate = " + this.delegate);
        Log.i(TAG, "Fetched elements : " + topSelectionMenuElement);
        // With no delegate, the result is only logged.
        if (this.delegate != null)
        {
            if (topSelectionMenuElement != null) {
                Log.i(TAG, "delegate.onSuccess()");
                this.delegate.onSuccess(topSelectionMenuElement);
            }
            else {
                this.delegate.onError();
            }
        }
    }
}
