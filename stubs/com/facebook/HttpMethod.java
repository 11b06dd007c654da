package com.facebook;

/*
 * Stand-in for the Facebook SDK's Graph request method (com.facebook.HttpMethod).
 */

public enum HttpMethod {
    GET, POST, DELETE
}
