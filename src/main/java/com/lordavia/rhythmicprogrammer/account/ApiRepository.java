package com.lordavia.rhythmicprogrammer.account;

import android.text.TextUtils;

import c.b.b0;
import c.b.g0;
import c.b.h0;
import c.b.i0;
import c.b.x0.o;

import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MediaFiles;
import com.lordavia.common.MyApp;
import com.lordavia.rhythmicprogrammer.db.SoundPackageDao;
import com.lordavia.rhythmicprogrammer.model.MusicExample;
import com.lordavia.rhythmicprogrammer.model.UserAndVipTime;
import com.lordavia.rhythmicprogrammer.model.http.BaiduToken;
import com.lordavia.rhythmicprogrammer.model.http.ResponseResult;
import com.lordavia.rhythmicprogrammer.utils.HeadImageUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ApiRepository {

	public static final String emptyString = "";
	public static final String appKey = "YOUR_APP_KEY";

	private static ApiRepository instance;
	c.b.u0.b_2 disposables = new c.b.u0.b_2();

	private ApiRepository() {
	}


	public static synchronized ApiRepository getInstance() {
		if (instance == null) {
			instance = new ApiRepository();
		}
		return instance;
	}


	/**
	 * App Token无效时，强制重新获取Token后重试一次
	 */
	private static <T> h0<T, T> retryWithRefreshedToken() {
		return new h0<T, T>() {
			@Override
			public g0<T> a(b0<T> upstream) {
				return upstream
						.A(new o<b0<Throwable>, g0<?>>() {
							private int retryCount = 0;

							@Override
							public g0<?> apply(b0<Throwable> errors) throws Exception {
								return errors.o(new o<Throwable, g0<?>>() {
									@Override
									public g0<?> apply(Throwable error) throws Exception {
										Logger.debug("" + error);
										if (retryCount > 0) {
											return b0.b(new Throwable("重试次数达到最大"));
										} else if (error instanceof ResponseResult.InvalidAppTokenException) {
											retryCount++;
											return AppTokenLoader.getInstance().getTokenForced();
										} else {
											return b0.b(error);
										}
									}
								});
							}
						})
						.c(c.b.e1.b_2.b())
						.o(20, TimeUnit.SECONDS)//需要加入超时
						.a(c.b.s0.d.a_2.a());
			}
		};
	}

	private static <T> h0<T, T> retryWithCachedToken() {
		return new h0<T, T>() {
			@Override
			public g0<T> a(b0<T> upstream) {
				return upstream
						.A(new o<b0<Throwable>, g0<?>>() {
							private int retryCount = 0;

							@Override
							public g0<?> apply(b0<Throwable> errors) throws Exception {
								return errors.o(new o<Throwable, g0<?>>() {
									@Override
									public g0<?> apply(Throwable error) throws Exception {
										Logger.warn("", error);
										if (retryCount > 0) {
											return b0.b(new Throwable("重试次数达到最大"));
										} else if (error instanceof ResponseResult.InvalidAppTokenException) {
											retryCount++;
											return AppTokenLoader.getInstance().getToken();
										} else {
											return b0.b(error);
										}
									}
								});
							}
						});
			}
		};
	}


	public b0<BaiduToken> fetchBaiduToken() {
		return fetchAppToken().o(new o<String, g0<ResponseResult<BaiduToken>>>() {
			@Override
			public g0<ResponseResult<BaiduToken>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().getBaiduToken();
			}
		}).u(new o<ResponseResult<BaiduToken>, BaiduToken>() {
			@Override
			public BaiduToken apply(ResponseResult<BaiduToken> baiduTokenResponseResult) throws Exception {
				return baiduTokenResponseResult.getData();
			}
		}).a(retryWithCachedToken());
	}

	public b0<ResponseResult<String>> requestVerifyCode(final String phone, final String type) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<String>>>() {
			@Override
			public g0<ResponseResult<String>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().sendVerifyCode(phone, type);
			}
		}).a(retryWithRefreshedToken());
	}

	public b0<ResponseResult<UserAndVipTime>> login(final String account, final String password) {

		return fetchAppToken().o(new o<String, g0<ResponseResult<UserAndVipTime>>>() {
			@Override
			public g0<ResponseResult<UserAndVipTime>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().login(account, password);
			}
		}).u(new o<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
			@Override
			public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
				if (userAndVipTimeResp.getCode() == 0) {
					UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
				} else {
					userAndVipTimeResp = null;
				}
				return userAndVipTimeResp;
			}
		}).a(retryWithRefreshedToken());
	}

	public b0<ResponseResult<String>> validateCode(final String phone, final String code) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<String>>>() {
			@Override
			public g0<ResponseResult<String>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().validateCode(phone, code);
			}
		}).a(retryWithRefreshedToken());
	}

	/**
	 * 子线程获取数据，主线程发送数据
	 */
	public static <T> h0<T, T> getSchedulers() {
		return new h0<T, T>() {
			@Override
			public g0<T> a(b0<T> upstream) {
				return upstream.c(c.b.e1.b_2.b()).a(c.b.s0.d.a_2.a());
			}
		};
	}

	public b0<ResponseResult<UserAndVipTime>> registerUser(final String phone, final String password, final String code, final String nickname) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<UserAndVipTime>>>() {
			@Override
			public g0<ResponseResult<UserAndVipTime>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().register(phone, password, code, nickname);
			}
		}).u(new o<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
			@Override
			public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
				if (userAndVipTimeResp.getCode() == 0) {
					userAndVipTimeResp.getData().setFirst_login(true);
					UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
				}
				return userAndVipTimeResp;
			}
		}).a(retryWithRefreshedToken());
	}

	public b0<ResponseResult<UserAndVipTime>> loginQuick(final String phone, final String code) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<UserAndVipTime>>>() {
			@Override
			public g0<ResponseResult<UserAndVipTime>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().loginQuick(phone, code);
			}
		}).u(new o<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
			@Override
			public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
				if (userAndVipTimeResp.getCode() == 0) {
					UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
				}
				return userAndVipTimeResp;
			}
		}).a(retryWithRefreshedToken());
	}

	private b0<String> fetchAppToken() {
		return b0.d(new Callable<g0<String>>() {
			@Override
			public g0<String> call() throws Exception {
				String token = AppTokenLoader.getInstance().getStoredToken();
				if (TextUtils.isEmpty(token)) {
					throw new ResponseResult.InvalidAppTokenException();
				} else {
					Logger.debug("");
					return b0.n(token);
				}
			}
		});
	}

	public b0<BaiduToken> uploadImageToBos(final String imagePath) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<BaiduToken>>>() {
					@Override
					public g0<ResponseResult<BaiduToken>> apply(String token) throws Exception {
						return ApiClient.getInstance().getApiService().getBaiduToken();
					}
				})
				.u(new o<ResponseResult<BaiduToken>, BaiduToken>() {
					@Override
					public BaiduToken apply(ResponseResult<BaiduToken> baiduTokenResponseResult) throws Exception {
						BaiduToken baiduToken = baiduTokenResponseResult.getData();
						BosClientConfiguration config = new BosClientConfiguration();
						config.setCredentials(new DefaultBceSessionCredentials(baiduToken.getAccessKeyId(), baiduToken.getSecretAccessKey(), baiduToken.getSessionToken()));
						config.setEndpoint("https://gz.bcebos.com");
						BosClient client = new BosClient(config);

						try {
							File file = new File(imagePath);
							String e_image = UserAccount.getInstance().getUser2().getE_image();
							client.putObject("rhythmicprogrammer-app", e_image, file);
							//保存头像到本地
							MediaFiles.saveImage(file.getPath(), HeadImageUtils.getLocalImageFile(e_image, MyApp.getContext(), UserAccount.getInstance().getUser2()).toString());
							//发出修改头像成功的广播
							LocalBroadcastHelper.sendShowUserImage();
						} catch (Exception e) {
							Logger.error("Error Message: " + e.getMessage());
						}
						return baiduToken;
					}
				})
				.a(retryWithRefreshedToken());
	}


	public b0<List<MusicExample>> getMusicExamples() {
		b0<List<MusicExample>> music1 = new b0<List<MusicExample>>() {
			@Override
			protected void e(i0<? super List<MusicExample>> emitter) {
				emitter.a(SoundPackageDao.getInstance().queryMusicExamples());
				emitter.d();
			}
		}.a(ApiRepository.getSchedulers());

		b0<List<MusicExample>> music2 = fetchAppToken().o(new o<String, g0<ResponseResult<List<MusicExample>>>>() {
			@Override
			public g0<ResponseResult<List<MusicExample>>> apply(String s) throws Exception {
				return ApiClient.getInstance().getApiService().getMusicExamples(1);
			}
		}).u(new o<ResponseResult<List<MusicExample>>, List<MusicExample>>() {
			@Override
			public List<MusicExample> apply(ResponseResult<List<MusicExample>> listResponseResult) throws Exception {
				return listResponseResult.getData();
			}
		}).a(retryWithRefreshedToken());

		return b0.c(music1, music2);
	}

	public b0<ResponseResult<UserAndVipTime>> bindThirdParty(final String openId, final String platform, final String nickname, final String portraitUrl) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<UserAndVipTime>>>() {
					@Override
					public g0<ResponseResult<UserAndVipTime>> apply(String s) throws Exception {
						return ApiClient.getInstance().getApiService().bindThirdParty(openId, platform, nickname, portraitUrl);
					}
				})
				.u(new o<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
					@Override
					public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
						if (userAndVipTimeResp.getCode() == 0) {
							userAndVipTimeResp.getData().setFirst_login(true);
							UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
						}
						return userAndVipTimeResp;
					}
				})
				.a(retryWithRefreshedToken());
	}

	public b0<ResponseResult<String>> fetchByType(final String type, final int page) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<String>>>() {
					@Override
					public g0<ResponseResult<String>> apply(String s) throws Exception {
						return ApiClient.getInstance().getApiService().fetchByType(type, page);
					}
				}
		).a(retryWithRefreshedToken());
	}

	public b0<ResponseResult<UserAndVipTime>> loginWithToken(final String token) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<UserAndVipTime>>>() {
					@Override
					public g0<ResponseResult<UserAndVipTime>> apply(String appToken) throws Exception {
						return ApiClient.getInstance().getApiService().loginWithToken(token);
					}
				})
				.u(new o<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
					@Override
					public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
						if (userAndVipTimeResp.getCode() == 0) {
							UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
						} else {
							userAndVipTimeResp = null;
						}
						return userAndVipTimeResp;
					}
				})
				.a(retryWithRefreshedToken());
	}

	public b0<ResponseResult<UserAndVipTime>> loginWithDevice(final String openId, final String platform, final String nickname, final String portraitUrl, final int type) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<UserAndVipTime>>>() {
					@Override
					public g0<ResponseResult<UserAndVipTime>> apply(String token) throws Exception {
						return ApiClient.getInstance().getApiService().loginWithDevice(openId, platform, nickname, portraitUrl, type);
					}
				})
				.u(new o<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
					@Override
					public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
						if (userAndVipTimeResp.getCode() == 0) {
							UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
						} else {
							userAndVipTimeResp = null;
						}
						return userAndVipTimeResp;
					}
				})
				.a(retryWithRefreshedToken());
	}

	public b0<ResponseResult<String>> feedbackWithType(final String type, final String content) {
		return fetchAppToken().o(new o<String, g0<ResponseResult<String>>>() {
			@Override
			public g0<ResponseResult<String>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().feedbackWithType(type, content);
			}
		}).a(retryWithRefreshedToken());
	}


}
