package com.gartabex.multimedia;

import java.util.HashMap;
import java.util.List;

/**
 * This interface defines the expose functionalities of the {@link ImojiService}
 * 
 */
public interface ImojiService {

    /**
     * Notifies the service that the user has faved this Imoji and will be
     * available for future use, until the user removes it
     * 
     * @param id
     *            id of the imoji
     * @param jsonifiedImoji
     *            saved imoji object in String format
     */
    void saveFavoriteImoji(String id, String jsonifiedImoji);

    /**
     * Gets the full collection of faved Imojis
     * @return
     */
    HashMap<String, String> getFavoriteImojies();


    /**
     * ImojiServiceImpl calls this on the UI thread after the delete, even when fewer rows were
     * deleted than ids given.
     */
    public interface DeleteImojiCallback {
        void onImojisDeleted();
    }

    void deleteFavoriteImojis(List<String> selectedImojisIds, DeleteImojiCallback deleteImojiCallback);


}
