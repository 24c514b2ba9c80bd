package app.dictation.core.common.popup.listener;

/**
 * Told the text a feedback popup's user sent.
 */
public interface FeedbackListener
    {
        void onFeedback(String content);
    }
