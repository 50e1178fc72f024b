/*
 * Saves, lists and deletes favorite Imojis in the database, keyed by id. Writes and deletes run on
 * the executor, while reads run synchronously on the caller's thread. Deletion reports completion
 * on the UI thread through the supplied callback.
 */
package com.gartabex.multimedia.impl;

import com.gartabex.database.DatabaseWrapper;
import com.gartabex.multimedia.ImojiService;
import com.gartabex.npi.UIHandler;
import com.gartabex.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ImojiServiceImpl implements ImojiService {

    private static final String TAG = "ImojiServiceImpl";

    private final ExecutorService executorService;
    private final DatabaseWrapper databaseWrapper;
    private final UIHandler uiHandler;

    public ImojiServiceImpl(ExecutorService executorService, DatabaseWrapper databaseWrapper, UIHandler uiHandler) {
        this.executorService = executorService;
        this.databaseWrapper = databaseWrapper;
        this.uiHandler = uiHandler;
    }

    @Override
    public void saveFavoriteImoji(final String id, final String jsonifiedImoji) {
        // Once the executor is shut down, the save is dropped silently instead of letting execute
        // throw RejectedExecutionException.
        if(!executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    databaseWrapper.saveFavoriteImoji(id, jsonifiedImoji);
                }
            });
        }
    }

    @Override
    public HashMap<String, String> getFavoriteImojies() {
        return databaseWrapper.getFavoriteImojis();
    }

    @Override
    public void deleteFavoriteImojis(final List<String> selectedImojisIds, final DeleteImojiCallback deleteImojiCallback) {
        // When the executor is shut down, the callback is never invoked, so callers must not wait
        // on it.
        if(!executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    final int numDelete = databaseWrapper.deleteFavoriteImojis(selectedImojisIds);
                    Logger.debug(TAG, "numDelete " + numDelete);
                    Logger.debug(TAG, "selectedImojisIds.size() " + selectedImojisIds.size());
                    // A deleted count matching the id list only adds a debug log. The callback
                    // fires either way and is not told how many rows were removed.
                    if(numDelete == selectedImojisIds.size()){
                        Logger.debug(TAG, "success");
                    }
                    // Posted through uiHandler so the callback runs on the UI thread rather than
                    // the executor thread.
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteImojiCallback.onImojisDeleted();
                        }
                    });
                }
            });
        }
    }
}
