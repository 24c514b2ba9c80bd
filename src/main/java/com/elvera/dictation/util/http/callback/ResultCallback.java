package com.elvera.dictation.util.http.callback;

/**
 * What both result callbacks share: the failure report. HttpRequest takes either kind through it.
 */
public interface ResultCallback<T>
    {
        void onFailure(String message);
    }
