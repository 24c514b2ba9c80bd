package com.elvera.dictation.util.http.callback;

/**
 * Receives the response's data as one object, on the main thread.
 */
public interface ObjectResultCallback<T> extends ResultCallback<T>
    {
        void onSuccess(T data);
    }
