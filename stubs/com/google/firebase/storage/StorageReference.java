// Stand-in for Cloud Storage's StorageReference: a path in the local folder that holds uploaded
// files.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Copies the bytes behind a file: or content: URI to this path. */
    public UploadTask putFile(Uri uri) {
        // Copies the whole file on the calling thread before returning, whereas Firebase uploads
        // in the background; a failed copy here comes back as a Task that has already failed.
        File file = file();
        try (InputStream in = open(uri)) {
            if (in == null) {
                throw new FileNotFoundException("Nothing to read at " + uri);
            }
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.forException(e));
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    /** The file: URI of what was uploaded here; fails when nothing was. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(new File(System.getProperty("java.io.tmpdir"), "storage-stand-in"), path);
    }

    private static InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
    }
}
