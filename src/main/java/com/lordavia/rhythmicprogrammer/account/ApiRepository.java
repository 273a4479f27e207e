/*
 * Wraps each account-related server call in an RxJava pipeline: check that an app token is stored,
 * call the ApiClient service, then post-process the response. fetchAppToken gates every call by
 * failing with InvalidAppTokenException when no token is stored. The two retry transformers react
 * to that same exception by loading a token through AppTokenLoader and resubscribing once. Login
 * and register calls save a successful result (code 0) into the UserAccount singleton before
 * passing the response on. Nothing runs until a caller subscribes, and every method except
 * fetchBaiduToken delivers its results on the Android main thread.
 */
package com.lordavia.rhythmicprogrammer.account;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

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
import com.lordavia.rhythmicprogrammer.utils.DeviceInfo;
import com.lordavia.rhythmicprogrammer.utils.HeadImageUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ApiRepository {

	public static final String emptyString = "";
	/**
	 * Sent as the first argument of every app-token request that AppTokenLoader makes.
	 */
	public static final String appKey = "YOUR_APP_KEY";

	private static ApiRepository instance;
	io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	private ApiRepository() {
	}


	/**
	 * Lazily creates the one shared instance; synchronized so two threads cannot both construct
	 * one.
	 */
	public static synchronized ApiRepository getInstance() {
		if (instance == null) {
			instance = new ApiRepository();
		}
		return instance;
	}


	/**
	 * App Token无效时，强制重新获取Token后重试一次
	 */
	private static <T> ObservableTransformer<T, T> retryWithRefreshedToken() {
		// Besides the single retry, the chain subscribes on the io scheduler and delivers on the
		// main thread. It fails with a TimeoutException if no item arrives within 20 seconds of
		// subscription, and that window includes any retry.
		return new ObservableTransformer<T, T>() {
			@Override
			public ObservableSource<T> apply(Observable<T> upstream) {
				return upstream
						.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
							// Counts token retries. It lives in the handler object created once
							// per application of the transformer, so after one retry any later
							// error, token-related or not, ends the stream with the "重试次数达到最大"
							// error.
							private int retryCount = 0;

							@Override
							public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
								// Each upstream error becomes either a token observable or an
								// error. An item from the token observable makes retryWhen
								// resubscribe the whole upstream, which reruns fetchAppToken and
								// reads the newly stored token; an error ends the stream.
								return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
									@Override
									public ObservableSource<?> apply(Throwable error) throws Exception {
										Logger.debug("" + error);
										if (retryCount > 0) {
											return Observable.error(new Throwable("重试次数达到最大"));
										} else if (error instanceof ResponseResult.InvalidAppTokenException) {
											retryCount++;
											// Forced load: starts a server request on the io
											// scheduler unless one is already running, in which
											// case this waits on that request's subject.
											return AppTokenLoader.getInstance().getTokenForced();
										} else {
											return Observable.error(error);
										}
									}
								});
							}
						})
						.subscribeOn(io.reactivex.schedulers.Schedulers.io())
						.timeout(20, TimeUnit.SECONDS)//需要加入超时
						.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
			}
		};
	}

	/**
	 * Same single retry as above, but the token comes from getToken, which does not move the
	 * request to the io scheduler. This transformer adds no schedulers or timeout of its own, so
	 * results arrive on whatever thread the upstream emits on.
	 */
	private static <T> ObservableTransformer<T, T> retryWithCachedToken() {
		return new ObservableTransformer<T, T>() {
			@Override
			public ObservableSource<T> apply(Observable<T> upstream) {
				return upstream
						.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
							private int retryCount = 0;

							@Override
							public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
								return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
									@Override
									public ObservableSource<?> apply(Throwable error) throws Exception {
										Logger.warn("", error);
										if (retryCount > 0) {
											return Observable.error(new Throwable("重试次数达到最大"));
										} else if (error instanceof ResponseResult.InvalidAppTokenException) {
											retryCount++;
											return AppTokenLoader.getInstance().getToken();
										} else {
											return Observable.error(error);
										}
									}
								});
							}
						});
			}
		};
	}


	/**
	 * Emits the temporary BOS credentials unwrapped from the getBosToken response. The stored app
	 * token only gates the call and is not passed to it. No response code is checked here, so a
	 * non-zero code still emits whatever getData returns.
	 */
	public Observable<BaiduToken> fetchBaiduToken() {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<BaiduToken>>>() {
			@Override
			public ObservableSource<ResponseResult<BaiduToken>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().getBosToken();
			}
		}).map(new Function<ResponseResult<BaiduToken>, BaiduToken>() {
			@Override
			public BaiduToken apply(ResponseResult<BaiduToken> baiduTokenResponseResult) throws Exception {
				return baiduTokenResponseResult.getData();
			}
		}).compose(retryWithCachedToken());
	}

	public Observable<ResponseResult<String>> requestVerifyCode(final String phone, final String type) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
			@Override
			public ObservableSource<ResponseResult<String>> apply(String token) throws Exception {
				// type is parsed inside the flatMap, so a non-numeric value surfaces as a
				// NumberFormatException error that the retry handler passes through without
				// retrying.
				return ApiClient.getInstance().getApiService().getCaptcha(phone, Integer.valueOf(type));
			}
		}).compose(retryWithRefreshedToken());
	}

	public Observable<ResponseResult<UserAndVipTime>> login(final String account, final String password) {

		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
			@Override
			public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().loginByEmail(account, password);
			}
		}).map(new Function<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
			@Override
			public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
				// Only success (code 0) is persisted; any other code reaches the subscriber
				// unchanged, so callers must check getCode themselves.
				if (userAndVipTimeResp.getCode() == 0) {
					UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
				}
				return userAndVipTimeResp;
			}
		}).compose(retryWithRefreshedToken());
	}

	/**
	 * Asks the server to mail a new password to the account with this e-mail.
	 */
	public Observable<ResponseResult<String>> forgetPassword(final String email) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
			@Override
			public ObservableSource<ResponseResult<String>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().sendForgetPasswordEmail(email, DeviceInfo.getLanguage());
			}
		}).compose(retryWithRefreshedToken());
	}

	/**
	 * 子线程获取数据，主线程发送数据
	 */
	public static <T> ObservableTransformer<T, T> getSchedulers() {
		return new ObservableTransformer<T, T>() {
			@Override
			public ObservableSource<T> apply(Observable<T> upstream) {
				return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
			}
		};
	}

	public Observable<ResponseResult<UserAndVipTime>> registerUser(final String phone, final String password, final String code, final String codeToken) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
			@Override
			public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().registerByPhone(phone, password, code, codeToken);
			}
		}).map(new Function<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
			@Override
			public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
				if (userAndVipTimeResp.getCode() == 0) {
					// Sets the first-login flag before saving, so the stored login result and the
					// emitted response both carry it.
					userAndVipTimeResp.getData().setFirst_login(true);
					UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
				}
				return userAndVipTimeResp;
			}
		}).compose(retryWithRefreshedToken());
	}

	/**
	 * Same success handling as login; only the service endpoint differs.
	 */
	public Observable<ResponseResult<UserAndVipTime>> loginByPhone(final String phone, final String password) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
			@Override
			public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) throws Exception {
				return ApiClient.getInstance().getApiService().loginByPhone(phone, password);
			}
		}).map(new Function<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
			@Override
			public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
				if (userAndVipTimeResp.getCode() == 0) {
					UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
				}
				return userAndVipTimeResp;
			}
		}).compose(retryWithRefreshedToken());
	}

	/**
	 * defer runs the callable on each subscription, so the stored token is read at subscribe time,
	 * not when the chain is built. This is what lets a resubscription after a token load see the
	 * new value. A null or empty token throws InvalidAppTokenException, the error both retry
	 * transformers handle.
	 */
	private Observable<String> fetchAppToken() {
		return Observable.defer(new Callable<ObservableSource<String>>() {
			@Override
			public ObservableSource<String> call() throws Exception {
				String token = AppTokenLoader.getInstance().getStoredToken();
				if (TextUtils.isEmpty(token)) {
					throw new ResponseResult.InvalidAppTokenException();
				} else {
					Logger.debug("");
					return Observable.just(token);
				}
			}
		});
	}

	public Observable<BaiduToken> uploadImageToBos(final String imagePath) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<BaiduToken>>>() {
					@Override
					public ObservableSource<ResponseResult<BaiduToken>> apply(String token) throws Exception {
						return ApiClient.getInstance().getApiService().getBosToken();
					}
				})
				.map(new Function<ResponseResult<BaiduToken>, BaiduToken>() {
					@Override
					public BaiduToken apply(ResponseResult<BaiduToken> baiduTokenResponseResult) throws Exception {
						// Builds a BOS client from the temporary session credentials and uploads
						// the file under the object key held in the current user's e_image field.
						// The endpoint comes from ApiClient.setting, with
						// BosDownloader.BOS_ENDPOINT as its second argument.
						BaiduToken baiduToken = baiduTokenResponseResult.getData();
						BosClientConfiguration config = new BosClientConfiguration();
						config.setCredentials(new DefaultBceSessionCredentials(baiduToken.getAccessKeyId(), baiduToken.getSecretAccessKey(), baiduToken.getSessionToken()));
						config.setEndpoint(ApiClient.setting("BOS_ENDPOINT", BosDownloader.BOS_ENDPOINT));
						BosClient client = new BosClient(config);

						try {
							File file = new File(imagePath);
							String e_image = UserAccount.getInstance().getUser().getE_image();
							client.putObject(BosDownloader.BUCKET_NAME, e_image, file);
							//保存头像到本地
							MediaFiles.saveImage(file.getPath(), HeadImageUtils.getHeadPortraitFile(MyApp.getContext(), UserAccount.getInstance().getUser()).toString());
							//发出修改头像成功的广播
							LocalBroadcastHelper.sendShowUserImage();
						} catch (Exception e) {
							// The exception is logged and rethrown so the subscriber receives it.
							// It is not an InvalidAppTokenException, so no retry follows. The
							// local copy and the broadcast happen only after putObject returned
							// normally.
							Logger.error("Error Message: " + e.getMessage());
							throw e;
						}
						// Emits the credentials used for the upload, not any result of the upload
						// itself.
						return baiduToken;
					}
				})
				.compose(retryWithRefreshedToken());
	}


	public Observable<List<MusicExample>> getMusicExamples() {
		// Local examples from SoundPackageDao, queried at subscription on the io scheduler and
		// delivered on the main thread.
		Observable<List<MusicExample>> stored = new Observable<List<MusicExample>>() {
			@Override
			protected void subscribeActual(Observer<? super List<MusicExample>> emitter) {
				emitter.onNext(SoundPackageDao.getInstance().queryMusicExamples());
				emitter.onComplete();
			}
		}.compose(ApiRepository.getSchedulers());

		Observable<List<MusicExample>> fetched = fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<List<MusicExample>>>>() {
			@Override
			public ObservableSource<ResponseResult<List<MusicExample>>> apply(String s) throws Exception {
				return ApiClient.getInstance().getApiService().listExamples(1);
			}
		}).map(new Function<ResponseResult<List<MusicExample>>, List<MusicExample>>() {
			@Override
			public List<MusicExample> apply(ResponseResult<List<MusicExample>> listResponseResult) throws Exception {
				return listResponseResult.getData();
			}
		}).compose(retryWithRefreshedToken());

		// concat subscribes to fetched only after stored completes, so subscribers get the local
		// list first and the server list second. A server failure arrives after the local list was
		// already delivered, and the server list is not written back to the DAO here.
		return Observable.concat(stored, fetched);
	}

	/**
	 * Email counterpart of registerUser: a successful result gets the first-login flag and is
	 * saved before it is emitted.
	 */
	public Observable<ResponseResult<UserAndVipTime>> registerByEmail(final String email, final String password, final String code, final String codeToken) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
					@Override
					public ObservableSource<ResponseResult<UserAndVipTime>> apply(String s) throws Exception {
						return ApiClient.getInstance().getApiService().registerByEmail(email, password, code, codeToken);
					}
				})
				.map(new Function<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
					@Override
					public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
						if (userAndVipTimeResp.getCode() == 0) {
							userAndVipTimeResp.getData().setFirst_login(true);
							UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
						}
						return userAndVipTimeResp;
					}
				})
				.compose(retryWithRefreshedToken());
	}

	public Observable<ResponseResult<String>> requestCaptcha(final String phone, final int type) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<String>>>() {
					@Override
					public ObservableSource<ResponseResult<String>> apply(String s) throws Exception {
						// Unlike requestVerifyCode, type is already an int, so no parsing error
						// can arise here.
						return ApiClient.getInstance().getApiService().getCaptcha(phone, type);
					}
				}
		).compose(retryWithRefreshedToken());
	}

	public Observable<ResponseResult<UserAndVipTime>> loginByAlipay(final String authCode) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
					@Override
					public ObservableSource<ResponseResult<UserAndVipTime>> apply(String appToken) throws Exception {
						return ApiClient.getInstance().getApiService().loginByAlipay(authCode);
					}
				})
				.map(new Function<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
					@Override
					public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
						if (userAndVipTimeResp.getCode() == 0) {
							UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
						}
						return userAndVipTimeResp;
					}
				})
				.compose(retryWithRefreshedToken());
	}

	/**
	 * All profile fields are forwarded as given. As with the other logins, only code 0 updates
	 * UserAccount.
	 */
	public Observable<ResponseResult<UserAndVipTime>> loginByThirdParty(final String photo, final String nickname, final String sex, final String openId, final int loginWay) {
		return fetchAppToken().flatMap(new Function<String, ObservableSource<ResponseResult<UserAndVipTime>>>() {
					@Override
					public ObservableSource<ResponseResult<UserAndVipTime>> apply(String token) throws Exception {
						return ApiClient.getInstance().getApiService().loginByThirdParty(photo, nickname, sex, openId, loginWay);
					}
				})
				.map(new Function<ResponseResult<UserAndVipTime>, ResponseResult<UserAndVipTime>>() {
					@Override
					public ResponseResult<UserAndVipTime> apply(ResponseResult<UserAndVipTime> userAndVipTimeResp) throws Exception {
						if (userAndVipTimeResp.getCode() == 0) {
							UserAccount.getInstance().saveLoginResult(userAndVipTimeResp);
						}
						return userAndVipTimeResp;
					}
				})
				.compose(retryWithRefreshedToken());
	}


}
