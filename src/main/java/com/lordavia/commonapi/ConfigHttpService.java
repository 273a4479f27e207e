/*
 * Builds Retrofit clients for a config API and handles their JSON traffic. One OkHttpClient with
 * HttpInterceptor adds device, app, locale and token headers to each CommonInterface call and logs
 * the request and its duration. DownloadInterface uses its own Retrofit without that client, so it
 * gets none of those headers. Request objects are written as UTF-8 JSON by
 * GsonRequestBodyConverter, and GsonResponseBodyConverter unwraps the outer "data" envelope, turns
 * some status codes into exceptions and hands the inner object to Gson. The client must exist
 * before createService runs, because that method reads it.
 */
package com.lordavia.commonapi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.lordavia.commonapi.entiy.Config;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.DiscountRequest;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.commonapi.entiy.UpdateOaidConfigResult;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonapi.util.PreferenceStore;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 该类实现了读取配置数据的接口，
 * 依赖于{@link Context}
 */
public class ConfigHttpService {
	private final OkHttpClient okHttpClient;
	private final DownloadInterface downloadInterface;
	private final CommonInterface commonInterface;
	private Context context;
	protected ConfigHttpService(final Context context, String api_config_url) {
        // The client is built first because createService passes this field to Retrofit;
        // reordering would hand Retrofit a null client.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpInterceptor(context)).build();
        this.context = context;
        commonInterface = createService(api_config_url,CommonInterface.class);
        downloadInterface = createDownloadService(api_config_url);
    }

