package com.lorlavel.tplib.model;

import android.os.AsyncTask;

import java.util.List;

/**
 * Runs a supplied list loader off the main thread and hands its result to a listener:
 * doInBackground calls getList on a worker thread, and onPostExecute delivers whatever it
 * returned, null included, on the main thread.
 */
public class AsyncLoadList<T> extends AsyncTask<Void, Void, List<T>>
{
    BackgroundTask<T> myBackgroundTask;
    Listener<T> myCallback;
    
    public AsyncLoadList(BackgroundTask<T> backgroundTask, Listener<T> callback)
    {
        myBackgroundTask = backgroundTask;
        myCallback = callback;
    }
    
    @Override
    protected List<T> doInBackground(Void... params)
    {
        return myBackgroundTask.getList();
    }
    
    @Override
    protected void onPostExecute(List<T> result)
    {
        myCallback.listFetched(result);
    }
    
    public interface BackgroundTask<T>
    {
        List<T> getList();
    }
    
    public interface Listener<T>
    {
        void listFetched(List<T> list);
    }
}
