/*
 * Holds only the listener interface that UploadManager.putFile reports to.
 */
package upload;

/**
 * An upload's progress as the uploader reports it.
 */
public class UploadTask {
    public interface UploadListener {
        void onComplete();

        void onProgress(int progress);

        void onError();
    }
}
