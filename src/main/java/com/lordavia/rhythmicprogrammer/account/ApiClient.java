package com.lordavia.rhythmicprogrammer.account;

import android.text.TextUtils;
import android.util.Log;

import c.b.b0;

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
import com.lordavia.rhythmicprogrammer.utils.Logger;

import e.c0;
import e.d0;
import e.e0;
import e.f0;
import e.w;
import e.x;
import e.z;

import g.t;
import g.w.a.h_2;
import g.y.o;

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
    private static ApiClient instance;
    private ApiService apiService;
    private z retrofit;
    private Gson gson;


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
        Logger.debug("getHeader UserToken值="+(TextUtils.isEmpty(userToken) ? "" : "***")+",appToken:"+(TextUtils.isEmpty(appToken) ? "" : "***"));
        return headerMap;
    }


    public static final class HeaderInterceptor implements w {
        @Override
        public e0 intercept(w.a_2 chain) throws IOException {
            c0.a_2 builder = chain.request().f();

            Map<String, String> headerMaps = getHeaders();
            for (String key : headerMaps.keySet()) {
                builder.a(key, headerMaps.get(key));
            }
            Log.e("response ", "req head:" + headerMaps.keySet().toString());

            try {
                return chain.a(builder.a());
            } catch (IOException e) {
                Log.e("HttpService", "intercept error.", e);
                throw e;
            }
        }
    }


    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {
        retrofit=new z.b_2().a(new HeaderInterceptor()).a();
        apiService= (ApiService) createService("",ApiService.class);
    }

    public z getRetrofit(){
        return retrofit;
    }


    public ApiService getApiService(){
        return apiService;
    }

    private Object createService(String baseUrl, Class servicefClass) {
        gson = new Gson();
        //gson转换器工厂
        g.g_2.a_2 gsonConverterFactory = new g.g_2.a_2() {

            @Override
            public g.g_2<?, d0> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                     t retrofit) {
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
            public g.g_2<f0, ?> responseBodyConverter(Type type, Annotation[] annotations, t retrofit) {
                TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
                return new GsonResponseBodyConverter(gson, adapter);
            }
        };


        return new t.b_2()
                .a(baseUrl)
                .a(retrofit)
                .a(h_2.a())
                .a(g.x.b.c_2.a())
                .a(gsonConverterFactory)
                .a()
                .a(servicefClass);
    }


    /**
     * @describe 对服务器返回的结果进行解析
     */
    class GsonResponseBodyConverter<T> implements g.g_2<f0, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;


        GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(f0 value) throws IOException {
            String response = value.string();
            String json=response;
            Logger.debug("convert convert:" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                final int code = jsonObject.getInt("code");

                if (code == 3333
                        || code == 2222
                        ) {
                    throw new ResponseResult.InvalidAppTokenException();
                }

                if (code == 55555
                        ) {
                    throw new ResponseResult.UserTokenException();
                }

                return adapter.fromJson(json);

            } catch (JSONException e) {
                throw new IOException();
            } finally {
                value.close();
            }
        }
    }



    /**
     * @describe 将入参转换为RequestBody
     */
    class GsonRequestBodyConverter<T> implements g.g_2<T, d0> {
        private final x mediaType = x.b("application/json; charset=UTF-8");
        private final Charset UTF_8 = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public d0 convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            jsonWriter.close();
            return d0.create(mediaType, buffer.readByteString());
        }

    }





    public interface ApiService {

        /********************************************************APP 更新*************************************************************/
        /**
         * 校验版本是否更新
         */
        @g.y.e_2
        @o("/api/v1/version/check_update")
        b0<ResponseResult<String>> checkUpdate(@g.y.c_2("version") String version, @g.y.c_2("conversion") String channelName);


        /********************************************************Access 校验*************************************************************/
        /**
         * 获取Auth验证Token
         *
         * @param appKey    应用KEY
         * @param secretKey 密钥
         */
        @g.y.e_2
        @o("/api/v1/token/get_auth_token")
        b0<ResponseResult<String>> getAuthToken(@g.y.c_2("app_key") String appKey, @g.y.c_2("secret_key") String secretKey);


        /********************************************************用户登录及用户授权*************************************************************/

        /**
         * 刷新用户Token
         *
         * @param userToken 原来的用户Token
         */
        @g.y.e_2
        @o("/api/v1/token/update_user_token")
        b0<ResponseResult<String>> refreshUserToken(@g.y.c_2("old_user_token") String userToken);



        /**
         * 用户手机号登录
         *
         * @param phone    手机号
         * @param password 密码
         */
        @g.y.e_2
        @o("/api/v1/user/login")
        b0<ResponseResult<UserAndVipTime>> loginByPhone(@g.y.c_2("phone") String phone, @g.y.c_2("password") String password);


        /**
         * 用户邮箱登录
         *
         * @param email    邮箱
         * @param password 用戶密码
         */
        @g.y.e_2
        @o("/api/v1/user/email_login")
        b0<ResponseResult<UserAndVipTime>> loginByEmail(@g.y.c_2("email") String email, @g.y.c_2("password") String password);

        /**
         * 用户第三方的账号登陆
         *
         * @param photo        头像
         * @param nikeName     昵称
         * @param loginWay     登录的平台
         * @param otherAccount 第三方账户的唯一标识
         * @param userSex      用户的性别
         */
        @g.y.e_2
        @o("/api/v1/user/other_login")
        b0<ResponseResult<UserAndVipTime>> loginByThirdParty(@g.y.c_2("user_img") String photo,
                                                             @g.y.c_2("user_name") String nikeName,
                                                             @g.y.c_2("user_sex") String userSex,
                                                             @g.y.c_2("other_account") String otherAccount,
                                                             @g.y.c_2("login_way") Integer loginWay
        );

        /**
         * 用户支付宝登录
         */
        @o("/api/v1/user/zfb_login")
        @g.y.e_2
        b0<ResponseResult<UserAndVipTime>> loginByAlipay(@g.y.c_2("auth_code") String authCode);


        /**
         * 用户注册(手机号注册)
         *
         * @param phone 手机号码
         * @param password 密码
         * @param code 验证码
         */
        @g.y.e_2
        @o("/api/v1/user/register")
        b0<ResponseResult<UserAndVipTime>> registerByPhone(@g.y.c_2("phone") String phone,@g.y.c_2("password") String password,@g.y.c_2("code") String code,@g.y.c_2("code_token") String codeToken);

        /**
         * 用户邮箱注册
         */
        @g.y.e_2
        @o("/api/v1/user/email_register")
        b0<ResponseResult<UserAndVipTime>> registerByEmail(@g.y.c_2("email") String email,@g.y.c_2("password") String password,@g.y.c_2("code") String code,@g.y.c_2("code_token") String codeToken);


        /********************************************************登录注册Code*************************************************************/
        /**
         * 获取验证码
         *
         * @param phone 手机号码
         */
        @g.y.e_2
        @o("/api/v1/user/get_cpatcha")
        b0<ResponseResult<String>> getCaptcha(@g.y.c_2("phone") String phone, @g.y.c_2("type") Integer type);


        /********************************************************用户信息*************************************************************/

        /**
         * 获取用户信息
         */
        @o("/api/v1/user/get_user_info")
        b0<ResponseResult<User>> getUserInfo();




        /**
         * @describe 修改用户信息
         */
        @g.y.e_2
        @o("/api/v1/user/update_user_info")
        b0<ResponseResult<User>> updateUserInfo(@g.y.c_2("e_image") String e_image, @g.y.c_2("e_name") String e_name,
                                                @g.y.c_2("e_email") String e_email, @g.y.c_2("e_sex") int e_sex, @g.y.c_2("e_birthday") String e_birthday);

        /**
         * @describe 设置用户邮箱
         */
        @g.y.e_2
        @o("/api/v1/user/set_email")
        b0<ResponseResult<String>> setEmail(@g.y.c_2("email") String email, @g.y.c_2("language") String lang);


        /**
         * @describe 发送忘记密码邮件
         */
        @g.y.e_2
        @o("/api/v1/user/forget_password_email")
        b0<ResponseResult<String>> sendForgetPasswordEmail(@g.y.c_2("email") String email,@g.y.c_2("language") String lang);

        /**
         * @describe 发送用户邮箱验证邮件
         */
        @g.y.e_2
        @o("/api/v1/user/send_validation_email")
        b0<ResponseResult<String>> sendValidationEmail(@g.y.c_2("email") String email, @g.y.c_2("language") String lang);

        /********************************************************注销账号*************************************************************/
        /**
         * @describe 注销用户账号
         */
        @o("/api/v2/e_user/write_off")
        b0<ResponseResult<String>> writeOffUser();

        /********************************************************用户积分*************************************************************/
        /**
         * @describe 首次登陆
         */
        @g.y.e_2
        @o("/api/v1/integral/first_login")
        b0<ResponseResult<String>> firstLoginIntegral(@g.y.c_2("conversion_name") String conversionName);

        /**
         * @describe 更新积分
         */
        @g.y.e_2
        @o("/api/v1/integral/update_integral")
        b0<ResponseResult<ConversionIntegrl>> updateIntegral(@g.y.c_2("i_type") Integer i_type,@g.y.c_2("conversion_name") String conversionName);

        /**
         * @describe 获取用户积分信息
         */
        @g.y.e_2
        @o("/api/v2/integral/get_integral")
        b0<ResponseResult<ConversionIntegrl>> getIntegral(@g.y.c_2("conversion_name") String conversionName);

        /**
         * 用户积分兑换模块
         */
        @g.y.e_2
        @o("/api/v1/remove_ad_servers/conversion")
        b0<ResponseResult<ServerInfo>> convertIntegralVip(@g.y.c_2("integral_vip_id") Integer integral_vip_id);

        /********************************************************记录模块*************************************************************/

        /**
         * 获取积分记录
         */
        @g.y.e_2
        @o("/api/v1/integral/get_users_record")
        b0<ResponseResult<List<IntegralList>>> getIntegralRecords(@g.y.c_2("page") Integer page, @g.y.c_2("num")String num);


        /********************************************************音乐模块*************************************************************/

        /**
         * 修改配乐状态
         * @param id 修改的配乐id
         */
        @g.y.e_2
        @o("/api/v1/user/set_status")
        b0<ResponseResult<String>> setMusicStatus(@g.y.c_2("music_id")Long id);

        /**
         * 收藏或者取消收藏
         */
        @g.y.e_2
        @o("/api/v1/user/set_collect")
        b0<ResponseResult<String>> setMusicCollect(@g.y.c_2("music_id")Long id,@g.y.c_2("type") Integer type);

        /**
         * 所有的歌曲包
         */
        @g.y.e_2
        @o("/api/v2/music_package/list_music_package")
        b0<ResponseResult<List<MusicPackage>>> listMusicPackages(@g.y.c_2("page")int page,@g.y.c_2("num")int num);


        /********************************************************样谱模块*************************************************************/
        /**
         * 分页返回样谱
         */
        @g.y.e_2
        @o("/api/v2/example/list_example")
        b0<ResponseResult<List<MusicExample>>> listExamples(@g.y.c_2("page") int page);


        /********************************************************音色模块*************************************************************/

        /**
         * 获取用户的音色包
         */
        @o("/api/v1/user_sound_package/user_list")
        b0<ResponseResult<List<UserSound>>> getUserSounds();

        /**
         * 音色解锁
         * @param unlock_way 解锁方式
         */
        @g.y.e_2
        @o("/api/v1/user_sound_package/unlock")
        b0<ResponseResult<String>> unlockSoundPackage(@g.y.c_2("sound_package_id")int sound_package_id,@g.y.c_2("unlock_way") int unlock_way,@g.y.c_2("integral") int integral);


        /**
         * 获取去广告服务列表
         */
        @g.y.e_2
        @o("/api/v1/remove_ad_servers/get_list")
        b0<ResponseResult<Advertisement>> getAdvertisements(@g.y.c_2("conversion_type") String conversionType);


        @o("/api/v1/remove_ad_servers/current_user")
        b0<ResponseResult<ServerInfo>> getCurrentUserAd();


        /**
         * 获取百度token
         */
        @o("/api/v1/baidu_api/bos_write")
        b0<ResponseResult<BaiduToken>> getBosToken();

        /**
         * 获取百度token
         */
        @o("/api/v1/baidu_api/bos_read")
        b0<ResponseResult<BaiduToken>> readBosToken();


    }




}
