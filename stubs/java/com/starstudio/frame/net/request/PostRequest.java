/*
 * Stand-in for the com.starstudio.frame.net HTTP request framework: a POST request; its parameters go in a
 * form body.
 */
package com.starstudio.frame.net.request;

import com.starstudio.frame.net.model.HttpMethod;
import com.starstudio.frame.net.request.base.BodyRequest;

public class PostRequest extends BodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
