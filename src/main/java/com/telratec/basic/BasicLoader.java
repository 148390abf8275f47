package com.telratec.basic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

/**
 * 后台加载数据的Loader基类，子类只需实现loadInBackground。
 * The last result is kept and handed again on restart; onContentChanged (or restartLoader) loads
 * anew.
 */
public abstract class BasicLoader<D> extends AsyncTaskLoader<D> {

    private D mData;

    public BasicLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        // A result arriving after reset is dropped: it is neither kept nor delivered.
        if (isReset()) {
            return;
        }
        // Kept even while stopped, so the next start hands it over.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // The cached result is shown first, and a new load runs only when content changed or
        // nothing is cached. A null result is never cached, so it is loaded again on every start.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels a running load. The cached result stays.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared so a reset loader hands out nothing old on its next start.
        mData = null;
    }

    /**
     * Callbacks for loaders whose result nobody reads (e.g. a database write): only
     * onCreateLoader has to be written.
     */
    public abstract static class LoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {

        @Override
        public abstract Loader<D> onCreateLoader(int id, Bundle args);

        @Override
        public void onLoadFinished(Loader<D> loader, D data) {
        }

        @Override
        public void onLoaderReset(Loader<D> loader) {
        }
    }
}
