/*
 * Builds one shared Retrofit client for the app's HTTP API and exposes its endpoints through the
 * ApiService interface. Every request goes through an OkHttp client whose HeaderInterceptor reads
 * the stored app and user tokens at send time, so a token saved after startup is used from the
 * next request on. Results arrive as RxJava2 Observables. Plain String or primitive bodies go to
 * the scalars converter. Every other type goes to a Gson converter, which first reads the JSON
 * "code" field, turns certain codes into token exceptions, and only then deserializes. The base
 * URL is read once, when getInstance first builds the client.
 */
package com.lordavia.rhythmicprogrammer.account;

import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.lordavia.rhythmicprogrammer.model.Advertisement;
import com.lordavia.rhythmicprogrammer.model.ConversionIntegrl;
import com.lordavia.rhythmicprogrammer.model.IntegralList;
import com.lordavia.rhythmicprogrammer.model.MusicExample;
import com.lordavia.rhythmicprogrammer.model.MusicPackage;
import com.lordavia.rhythmicprogrammer.model.ServerInfo;
import com.lordavia.rhythmicprogrammer.model.User;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.UserSound;
import com.lordavia.rhythmicprogrammer.model.http.BaiduToken;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.BuildConfig;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.PreferenceHelper;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Created lazily by getInstance and never reset, so a SERVER_URL preference stored after the
     * first call does not change the base URL of this instance.
     */
    private static ApiClient instance;
    private ApiService apiService;
    /**
     * Handed out by getHttpClient, so other requests made with it also pass through
     * HeaderInterceptor and carry the token headers.
     */
    private OkHttpClient httpClient;
    /**
     * Assigned in createService and captured by both converters that the custom factory creates.
     */
    private Gson gson;


    /**
     * Builds a new map on each call, so the headers always reflect the tokens stored at that
     * moment. A null or empty token is left out rather than sent as an empty header. With neither
     * token stored, the map is empty and the request goes out with no token headers.
     */
    public static Map<String,String> getHeaders(){
        Map<String, String> headerMap = new HashMap<String, String>();
        String appToken= AppTokenLoader.getInstance().getStoredToken();
        String userToken= UserTokenLoader.getInstance().getSavedUserToken();
        if(!TextUtils.isEmpty(appToken)){
            headerMap.put("Authorization", appToken);
        }

        if(!TextUtils.isEmpty(userToken)){
            headerMap.put("User-token", userToken);
        }
        // Logs only whether each token is present, printing "***" in place of the value, so the
        // token text does not reach the log.
        Logger.debug("getHeader UserToken值="+(TextUtils.isEmpty(userToken) ? "" : "***")+",appToken:"+(TextUtils.isEmpty(appToken) ? "" : "***"));
        return headerMap;
    }


    /**
     * Added to httpClient in the constructor, so it runs for every call made through ApiService or
     * through getHttpClient.
     */
    public static final class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // newBuilder copies the outgoing request, so its own URL, body and headers are kept
            // and the token headers are added on top.
            Request.Builder builder = chain.request().newBuilder();

            Map<String, String> headerMaps = getHeaders();
            for (String key : headerMaps.keySet()) {
                builder.addHeader(key, headerMaps.get(key));
            }
            Log.e("response ", "req head:" + headerMaps.keySet().toString());

            try {
                // A network failure is logged and rethrown unchanged, so the calling endpoint's
                // Observable still receives the IOException as an error.
                return chain.proceed(builder.build());
            } catch (IOException e) {
                Log.e("HttpService", "intercept error.", e);
                throw e;
            }
        }
    }


    /**
     * Synchronized so that two threads calling it for the first time at once cannot each build a
     * client.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {
        // The client must be assigned before createService runs, because createService passes
        // httpClient to Retrofit as the transport for every call.
        httpClient=new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        // Uses the "SERVER_URL" preference when one is stored, otherwise the build-time value.
        // Retrofit rejects a base URL that is malformed or does not end in "/", and that would
        // throw here, inside getInstance.
        apiService= (ApiService) createService(setting("SERVER_URL", BuildConfig.SERVER_URL),ApiService.class);
    }

    /**
     * A server address the app reads from its preferences, falling back to the built-in one.
     */
    public static String setting(String key, String defaultValue) {
        // Shared with the storage downloader, which reads its endpoint through this method too.
        String value = PreferenceHelper.getInstance().getString(key);
        // An empty stored string counts as missing. For example, setting("SERVER_URL",
        // BuildConfig.SERVER_URL) returns the build value when nothing or "" is stored, and the
        // stored value otherwise.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public OkHttpClient getHttpClient(){
        return httpClient;
    }


    public ApiService getApiService(){
        return apiService;
    }

    /**
     * Retrofit asks converter factories in the order they were added and uses the first one that
     * returns a converter. The scalars factory claims String and primitive types. The Gson factory
     * below returns a converter for every type, so it has to come last, or any factory added after
     * it would never be consulted.
     */
    private Object createService(String baseUrl, Class serviceClass) {
        gson = new Gson();
        //gson转换器工厂
        Converter.Factory gsonConverterFactory = new Converter.Factory() {

            // Serves parameters sent as a request body: it looks up the Gson adapter for the
            // declared parameter type and writes the value with it.
            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                     Retrofit retrofit) {
                //重写了requestBodyConverter 方法，把application/json; charset=UTF-8 类型的MediaType作为了标志
                TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
                // 自定义请求体转换器
                return new GsonRequestBodyConverter(gson, adapter);
            }

            /**
             * 重写父类 responseBodyConverter方法，在这个方法里面把自定义ResponseBodyConverter传进去
             *
             * @return 负责对接口返回的参数进行解析处理
             */
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                // The adapter is resolved from the full generic type, for example
                // ResponseResult<List<MusicPackage>>. That lets list elements deserialize as
                // MusicPackage rather than as generic maps.
                TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
                return new GsonResponseBodyConverter(gson, adapter);
            }
        };


        // RxJava2CallAdapterFactory turns each ApiService method into an Observable. The shared
        // httpClient supplies the header interceptor.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(gsonConverterFactory)
                .build()
                .create(serviceClass);
    }


    /**
     * @describe 对服务器返回的结果进行解析
     */
    class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;


        GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // string() reads the whole body into memory, so the same text can be parsed twice:
            // first loosely to read code, then by the typed adapter.
            String json = value.string();
            Logger.debug("convert convert:" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getInt throws JSONException when the text is not a JSON object or has no numeric
                // "code". The catch below turns that into an IOException.
                final int code = jsonObject.getInt("code");

                // Either of these codes raises InvalidAppTokenException instead of returning a
                // value, so the caller's Observable gets an error rather than a parsed
                // ResponseResult.
                if (code == 3333
                        || code == 2222
                        ) {
                    throw new ResponseResult.InvalidAppTokenException();
                }

                // This code raises UserTokenException in the same way. Any other code falls
                // through and is deserialized, leaving its handling to the caller.
                if (code == 55555
                        ) {
                    throw new ResponseResult.UserTokenException();
                }

                return adapter.fromJson(json);

            } catch (JSONException e) {
                // Retrofit delivers this IOException to the Observable as a failed call; the
                // JSONException itself is not attached.
                throw new IOException();
            } finally {
                // Closing in finally releases the body whether parsing succeeds, fails, or throws
                // one of the token exceptions.
                value.close();
            }
        }
    }



    /**
     * @describe 将入参转换为RequestBody
     */
    class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        /**
         * Every body this converter produces is labelled as UTF-8 JSON.
         */
        private final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        private final Charset UTF_8 = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the UTF-8 writer into the buffer. It must come before
            // readByteString, or bytes still held by the writer would be missing from the body.
            jsonWriter.close();
            return RequestBody.create(mediaType, buffer.readByteString());
        }

    }





    public interface ApiService {

        /********************************************************APP 更新*************************************************************/
        /**
         * 校验版本是否更新
         */
        @FormUrlEncoded
        @POST("/api/v1/version/check_update")
        Observable<ResponseResult<String>> checkUpdate(@Field("version") String version, @Field("conversion") String channelName);


        /********************************************************Access 校验*************************************************************/
        /**
         * 获取Auth验证Token
         *
         * @param appKey    应用KEY
         * @param secretKey 密钥
         */
        @FormUrlEncoded
        @POST("/api/v1/token/get_auth_token")
        Observable<ResponseResult<String>> getAuthToken(@Field("app_key") String appKey, @Field("secret_key") String secretKey);


        /********************************************************用户登录及用户授权*************************************************************/

        /**
         * 刷新用户Token
         *
         * @param userToken 原来的用户Token
         */
        @FormUrlEncoded
        @POST("/api/v1/token/update_user_token")
        Observable<ResponseResult<String>> refreshUserToken(@Field("old_user_token") String userToken);



        /**
         * 用户手机号登录
         *
         * @param phone    手机号
         * @param password 密码
         */
        @FormUrlEncoded
        @POST("/api/v1/user/login")
        Observable<ResponseResult<UserAndVipTime>> loginByPhone(@Field("phone") String phone, @Field("password") String password);


        /**
         * 用户邮箱登录
         *
         * @param email    邮箱
         * @param password 用戶密码
         */
        @FormUrlEncoded
        @POST("/api/v1/user/email_login")
        Observable<ResponseResult<UserAndVipTime>> loginByEmail(@Field("email") String email, @Field("password") String password);

        /**
         * 用户第三方的账号登陆
         *
         * @param photo        头像
         * @param nikeName     昵称
         * @param loginWay     登录的平台
         * @param otherAccount 第三方账户的唯一标识
         * @param userSex      用户的性别
         */
        @FormUrlEncoded
        @POST("/api/v1/user/other_login")
        Observable<ResponseResult<UserAndVipTime>> loginByThirdParty(@Field("user_img") String photo,
                                                             @Field("user_name") String nikeName,
                                                             @Field("user_sex") String userSex,
                                                             @Field("other_account") String otherAccount,
                                                             @Field("login_way") Integer loginWay
        );

        /**
         * 用户支付宝登录
         */
        @POST("/api/v1/user/zfb_login")
        @FormUrlEncoded
        Observable<ResponseResult<UserAndVipTime>> loginByAlipay(@Field("auth_code") String authCode);


        /**
         * 用户注册(手机号注册)
         *
         * @param phone 手机号码
         * @param password 密码
         * @param code 验证码
         */
        @FormUrlEncoded
        @POST("/api/v1/user/register")
        Observable<ResponseResult<UserAndVipTime>> registerByPhone(@Field("phone") String phone,@Field("password") String password,@Field("code") String code,@Field("code_token") String codeToken);

        /**
         * 用户邮箱注册
         */
        @FormUrlEncoded
        @POST("/api/v1/user/email_register")
        Observable<ResponseResult<UserAndVipTime>> registerByEmail(@Field("email") String email,@Field("password") String password,@Field("code") String code,@Field("code_token") String codeToken);


        /********************************************************登录注册Code*************************************************************/
        /**
         * 获取验证码
         *
         * @param phone 手机号码
         */
        @FormUrlEncoded
        @POST("/api/v1/user/get_cpatcha")
        Observable<ResponseResult<String>> getCaptcha(@Field("phone") String phone, @Field("type") Integer type);


        /********************************************************用户信息*************************************************************/

        /**
         * 获取用户信息
         */
        @POST("/api/v1/user/get_user_info")
        Observable<ResponseResult<User>> getUserInfo();




        /**
         * @describe 修改用户信息
         */
        @FormUrlEncoded
        @POST("/api/v1/user/update_user_info")
        Observable<ResponseResult<User>> updateUserInfo(@Field("e_image") String e_image, @Field("e_name") String e_name,
                                                @Field("e_email") String e_email, @Field("e_sex") int e_sex, @Field("e_birthday") String e_birthday);

        /**
         * @describe 设置用户邮箱
         */
        @FormUrlEncoded
        @POST("/api/v1/user/set_email")
        Observable<ResponseResult<String>> setEmail(@Field("email") String email, @Field("language") String lang);


        /**
         * @describe 发送忘记密码邮件
         */
        @FormUrlEncoded
        @POST("/api/v1/user/forget_password_email")
        Observable<ResponseResult<String>> sendForgetPasswordEmail(@Field("email") String email,@Field("language") String lang);

        /**
         * @describe 发送用户邮箱验证邮件
         */
        @FormUrlEncoded
        @POST("/api/v1/user/send_validation_email")
        Observable<ResponseResult<String>> sendValidationEmail(@Field("email") String email, @Field("language") String lang);

        /********************************************************注销账号*************************************************************/
        /**
         * @describe 注销用户账号
         */
        @POST("/api/v2/e_user/write_off")
        Observable<ResponseResult<String>> writeOffUser();

        /********************************************************用户积分*************************************************************/
        /**
         * @describe 首次登陆
         */
        @FormUrlEncoded
        @POST("/api/v1/integral/first_login")
        Observable<ResponseResult<String>> firstLoginIntegral(@Field("conversion_name") String conversionName);

        /**
         * @describe 更新积分
         */
        @FormUrlEncoded
        @POST("/api/v1/integral/update_integral")
        Observable<ResponseResult<ConversionIntegrl>> updateIntegral(@Field("i_type") Integer i_type,@Field("conversion_name") String conversionName);

        /**
         * @describe 获取用户积分信息
         */
        @FormUrlEncoded
        @POST("/api/v2/integral/get_integral")
        Observable<ResponseResult<ConversionIntegrl>> getIntegral(@Field("conversion_name") String conversionName);

        /**
         * 用户积分兑换模块
         */
        @FormUrlEncoded
        @POST("/api/v1/remove_ad_servers/conversion")
        Observable<ResponseResult<ServerInfo>> convertIntegralVip(@Field("integral_vip_id") Integer integral_vip_id);

        /********************************************************记录模块*************************************************************/

        /**
         * 获取积分记录
         */
        @FormUrlEncoded
        @POST("/api/v1/integral/get_users_record")
        Observable<ResponseResult<List<IntegralList>>> getIntegralRecords(@Field("page") Integer page, @Field("num")String num);


        /********************************************************音乐模块*************************************************************/

        /**
         * 修改配乐状态
         * @param id 修改的配乐id
         */
        @FormUrlEncoded
        @POST("/api/v1/user/set_status")
        Observable<ResponseResult<String>> setMusicStatus(@Field("music_id")Long id);

        /**
         * 收藏或者取消收藏
         */
        @FormUrlEncoded
        @POST("/api/v1/user/set_collect")
        Observable<ResponseResult<String>> setMusicCollect(@Field("music_id")Long id,@Field("type") Integer type);

        /**
         * 所有的歌曲包
         */
        @FormUrlEncoded
        @POST("/api/v2/music_package/list_music_package")
        Observable<ResponseResult<List<MusicPackage>>> listMusicPackages(@Field("page")int page,@Field("num")int num);


        /********************************************************样谱模块*************************************************************/
        /**
         * 分页返回样谱
         */
        @FormUrlEncoded
        @POST("/api/v2/example/list_example")
        Observable<ResponseResult<List<MusicExample>>> listExamples(@Field("page") int page);


        /********************************************************音色模块*************************************************************/

        /**
         * 获取用户的音色包
         */
        @POST("/api/v1/user_sound_package/user_list")
        Observable<ResponseResult<List<UserSound>>> getUserSounds();

        /**
         * 音色解锁
         * @param unlock_way 解锁方式
         */
        @FormUrlEncoded
        @POST("/api/v1/user_sound_package/unlock")
        Observable<ResponseResult<String>> unlockSoundPackage(@Field("sound_package_id")int sound_package_id,@Field("unlock_way") int unlock_way,@Field("integral") int integral);


        /**
         * 获取去广告服务列表
         */
        @FormUrlEncoded
        @POST("/api/v1/remove_ad_servers/get_list")
        Observable<ResponseResult<Advertisement>> getAdvertisements(@Field("conversion_type") String conversionType);


        /**
         * Sends no form fields; only the token headers from HeaderInterceptor go with the request.
         */
        @POST("/api/v1/remove_ad_servers/current_user")
        Observable<ResponseResult<ServerInfo>> getCurrentUserAd();


        /**
         * 获取百度token
         */
        @POST("/api/v1/baidu_api/bos_write")
        Observable<ResponseResult<BaiduToken>> getBosToken();

        /**
         * 获取百度token
         */
        @POST("/api/v1/baidu_api/bos_read")
        Observable<ResponseResult<BaiduToken>> readBosToken();


    }




}