	private Gson gson;
    /**
     * Each call replaces the shared gson field, which both converter methods below read lazily
     * when Retrofit asks for a converter.
     */
    protected <T> T createService(String baseUrl,Class<T> clazz) {
        gson = new Gson();
        Converter.Factory gsonConverterFactory = new Converter.Factory() {
            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
                return new GsonRequestBodyConverter<>(gson, adapter);
            }

            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
                return new GsonResponseBodyConverter<>(gson, adapter);
            }
        };
        
        // Scalars is registered before the Gson factory, so String and primitive bodies are
        // converted by it and all other types fall through to the custom Gson converters.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(gsonConverterFactory)
                .build();
        return retrofit.create(clazz);
    }

    /**
     * This Retrofit has no custom client, so downloads skip HttpInterceptor and use Retrofit's
     * default OkHttp settings.
     */
    protected DownloadInterface createDownloadService(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(DownloadInterface.class);
    }

	public DownloadInterface getDownloadInterface() {
		return downloadInterface;
	}

	public CommonInterface getCommonInterface() {
		return commonInterface;
	}

	public interface DownloadInterface {
		@Streaming
		@GET
		Call<ResponseBody> downloadFile(@Url String fileUrl);
	}
	public interface CommonInterface {
		/**
		 * 获取配置数据
         * @param versionCode 提交的版本号
		 */
	    @FormUrlEncoded
		@POST("config/v4/config/get_config")
	    Observable<ResponseResult<Config>> getConfig(@Field("versionCode") int versionCode);


        /**
         * 获取用户折扣信息
         */
        @POST("config/v4/config/user_get_discount")
        Observable<ResponseResult<Discount>> getDiscount(@Body DiscountRequest body);

        /**
         * 用户使用一次折扣
         */
        @FormUrlEncoded
	    @POST("config/v3/config/useDiscount")
	    Observable<ResponseResult<String>> useDiscount(@Field("repTiming") String repTiming, @Field("id") String id);
        /**
         * The int argument is sent as the form field version_code, whatever the Java parameter
         * name suggests.
         */
        @FormUrlEncoded
        @POST("config/v3/oaid-cert/check_version")
        Observable<ResponseResult<UpdateOaidConfigResult>>  updateOaidConfig(@Field("version_code") int status,@Field("app_id") String appId);
	}

	public static final class HttpInterceptor implements Interceptor {
        private final Context mContext;

        HttpInterceptor(Context context) {
            mContext = context;
        }

        /**
         * Writes the body into an okio Buffer and reads it back as UTF-8 for logging; an
         * IOException yields the fixed text "did not work" instead of failing the request.
         */
        private static String stringifyRequestBody(Request request) {
            try {
                final Request copy = request;
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (final IOException e) {
                return "did not work";
            }
        }

        /**
         * Builds a fresh map on every request, so token changes made elsewhere apply to the next
         * call without rebuilding the client.
         */
        public Map<String, String> getHeader() {
            Map<String, String> header = new HashMap<>();
            String appToken = TokenRefresher.getInstance().getAppToken();
            String userToken = UserManager.getInstance().getUserToken();
            if (!TextUtils.isEmpty(appToken)) {
                header.put("Authorization", appToken);
            }

            // The userid header is only attempted when a user token exists; an empty id is left
            // out.
            if (!TextUtils.isEmpty(userToken)) {
                header.put("User-token", userToken);
                String userid = ApiManager.instance().getUser().getId();
                if (!TextUtils.isEmpty(userid)) {
                    header.put("userid", userid);
                }
            }
            // 令牌只记录是否存在，不记录其值
            log("getHeader UserToken值=" + (TextUtils.isEmpty(userToken) ? "" : "***")
                    + ",appToken:" + (TextUtils.isEmpty(appToken) ? "" : "***"));

            // Language is joined as language-country, for example "en" and "US" give "en-US"; an
            // empty country gives "en-".
            Locale locale = mContext.getResources().getConfiguration().locale;
            String lg = locale.getLanguage() + "-" + locale.getCountry();
            String imei = PreferenceStore.getInstance().getString("KEY_IMEI");
            // The stored IMEI is preferred for the oaid header, and the stored OAID value is used
            // only when the IMEI is empty.
            if (TextUtils.isEmpty(imei)) {
                header.put("oaid", PreferenceStore.getInstance().getString("KEY_OAID"));
            } else {
                header.put("oaid", imei);
            }
            header.put("app", ApiManager.getInstance().getAppInfo().getApplicationId());
            header.put("version", ApiManager.getInstance().getAppInfo().getVersion());
            header.put("versionCode", String.valueOf(ApiManager.getInstance().getAppInfo().getVersionCode()));
            header.put("channel", ApiManager.getInstance().getAppInfo().getChannel());
            header.put("language", lg);
            header.put("Accept", "application/json");

            return header;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request.Builder builder = chain.request().newBuilder();
            final Map<String, String> header = getHeader();

            // Null values are skipped because OkHttp's addHeader rejects null; addHeader appends
            // rather than replaces, so a header already on the request would be sent twice.
            for (String key : header.keySet()) {
                final String value = header.get(key);
                if (value != null) {
                    builder.addHeader(key, value);
                }
            }

            Response response;
            try {
                final long t1 = System.nanoTime();
                final Request request = builder.build();

                if (LogUtil.isDebug) {
                    final Request logRequest = request.newBuilder().build();
                    // Only header names are logged, so token values never reach the debug log.
                    log("req :" + request.url() + ",head:" + header.keySet().toString() + ",requestbody:" + stringifyRequestBody(logRequest));
                }
                response = chain.proceed(request);
                // Nanoseconds divided by 1e6 give milliseconds, for example 25,000,000 ns logs as
                // 25.0.
                double time = (System.nanoTime() - t1) / 1e6d;
                log("req :" + request.url() + ",time:" + time);
            } catch (IOException e) {
                // The failure is logged and rethrown unchanged, so callers still receive the
                // original IOException.
                LogUtil.error("LordaviaCommonApi", "intercept error.", e);
                throw e;
            }
            return response;
        }
    }

	public static class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // string() consumes the body, so the raw text is kept here and parsed with org.json
            // before Gson sees it.
            String response = value.string();
            log("convert convert:" + response);
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // Without a top-level "data" object the envelope must carry "errMsg"; if that is
                // missing too, getString throws JSONException, which surfaces as an IOException.
                if (!jsonObject.has("data")) {
                    String errorMsg = jsonObject.getString("errMsg");
                    throw new ResponseResult.InnerRequestException(errorMsg);
                }
                final JSONObject dataObj = jsonObject.getJSONObject("data");
                // A missing "code" also throws JSONException; codes 3333 and 2222 map to
                // InvalidAppTokenException and 55555 to UserTokenException before any parsing into
                // T.
                final int status = dataObj.getInt("code");
                if (status == 3333 || status == 2222) {
                    throw new ResponseResult.InvalidAppTokenException();
                }
                if (status == 55555) {
                    throw new ResponseResult.UserTokenException();
                }

                // Putting null into an org.json object removes the key, so {"code":0,"data":""}
                // becomes {"code":0} and the adapter leaves the data field unset.
                if (!dataObj.has("data") || TextUtils.isEmpty(dataObj.getString("data"))) {//没有返回数据
                    dataObj.put("data", null);
                }

                if (TextUtils.isEmpty(dataObj.toString())) {
                    return null;
                }
                // The adapter parses the inner object, not the outer envelope, so T must match the
                // shape of the nested "data" object.
                return adapter.fromJson(dataObj.toString());
               
            } catch (JSONException e) {
                // Any JSON structure error is reported to Retrofit as a plain IOException without
                // the parser message.
                throw new IOException();
            } finally {
                // The finally block closes the body even when an exception is thrown above.
                value.close();
            }
        }
    }

    private static void log(String msg) {
        LogUtil.debug("LordaviaCommonApi", msg);
    }

    /**
     * 实现 GoogleGson 请求体转换
     */
    static class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF_8 = StandardCharsets.UTF_8;
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // Gson writes through a UTF-8 OutputStreamWriter into the in-memory Buffer.
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter; without it, characters still
            // held in the writer would be missing from the bytes read next.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
