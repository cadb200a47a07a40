/*
 * Stand-in for the com.starstudio.frame.net HTTP request framework: a PUT request; its parameters go in a
 * form body.
 */
package com.starstudio.frame.net.request;

import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.base.BodyRequest;

public class PutRequest extends BodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }
}
