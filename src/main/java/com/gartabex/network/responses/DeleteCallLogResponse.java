package com.gartabex.network.responses;

/**
 * The outcome of the call; callers read only its status. Whatever JSON comes back is kept as
 * parsed.
 */
public class DeleteCallLogResponse extends Response<Object> {

    public DeleteCallLogResponse() {
        super(Object.class);
    }
}
