/*
 * Stand-in for the com.starstudio.frame.net HTTP request framework: the request methods it can send.
 */
package com.starstudio.frame.net.model;

public enum HttpMethod {
    GET, POST, PUT
}
