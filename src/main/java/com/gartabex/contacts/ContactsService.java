package com.gartabex.contacts;

/**
 * The address book and the network users known to the app, as the older services reach it.
 */
public interface ContactsService {
}
