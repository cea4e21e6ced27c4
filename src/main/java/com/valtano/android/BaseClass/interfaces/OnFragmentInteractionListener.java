/*
 * Callback that carries a single Uri argument to its implementer.
 */
package com.valtano.android.BaseClass.interfaces;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
