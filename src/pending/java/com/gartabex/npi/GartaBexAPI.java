package com.gartabex.npi;

import com.gartabex.user.UserService;

/**
 * The app's service hub as the screens reach it.
 */
public interface GartaBexAPI {

    UserService getUserService();
}
