package app.dictation.core.common.popup.listener;

/**
 * Told the value chosen in a selection popup.
 */
public interface SelectionListener
    {
        void onSelected(int value);
    }
