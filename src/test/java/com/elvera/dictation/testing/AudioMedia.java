package com.elvera.dictation.testing;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of Android's media framework under Robolectric: a MediaPlayer's data source (an http URL
 * or a file path of a WAV file) gets its real duration, read from the file's header.
 */
public final class AudioMedia
    {
        private AudioMedia()
            {
            }

        /** Call in each test's setup (Robolectric resets the shadows' static state between tests). */
        public static void install()
            {
                ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationOf(location(source)), 0));
            }

        static String location(DataSource source)
            {
                try
                    {
                        Field field = DataSource.class.getDeclaredField("dataSource");
                        field.setAccessible(true);
                        return (String) field.get(source);
                    }
                catch (ReflectiveOperationException e)
                    {
                        throw new IllegalStateException(e);
                    }
            }

        /** Milliseconds of a PCM WAV file: the data chunk's size over the byte rate. */
        public static int durationOf(String location)
            {
                try (InputStream in = location.startsWith("http") ? new URL(location).openStream()
                        : new FileInputStream(location.replaceFirst("^file://", "")))
                    {
                        DataInputStream data = new DataInputStream(in);
                        byte[] header = new byte[12];
                        data.readFully(header);
                        int byteRate = 0;
                        while (true)
                            {
                                byte[] id = new byte[4];
                                data.readFully(id);
                                int size = Integer.reverseBytes(data.readInt());
                                String chunk = new String(id, "US-ASCII");
                                if (chunk.equals("data"))
                                    {
                                        return (int) (size * 1000L / byteRate);
                                    }
                                byte[] body = new byte[size];
                                data.readFully(body);
                                if (chunk.equals("fmt "))
                                    {
                                        byteRate = (body[8] & 0xff) | (body[9] & 0xff) << 8 | (body[10] & 0xff) << 16 | (body[11] & 0xff) << 24;
                                    }
                            }
                    }
                catch (IOException e)
                    {
                        throw new IllegalArgumentException("no audio at " + location, e);
                    }
            }
    }
