/*
 * Loads the whole menu tree of FamilyMenuElement nodes from ValtanoApi.getMenuTree on a worker
 * thread and hands it to the delegate on the main thread. Any exception during the fetch becomes a
 * null result, which onPostExecute reports through onError. A non-null list, even an empty one,
 * goes to onSuccess.
 */
package com.valtano.android.BaseClass.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtano.android.BaseClass.Menu.FamilyMenuElement;
import com.valtano.android.BaseClass.interfaces.GetMenuTaskCallBackResultDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetMenuTask extends AsyncTask<Void,Void,List<FamilyMenuElement>>
{
    public static final String TAG ="GetMenuTask";

    /**
     * The reference is weak so the pending task does not keep the context alive. A collected
     * context reaches getMenuTree as null.
     */
    private WeakReference<Context>                      mwrApplicationContext;
    private GetMenuTaskCallBackResultDelegate delegate;

    public GetMenuTask(final Context ctx, final GetMenuTaskCallBackResultDelegate _delegate)
    {
        this.mwrApplicationContext = new WeakReference<>(ctx);
        this.delegate = _delegate;
    }


    @Override
    protected List<FamilyMenuElement> doInBackground(Void... params)
    {
        List<FamilyMenuElement> fetchedElements = null;
        try{
            Log.i(TAG, "Starting doInBackground with ctx = " + this.mwrApplicationContext.get());
            fetchedElements = ValtanoApi.getMenuTree(this.mwrApplicationContext.get());
        }catch(Exception e)
        {
            Log.i(TAG, "doInBackground error : " + e);
            e.printStackTrace();
        }
        return fetchedElements;
    }

    @Override
    protected void onPostExecute(List<FamilyMenuElement> familyMenuElements)
    {
        super.onPostExecute(familyMenuElements);
        Log.i(TAG, "onPostExecute, delegate = " + this.delegate);
        Log.i(TAG, "Fetched elements : " + familyMenuElements);
        // Without a delegate, nothing is called back.
        if (this.delegate != null)
        {
            if (familyMenuElements != null) {
                Log.i(TAG, "delegate.onSuccess()");
                this.delegate.onSuccess(familyMenuElements);
            }
            else {
                this.delegate.onError();
            }
        }
    }
}
