/*
 * Explains a permission request and reports the user's choice through Callback. The confirm button
 * closes the popup and then calls onAuthorized. The cancel button and the back key both cancel the
 * dialog, so they reach onDeclined through the cancel listener.
 */
package com.elvera.dictation.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elvera.dictation.R;

/**
 * Tells why a permission is wanted before the system asks for it. Allow calls onAuthorized,
 * refuse (or backing out) calls onDeclined; either closes the popup.
 */
public class AuthorizationPopupView extends Dialog
    {
        public interface Callback
            {
                void onAuthorized();
                
                void onDeclined();
            }
        
        public AuthorizationPopupView(Context context, String title, String content, Callback callback)
            {
                super(context);
                setContentView(R.layout.popup_authorization_view);
                // Touches outside the popup do nothing, so only the two buttons or the back key
                // can close it.
                setCanceledOnTouchOutside(false);
                ((TextView) findViewById(R.id.authorization_popup_title)).setText(title);
                ((TextView) findViewById(R.id.authorization_popup_content)).setText(content);
                findViewById(R.id.authorization_popup_confirm).setOnClickListener(v ->
                    {
                        // Removing the cancel listener first means nothing after a confirm can
                        // also report onDeclined.
                        setOnCancelListener(null);
                        dismiss();
                        callback.onAuthorized();
                    });
                findViewById(R.id.authorization_popup_cancel).setOnClickListener(v -> cancel());
                setOnCancelListener(dialog -> callback.onDeclined());
            }
    }
