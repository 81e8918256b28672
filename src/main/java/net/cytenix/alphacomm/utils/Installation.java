package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Id of this installation: a random UUID written to a private file on first use, so it lives as
 * long as the app's data and changes on reinstall.
 */
public class Installation {

    private static final String TAG = Installation.class.getSimpleName();
    private static final String INSTALLATION = "INSTALLATION";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Set only after a successful read; a failure leaves it null, so the next call tries again.
     */
    private static String sID = null;

    private Installation() {
    }

    /**
     * Returns null when the file can be neither written nor read.
     */
    @Nullable
    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // Written once; every later call reads the same UUID back from the file.
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                CLogger.e(TAG, "Cannot access installation file: " + e.getMessage());
                // Not cached, so a later call retries the file.
                return null;
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            // Reads the whole file; a UUID written by this class is 36 bytes.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, UTF_8);
        } finally {
            f.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            // toString gives 36 ASCII characters, e.g. eight hex digits, a dash, and so on.
            out.write(UUID.randomUUID().toString().getBytes(UTF_8));
        } finally {
            out.close();
        }
    }
}
