/*
 * Runs the callback's getOutput on the AsyncTask background thread, then passes the value to its
 * onSuccess on the UI thread once the work finishes.
 */
package com.lorlevo.mtel.movie_express.util.AsyncTaskTaker;

import android.os.AsyncTask;
import android.util.Log;

public class AsyncTaskTaker<I, O> extends AsyncTask<I, Integer, O> {
    final private static String TAG = "ASYNCTASKTAKER";

    _InterfaceAsynTaskTaker<I, O> _interface;

    public AsyncTaskTaker(_InterfaceAsynTaskTaker<I, O> _interface) {
        this._interface = _interface;
    }

    @Override
    protected O doInBackground(I... input) {
        // Needs at least one argument passed to execute; only the first is handed to getOutput and
        // any extras are ignored.
        return _interface.getOutput(input[0]);
    }

    @Override
    protected void onPostExecute(O output) {
        Log.d(TAG, "onPostExecute");
        _interface.onSuccess(output);
    }
}
