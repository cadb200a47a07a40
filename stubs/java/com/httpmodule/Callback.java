/*
 * A small replacement for the com.httpmodule callback of the fennera SDK (the library is not served): the
 * answer to Call.enqueue, given on OkHttp's worker thread.
 */
package com.httpmodule;

import java.io.IOException;

public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, FenneraResponse response) throws IOException;
}
