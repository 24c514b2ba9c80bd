package com.elvera.dictation.util.http.callback;

import java.util.List;

/**
 * Receives the response's data as a list, on the main thread.
 */
public interface ListResultCallback<T> extends ResultCallback<T>
    {
        void onSuccess(List<T> list);
    }
