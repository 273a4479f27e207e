/*
 * Downloads files from a CDN, optionally signing each URL with the current time and an MD5 of
 * path, time and key. getFile and getFileAsync report success at once when the target file exists;
 * otherwise they go through executeSafely and runWithRetry to downloadToFile, which streams the
 * body into a temporary file and renames it. Outcomes reach listeners through the inherited
 * notifySuccess and notifyError, not through return values. A 403 reply raises PrivateKeyError,
 * which makes runWithRetry clear the key, call initClient again and repeat the task once.
 */
package com.lordavia.commonapi.cloudstorage.huaweiobs;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lordavia.commonapi.cloudstorage.NotSupportOSUrlElection;
import com.lordavia.commonapi.cloudstorage.CloudStorage;
import com.lordavia.commonapi.cloudstorage.entiy.CloudFolderInfo;
import com.lordavia.commonapi.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import storage.StorageCallbacks.Operation;
import storage.StorageCallbacks.UploadListener;

/**
 * Download only. Upload, delete and folder operations throw. The 3-thread pool is static, so all
 * instances share it.
 */
public class HuaweiCDNDownloadService extends CloudStorage {
	private static ExecutorService executor = Executors
			.newFixedThreadPool(3);
	private String authKey;

	private HuaweiCDNDownloadService() {
	}

