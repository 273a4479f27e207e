/*
 * Checks connectivity through ConnectivityManager and opens plain GET connections with
 * HttpURLConnection; both openStream overloads go through openConnection, which sets headers and
 * timeouts before connecting.
 */
package com.lordavia.rhythmicprogrammer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lordavia.rhythmicprogrammer.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络工具类
 */
public class NetworkUtils {

    /**
     * Returns true and shows a toast when offline, so callers can stop early with a single if.
     */
    public static boolean showNoNetworkIfOffline(Context context){
        if(!NetworkUtils.isNetworkAvailable(context)){
            ToastUtils.show(context, R.string.work_no);
            return true ;
        }
        return false ;
    }
    /**
     * 判断网络是否有连接 true,可用 false,不可用
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network gives false.
        return netinfo != null && netinfo.isConnectedOrConnecting();
    }

    public static InputStream openStream(String uri) throws IOException {
        return NetworkUtils.openStream(uri, null) ;
    }


    public static InputStream openStream(String uri, Map<String, String> headers) throws IOException {
        return NetworkUtils.openConnection(uri, headers).getInputStream() ;
    }


    public static HttpURLConnection openConnection(String uri, Map<String, String> headers) throws IOException {
        URL urlObj = new URL(uri);
        // https连接使用系统默认的证书与主机名校验
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();


        // Headers must be set before connect, which is why this loop comes first; a null map sends
        // none.
        if (headers != null) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }

        // Timeouts are in milliseconds: 10 s to wait for data, 30 s to establish the connection.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(30000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        return conn;
    }
}
