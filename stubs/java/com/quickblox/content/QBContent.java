// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.content;

import static com.quickblox.standin.StandInServer.*;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * File storage. Contents are written to StandInServer.filesDir(); the public URL is that file's
 * file:// URL. An update replaces the contents under the same id and URL.
 */
public final class QBContent {
    private QBContent() {
    }

    public static void uploadFileTask(File file, boolean publicAccess, String tags, QBEntityCallback<QBFile> callback) {
        synchronized (LOCK) {
            int id = nextFileId;
            File target = new File(filesDir(), id + "-" + (file == null ? "file" : file.getName()).replaceAll("[^\\w.-]", "_"));
            if (write(file, target, callback)) {
                nextFileId++;
                // The copy is deleted when the JVM exits, unlike the hosted service, which keeps
                // uploaded files until they are deleted.
                target.deleteOnExit();
                QBFile stored = new QBFile(id, file.getName(), "file://" + target.getAbsolutePath());
                FILES.put(id, stored);
                answer(callback, stored);
            }
        }
    }

    public static void updateFileTask(File file, int fileId, String tags, QBEntityCallback<QBFile> callback) {
        synchronized (LOCK) {
            QBFile stored = FILES.get(fileId);
            if (stored == null) {
                fail(callback, "File " + fileId + " not found");
            } else if (write(file, path(stored), callback)) {
                stored.setName(file.getName());
                answer(callback, stored);
            }
        }
    }

    /** Answers the file's contents as an InputStream. */
    public static void downloadFileTask(int fileId, QBEntityCallback<InputStream> callback) {
        synchronized (LOCK) {
            QBFile stored = FILES.get(fileId);
            try {
                if (stored == null) {
                    fail(callback, "File " + fileId + " not found");
                } else {
                    answer(callback, (InputStream) new ByteArrayInputStream(Files.readAllBytes(path(stored).toPath())));
                }
            } catch (IOException e) {
                fail(callback, "Cannot read file " + fileId + ": " + e);
            }
        }
    }

    private static File path(QBFile stored) {
        return new File(stored.getPublicUrl().substring("file://".length()));
    }

    private static boolean write(File from, File to, QBEntityCallback<?> callback) {
        try {
            if (from == null || !from.isFile()) {
                throw new IOException("no such file: " + from);
            }
            Files.write(to.toPath(), Files.readAllBytes(from.toPath()));
            return true;
        } catch (IOException e) {
            fail(callback, "Cannot upload file: " + e.getMessage());
            return false;
        }
    }
}