	/**
	 * Each byte becomes two lowercase hex digits, for example 0x0A becomes "0a". A 16-byte MD5
	 * digest gives 32 characters.
	 */
	private static String toHex(byte[] input) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < input.length; i++) {
			// Masking with 0xFF turns a signed byte into 0 to 255, so byte -1 gives "ff" rather
			// than "ffffffff".
			String hex = Integer.toHexString(0xFF & input[i]);
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}

	/**
	 * Without authKey, paths starting with "http" are returned unchanged. With authKey, baseUrl is
	 * always prepended. For example, timestamp 100 gives "?auth_key=100-0-0-" followed by md5(path
	 * + "-100-0-0-" + authKey).
	 */
	private String buildDownloadUrl(String resourcePath) {
		if (TextUtils.isEmpty(authKey)){
			if (resourcePath.startsWith("http")) {
				return resourcePath;
			} else {
				return baseUrl + resourcePath;
			}
		}
		// Seconds since the epoch, not milliseconds; the same value appears in clear text and
		// inside the hashed string.
		long timestamp = System.currentTimeMillis() / 1000;

		String beforePrivatekey = timestamp + "-0-0-";

		// 生成md5摘要
		String md5HashUrl = md5(resourcePath + "-" + beforePrivatekey + authKey);
		String url = beforePrivatekey + md5HashUrl;
		return baseUrl + resourcePath + "?auth_key=" + url;
	}

	/**
	 * The return value is always false; callers learn the outcome only through the notify
	 * callbacks.
	 */
	private boolean downloadToFile(final String resourcePath,
										  final File toFile) {
		final String requestURL = buildDownloadUrl(resourcePath);

		FileOutputStream fos = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		HttpURLConnection conn = null;
		try {
			// Bytes go to a ".temp" sibling first, so toFile appears only after a complete 200
			// transfer and the exists() check in getFile treats it as finished.
			File tmpFile = new File(toFile.getAbsoluteFile() + ".temp");
			fos = new FileOutputStream(tmpFile);
			final URL url = new URL(requestURL);

			conn = (HttpURLConnection) url.openConnection();
			conn.getContentLength();
			int responseCode = conn.getResponseCode();

			String msg = conn.getResponseMessage();
			LogUtil.info("downloadToFile" + requestURL + " responseCode: "+ responseCode+",responseMsg:"+msg);
			// PrivateKeyError is unchecked, so it passes the IOException catch and reaches
			// runWithRetry.
			if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
					throw new PrivateKeyError();
			}else if (responseCode == HttpURLConnection.HTTP_OK) {
				in = new BufferedInputStream(conn.getInputStream(),
						BUFFER_SIZE);
				out = new BufferedOutputStream(fos, BUFFER_SIZE);
				int b;
				// One byte per call, but both streams are buffered with BUFFER_SIZE (8 KB), so the
				// socket and disk see larger blocks.
				while ((b = in.read()) != -1) {
					out.write(b);
				}
				// 通知完成前先把缓冲数据写入文件
				out.flush();
				tmpFile.renameTo(toFile);
				notifySuccess(resourcePath);
			} else {
				// Any status other than 200 or 403, such as 404 or 500, is reported as an error
				// without retry.
				notifyError(resourcePath);
			}
		} catch (final IOException ioe) {
			LogUtil.logError("Error in downloadBitmap - " + ioe);
			notifyError(resourcePath);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException ignored) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (final IOException ignored) {
				}
			}
			// fos is closed on its own because out stays null on the 403 and non-200 paths, where
			// only fos was opened.
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException e) {
				}
			}
		}
		return false;
	}

	@Nullable
	private <T> T runWithRetry(final Operation<T> task) throws Exception {
		try {
			initClient();
			// The counter is reset before each attempt, so a first PrivateKeyError raises it from
			// 1 to 2 and allows exactly one retry.
			retryCount = 1;
			return task.run();
		} catch (final PrivateKeyError privateKeyError) {
			retryCount++;
			if (retryCount > 2) {
				retryCount = 1;
				return null;
			} else {
				try {
					// authKey is cleared before initClient so the retry does not sign with the
					// rejected key unless initClient sets a new one.
					authKey = null;
					initClient();
					return task.run();
				} catch (Exception e) {
					LogUtil.warn("reInitBosClient Error Message: "+ privateKeyError.getMessage());
					// If the retry fails in any way, the first PrivateKeyError is rethrown rather
					// than the new exception; executeSafely then reports it through notifyError.
					throw privateKeyError;
				}
			}
		}
	}

	private int retryCount = 1;

	private static final int BUFFER_SIZE = 8 * 1024;
	private final Object lock = new Object();
	private final Map<String, List<UploadListener>> callbacksByUrl = new HashMap<>();
	private final Map<String, Boolean> downloadingUrls = new HashMap<>();

	/**
	 * Any exception left after the retry is logged and reported through notifyError instead of
	 * propagating. A null result is not reported.
	 */
	private void executeSafely(final String resourcePath,
							   final Operation<?> task) {
		try {
			// The wrapper adapts Operation<?> to the Operation<Object> that runWithRetry expects;
			// the result is discarded.
			runWithRetry(new Operation<Object>() {
				@Override
				public Object run() throws NotSupportOSUrlElection {
					return task.run();
				}
			});
		} catch (final Exception e) {
			LogUtil.logException("execute error url: " + resourcePath, e);
			notifyError(resourcePath);
		}
	}

	private static class PrivateKeyError extends RuntimeException {
		private PrivateKeyError() {
		}

	}

	/**
	 * Encoding or algorithm failures return an empty string instead of throwing.
	 */
	private static String md5(String key) {
		String cacheKey;
		try {
			// MD5 of the UTF-8 bytes, returned as 32 lowercase hex characters via toHex.
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = key.getBytes("UTF-8");
			byte[] digestBytes = mDigest.digest(md5Bytes);
			cacheKey = toHex(digestBytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return cacheKey;

	}

	/**
	 * 异步下载，下载完成后，将数据写入文件
	 */
	@Override
	public void getFileAsync(final String resourcePath, final File toFile,
							 final UploadListener callbacks) {
		// When registerListener returns true, nothing further is started for this call.
		if (registerListener(resourcePath, callbacks)) return;
		// 文件已经下载到本地
		if (toFile.exists()) {
			// Only existence is checked; a file already at toFile is never compared with the
			// remote copy.
			notifySuccess(resourcePath);
		} else {
			// The async variant uses the shared pool. getFile below runs the download on the
			// caller's thread.
			executor.execute(new Runnable() {

				private Object downloadFile(String resourcePath, File toFile)
						throws NotSupportOSUrlElection {
					return downloadToFile(resourcePath, toFile);
				}

				@Override
				public void run() {
					executeSafely(resourcePath,
							()->downloadFile(resourcePath,toFile));
				}
			});

		}

	}

	/**
	 * 直接下载
	 */
	@Override
	public void getFile(final String resourcePath, final File toFile,
						final UploadListener callbacks) {
		// Same flow as getFileAsync, but the download blocks the calling thread.
		if (registerListener(resourcePath, callbacks)) return;
		// 文件已经下载到本地
		if (toFile.exists()) {
			notifySuccess(resourcePath);
		} else {
			executeSafely(resourcePath,
					()->downloadFileDirect(resourcePath ,toFile));

		}
	}

	private Object downloadFileDirect(String resourcePath, File toFile)
			throws NotSupportOSUrlElection {
		return downloadToFile(resourcePath, toFile);
	}

	private String getDownloadUrl(String resourcePath)
			throws NotSupportOSUrlElection {
		return buildDownloadUrl(resourcePath);
	}

	@Nullable
	public String getDownloadUrlWithRetry(final String resourcePath) throws Exception {
		// Returns null if runWithRetry gives up; buildDownloadUrl itself makes no network call.
		String url = runWithRetry(new Operation<String>() {
			@Override
			public String run() throws NotSupportOSUrlElection {
				return getDownloadUrl(resourcePath);
			}
		});
		return url;
	}

	@Override
	protected String getTokenKey() {
		return "KEY_HUAWEI_CDN_TOKEN" + baseUrl.substring(baseUrl.indexOf("www.")+4, baseUrl.indexOf(".com")).replace(".", "_");
	}
	public static Factory<HuaweiCDNDownloadService> newInstance(String baseUrl){
		// The constructor is private, so outside this class instances come only from here, wrapped
		// in a Factory together with baseUrl.
		return new Factory<>(new HuaweiCDNDownloadService(), baseUrl);
	}

	@Override
	public void putFileSync(String resourcePath, File toFile, UploadListener callbacks) {
		throw new RuntimeException("HuaweiCDNDownloadService 不支持 putFileSyc ");
	}

	@Override
	public void putFileSync(String resourcePath, Uri imgUri, UploadListener callbacks) {
		throw new RuntimeException("HuaweiCDNDownloadService 不支持 putFileSyc ");
	}

	@Override
	public void putFile(String resourcePath, File toFile, UploadListener callbacks) {
		throw new RuntimeException("HuaweiCDNDownloadService 不支持 putFile ");
	}

	@Override
	public void deleteFile(String resourcePath) throws Exception {
		throw new RuntimeException("HuaweiCDNDownloadService 不支持 deleteFile ");
	}

	@Override
	public CloudFolderInfo getFolderInfo(String resourcePath) throws Exception {
		throw new RuntimeException("HuaweiCDNDownloadService 不支持 getFolderInfo ");
	}

	/**
	 * Only ak is kept as the signing key. endpoint and sk are ignored.
	 */
	@Override
	protected void setAuthKey(String endpoint, String ak, String sk) {
		this.authKey = ak;
	}

	@Override
	protected void ensureFolderInfo() {
		throw new RuntimeException("HuaweiCDNDownloadService 不支持 getFolderInfo ");
	}
}
