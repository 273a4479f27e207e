/*
 * Downloads objects from a cloud storage bucket to local files, using temporary session
 * credentials fetched from the app's own server and cached in a file. downloadAsync merges
 * concurrent requests for one remote path: the first starts doDownload on the app executor, and
 * later ones only add their listener. Listeners are told of progress, completion or failure on the
 * UI thread. When the storage service rejects the session token, each download method deletes the
 * cached token, calls refreshToken and retries once, counted by the shared retryCount.
 * downloadToFile and getDownloadBosObject are blocking variants without listeners.
 */
package com.lordavia.rhythmicprogrammer.account;

import android.content.SharedPreferences;

import io.reactivex.Observer;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.BosProgressCallback;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.GetObjectRequest;
import com.lordavia.common.MediaFiles;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.model.http.BaiduToken;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BosDownloader {
    /**
     * Default endpoint; initBosClient uses the "BOS_ENDPOINT" preference instead when one is
     * stored.
     */
    public static final String BOS_ENDPOINT = "https://gz.bcebos.com";//华南-广州
    /**
     * Every request built here targets this bucket, with the remote path as the object key.
     */
    public static final String BUCKET_NAME = "rhythmicprogrammer-app";//Bucket名称


    /**
     * True while a doDownload for that remote path is running. Guarded by lock, and set back to
     * false in doDownload's finally block.
     */
    private Map<String, Boolean> downloadingFlags=new HashMap<>();
    /**
     * Listeners waiting on each remote path, guarded by lock. downloadAsync adds to a list;
     * notifyError removes the whole list.
     */
    private Map<String,List<DownloadListener>> pendingListeners =new HashMap<>();


    /**
     * Stays null until refreshToken builds it. Each download method calls refreshToken first when
     * this or token is null.
     */
    private BosClient client;
    private BaiduToken token;
    private static BosDownloader instance;
    private SharedPreferences prefs;
    /**
     * Guards downloadingFlags and pendingListeners, and is also held while progress and completion
     * are posted to listeners.
     */
    private Object lock = new Object();
    /**
     * Shared by all download methods and threads. It starts at 1, goes up on each
     * InvalidSessionToken error, and resets to 1 on success or once it passes 2. For example, a
     * first error moves it 1→2, so the token is refreshed and the call retried. A second error
     * moves it 2→3, so it resets to 1 and gives up.
     */
    private int retryCount = 1;
    /**
     * Disk copy of the last session token, so a new process can build the client without asking
     * the server.
     */
    private File tokenFile;

    private BosDownloader() {
        tokenFile = new File(CacheDirs.downloadDir(MyApp.getContext()), "baidutoken");
    }

    /**
     * Synchronized so that concurrent first callers share one instance, and therefore one set of
     * flags and listeners.
     */
    public static synchronized BosDownloader getInstance() {
        if (instance == null) {
            instance = new BosDownloader();
        }
        return instance;
    }

    /**
     * A file that already exists counts as done: onComplete runs at once on the calling thread,
     * with no progress calls. Otherwise the first request for a path starts a download, and
     * requests made while it runs only join its listener list. The object is fetched once and
     * every listener hears the same outcome.
     */
    public void downloadAsync(String remotePath,File localFile,DownloadListener listener){
        if(localFile.exists()){
            listener.onComplete();
            return;
        }
        synchronized (lock) {
            Boolean downLoading=downloadingFlags.get(remotePath);
            // A flag that is null (never started) or false (finished) both lead to a new download.
            if(downLoading!=null && downLoading){
               List<DownloadListener> list =pendingListeners.get(remotePath);
               list.add(listener);
            }else{
               downloadingFlags.put(remotePath,true);
               List<DownloadListener> list=new ArrayList<>();
               list.add(listener);
               pendingListeners.put(remotePath,list);
               MyApp.getExecutor().execute(new Runnable() {
                   @Override
                   public void run() {
                       // Runs on the executor because doDownload blocks until the whole object is
                       // written.
                       doDownload(remotePath,localFile);
                   }
               });
            }
        }
    }


    /**
     * doDownload and notifyError post these callbacks to the UI thread. The one exception is
     * onComplete for an already existing file, which runs on the caller's thread.
     */
    public interface DownloadListener{
        void onProgress(int percent);
        void onComplete();
        void onError();
    }

    /**
     * Blocking download with no listeners. Failures are only logged, so the caller can tell
     * success only by the file existing afterwards.
     */
    public void downloadToFile(String key, File file) {
        Logger.debug("downloadToFile url:" + key);
        try {
            if (token == null || client == null) {
                refreshToken();
            }
            File fileTemp = new File(file.getAbsoluteFile() + ".temp");
            if (fileTemp.exists()) {
                fileTemp.delete();
            }

            client.getObject(buildRequest(key)
                            .withProgressCallback(new BosProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(long growBytes, long totalBytes, GetObjectRequest request) {
                            super.onProgress(growBytes, totalBytes, request);
                            // Example: 512 of 2048 bytes gives 100*512/2048 = 25. A total of 0
                            // gives 0 instead of dividing by zero.
                            int progress = totalBytes > 0 ? (int) ((long) 100 * growBytes / totalBytes) : 0;
                            Logger.debug("用户头像下载:" + progress);
                        }
                    })
                    , fileTemp);


            // Success resets the shared counter, so the next token error gets its retry again.
            retryCount = 1;
            fileTemp.renameTo(file);
        } catch (BceServiceException ex) {
            Logger.warn("Error ErrorCode: " + ex.getErrorCode());
            if (ex.getErrorCode() != null && ex.getErrorCode().equals("InvalidSessionToken")) {
                // Deleting the cached token makes refreshToken ask the server for a new one
                // instead of reloading the rejected one from disk.
                if (tokenFile.exists()) {
                    tokenFile.delete();
                }
                retryCount++;
                if (retryCount > 2) {
                    retryCount = 1;
                    return;
                }
                refreshToken();
                // The recursion stops after one retry: retryCount is then 2, and another token
                // error pushes it past the limit.
                downloadToFile(key, file);
            }
        } catch (BceClientException ex) {
            Logger.warn("Error Message: " + ex.getMessage());
        }catch (Exception ex){
            Logger.warn("Error Exception Message: " + ex.getMessage());
        }
    }

    /**
     * Same flow as downloadToFile, but it reports to the listeners registered for key: progress
     * from the callback, completion after the rename, and failures through notifyError. The
     * finally block clears the download flag whatever the outcome, so a later downloadAsync for
     * the same path starts a fresh download.
     */
    protected void doDownload(final String key, File file){
        Logger.debug("downloadToFile url:" + key);
        try {
            if (token == null || client == null) {
                refreshToken();
            }
            File fileTemp = new File(file.getAbsoluteFile() + ".temp");
            if (fileTemp.exists()) {
                fileTemp.delete();
            }

            client.getObject(buildRequest(key)
                            .withProgressCallback(new BosProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(long growBytes, long totalBytes, GetObjectRequest request) {
                            super.onProgress(growBytes, totalBytes, request);
                            final int progress = totalBytes > 0 ? (int) ((long) 100 * growBytes / totalBytes) : 0;
                            // Read under lock because downloadAsync may add listeners from another
                            // thread while bytes are arriving.
                            synchronized (lock) {
                                List<DownloadListener> list = pendingListeners.get(key);
                                if (list != null) {
                                    for(final DownloadListener listener:list){
                                        MyApp.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                               listener.onProgress(progress);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    })
                            , fileTemp);

            retryCount = 1;
            fileTemp.renameTo(file);

            synchronized (lock) {
                List<DownloadListener> list = pendingListeners.get(key);
                if (list != null) {
                    for(final DownloadListener listener:list){
                        MyApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete();
                            }
                        });
                    }
                }
            }

        } catch (BceServiceException ex) {
            Logger.warn("Error ErrorCode: " + ex.getErrorCode());
            if (ex.getErrorCode() != null && ex.getErrorCode().equals("InvalidSessionToken")) {
                if (tokenFile.exists()) {
                    tokenFile.delete();
                }
                retryCount++;
                if (retryCount > 2) {
                    retryCount = 1;
                    notifyError(key);
                    return;
                }
                refreshToken();
                doDownload(key, file);
            } else {
                // Any service error other than a rejected session token is reported to the
                // listeners at once, with no retry.
                notifyError(key);
            }
        } catch (BceClientException ex) {
            notifyError(key);

            Logger.warn("Error Message: " + ex.getMessage());
        }catch (Exception ex){
            notifyError(key);
            Logger.warn("Error Exception Message: " + ex.getMessage());
        }finally {
            synchronized (lock) {
                downloadingFlags.put(key,false);
            }
        }
    }



    /**
     * Tells the listeners waiting for this key that the download failed, and drops them.
     */
    private void notifyError(String key) {
        synchronized (lock) {
            // remove returns the list and drops it together, so each waiting listener gets at most
            // one error call, and a later request for the key starts a new list.
            List<DownloadListener> list = pendingListeners.remove(key);
            if (list != null) {
                for (final DownloadListener listener : list) {
                    MyApp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the get request for key in BUCKET_NAME and attaches a progress callback to it.
     */
    private GetObjectRequest buildRequest(String key) {
        //初始化一个GetObjectRequest
        GetObjectRequest getObjectRequest = new GetObjectRequest(BUCKET_NAME, key);
        // 可以把ProgressCallback设置到request中来接收下载进度信息
        getObjectRequest.setProgressCallback(new BosProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(long growBytes, long totalBytes, GetObjectRequest request) {
                NumberFormat numberFormat = NumberFormat.getInstance();
                //设置精确到小数点后2位
                numberFormat.setMaximumFractionDigits(2);
                String result = numberFormat.format((float) growBytes / (float) totalBytes * 100);
            }
        });
        return getObjectRequest;
    }


    /**
     * Returns the object itself for the caller to read, rather than writing a file. It returns
     * null when no client exists, after a second token rejection, on any other service error, or
     * on a client error.
     */
    public BosObject getDownloadBosObject(String key) {
        Logger.debug("getDownloadBosObject  ");
        if (token == null || client == null) {
            refreshToken();
        }
        try {
            GetObjectRequest getObjectRequest = buildRequest(key);
            // client can still be null here if refreshToken found no cached token and no token
            // came back from the server; the method then returns null.
            if (getObjectRequest != null && client != null) {
                BosObject object = client.getObject(getObjectRequest);
                retryCount = 1;
                return object;
            }
        } catch (BceServiceException ex) {
            Logger.warn("Error ErrorCode: " + ex.getErrorCode());
            if (ex.getErrorCode() != null && ex.getErrorCode().equals("InvalidSessionToken")) {
                if (tokenFile.exists()) {
                    tokenFile.delete();
                }
                retryCount++;
                if (retryCount > 2) {
                    retryCount = 1;
                    return null;
                }
                refreshToken();
                return getDownloadBosObject(key);
            }
        } catch (BceClientException ex) {
            Logger.warn("Error Message: " + ex.getMessage());
        }
        return null;
    }


    /**
     * Synchronized on this instance so two threads do not load or fetch a token at once. It first
     * tries the cached token file and builds the client from it. Only when that yields nothing
     * does it request a token from the server, with a 10-second timeout, then store and use it.
     * Errors from that request are ignored, leaving token null and client as it was.
     */
    private synchronized void refreshToken() {
        Logger.debug("getBaiduToken retry: " + retryCount);

        token = (BaiduToken) MediaFiles.readObject(tokenFile.getAbsolutePath());
        if (token != null) {
            initBosClient(token.getAccessKeyId(), token.getSecretAccessKey(), token.getSessionToken());
        } else {
            ApiRepository.getInstance()
                    .fetchBaiduToken()
                    .timeout(10L, TimeUnit.SECONDS)
                    .subscribe(new Observer<BaiduToken>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }
                        @Override
                        public void onNext(BaiduToken value) {
                            Logger.debug("getBaiduToken onNext");
                            if (value != null) {
                                token=value;
                                // The old file is deleted before saving, so the file holds only
                                // the token now in memory.
                                if(tokenFile.exists()){
                                    tokenFile.delete();
                                }
                                MediaFiles.saveObject(token,tokenFile.getAbsolutePath());
                                initBosClient(token.getAccessKeyId(), token.getSecretAccessKey(), token.getSessionToken());
                            }

                        }
                        @Override
                        public void onError(Throwable e) {

                        }
                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    private void initBosClient(String ak, String sk, String st) {
        Logger.debug("initBosClient ak:" + ak);
        BosClientConfiguration config = new BosClientConfiguration();
        // The endpoint can be overridden through the "BOS_ENDPOINT" preference, read by
        // ApiClient.setting.
        config.setEndpoint(ApiClient.setting("BOS_ENDPOINT", BOS_ENDPOINT));
        // Session credentials carry the temporary key pair together with its session token. When
        // the service rejects that token, the download methods discard the cached copy and call
        // refreshToken.
        DefaultBceSessionCredentials sessionCredential = new DefaultBceSessionCredentials(ak, sk, st);
        config.setCredentials(sessionCredential);
        client = new BosClient(config);
    }



}
