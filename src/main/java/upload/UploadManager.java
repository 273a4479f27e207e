/*
 * Uploads the content behind a Uri to the bucket under remotePath, blocking the calling thread.
 * The content is copied to a cache file, a session token is fetched from the app's API, and a BOS
 * client built from it puts the file. The listener hears onProgress(100) then onComplete only
 * after the put, or onError for any exception.
 */
package upload;

import android.net.Uri;

import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.account.ApiClient;
import com.lordavia.rhythmicprogrammer.account.ApiRepository;
import com.lordavia.rhythmicprogrammer.account.BosDownloader;
import com.lordavia.rhythmicprogrammer.model.http.BaiduToken;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a file into the app's object store, on the calling thread, with a short-lived token from
 * the app's server.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void putFile(String remotePath, Uri uri, UploadTask.UploadListener listener) {
        // The same cache file name serves every upload and is deleted in finally, whether the
        // upload worked or not.
        File temp = new File(MyApp.getContext().getCacheDir(), "upload.tmp");
        try (InputStream in = MyApp.getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Closed before the upload so every copied byte is in the file the client reads; the
            // later automatic close has no further effect.
            out.close();
            // blockingFirst waits on the calling thread for the first token the API emits.
            BaiduToken token = ApiRepository.getInstance().fetchBaiduToken().blockingFirst();
            BosClientConfiguration config = new BosClientConfiguration();
            config.setCredentials(new DefaultBceSessionCredentials(token.getAccessKeyId(), token.getSecretAccessKey(), token.getSessionToken()));
            config.setEndpoint(ApiClient.setting("BOS_ENDPOINT", BosDownloader.BOS_ENDPOINT));
            new BosClient(config).putObject(BosDownloader.BUCKET_NAME, remotePath, temp);
            listener.onProgress(100);
            listener.onComplete();
        } catch (Exception e) {
            Logger.warn("putFile error.", e);
            listener.onError();
        } finally {
            temp.delete();
        }
    }
}
