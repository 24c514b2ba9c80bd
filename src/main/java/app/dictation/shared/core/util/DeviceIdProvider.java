package app.dictation.shared.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this installation an id of its own: made once, on first start, and kept on the device.
 */
public class DeviceIdProvider
    {
        private static final String FILE = "dictation_device";
        private static final String KEY = "device_id";
        
        public DeviceIdProvider(Context context)
            {
                SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY, null);
                if (id == null)
                    {
                        id = UUID.randomUUID().toString();
                        prefs.edit().putString(KEY, id).apply();
                    }
            }
    }
