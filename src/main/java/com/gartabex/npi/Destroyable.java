package com.gartabex.npi;

/**
 * A service that holds resources until its owner releases them.
 */
public interface Destroyable {

    void destroy();
}
