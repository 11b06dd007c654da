package com.facebook;

/*
 * Stand-in for the Facebook SDK's Graph response (com.facebook.GraphResponse).
 */

public final class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
