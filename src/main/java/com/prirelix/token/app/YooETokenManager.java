/*
 * Keeps one time-based one-time-password key for the app and exposes its serial, current code and
 * seconds left. It loads the selected key from a local key store, or starts a download worker when
 * the store holds no key, and reacts to key store and download callbacks. A daemon Timer posts
 * messages to a Handler, which refreshes the code and ticks a countdown on the Handler's thread.
 * Account operations each run the HTTP caller on a new thread, send the serial and often a fresh
 * code, and post the JSON result back through the same Handler. Clock correction queries every
 * configured time URL and stores the average offset once all of them report.
 */
package com.prirelix.token.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.prirelix.android.token.core_lib.AppSettings;
import com.prirelix.android.token.core_lib.KeyStore;
import com.prirelix.android.token.core_lib.NetworkKeyExchangerBase;
import com.prirelix.android.token.core_lib.OTPKey;
import com.prirelix.android.token.core_lib.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Registers for three kinds of callbacks: key download events, time-fix results from the URL
 * tasks, and key store changes.
 */
public class YooETokenManager implements NetworkKeyExchangerBase.KeyExchangeEventListener,
		FixTimeFromURLBase.FixTimeObserver, KeyStore.KeyChangeListener {
	/**
	 * Used in milliseconds as the repeat period of the refresh task; the first run is delayed by
	 * mLeftTime seconds instead, so that refreshes line up with code expiry.
	 */
	public static final long TIME_PERIOD = 30 * 1000; // 每30秒更新一次
	private static YooETokenManager instance;

	private YooETokenManager() {
	}

	/**
	 * Builds the shared instance on first use. Every caller then shares its key, timers, listeners
	 * and Handler.
	 */
	public static YooETokenManager getInstance() {
		if (instance == null) {
			synchronized (YooETokenManager.class) {
				instance = new YooETokenManager();
			}
		}
		return instance;
	}

	private Context context;

	/**
	 * Takes effect only while no context is stored. If getContext() has already filled the field
	 * from the application, this call does nothing, including the listener registration and the
	 * download check.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			KeyStore.registerKeyChangeListener(this);
			mCaller = new KingsoftHttpCaller();
			activate();
		}
	}

	/**
	 * Builds the caller lazily, so that requests made before init still have one.
	 */
	private KingsoftHttpCaller getCaller() {
		if (mCaller == null) {
			mCaller = new KingsoftHttpCaller();
		}
		return mCaller;
	}

	/**
	 * Starts a key download only when the store holds no key and no download is running. The
	 * worker reports back through the KeyExchangeEventListener methods of this object, which clear
	 * isActivating.
	 */
	private void activate() {
		KeyStore ks = new KeyStore(getContext(),
				new KeyStoreEventsDefault(getContext()));
		if (ks.getAllKeys(DefaultOTPPropsImpl.get()).size() == 0
				&& !isActivating) {
			isActivating = true;
			DownloadKeyWorker worker_thr = new DownloadKeyWorker(getContext(),
					this);
			worker_thr.start();
			SystemUtils.println("玲珑密保初始化中……");
		}
	}

	/**
	 * Static, so it is shared with every instance. It is set when a worker starts and cleared by
	 * onErrorMessage, saveNewKeyData, onKeyWorkerDone and onKeyChanged. While it is set,
	 * activate() will not start a second worker.
	 */
	private static boolean isActivating = false;

	/**
	 * Stays false until getKey or updateKey has loaded a key into mKey, even if the store already
	 * has a key.
	 */
	public boolean isActivated() {
		return !isActivating && mKey != null;
	}

	private OnETokenActivated mActivatedlistener;

	public interface OnETokenActivated {
		public void onActivated();
	}

	/**
	 * The listener is kept and called later from onKeyChanged. When keys already exist, it is
	 * called at once on the caller's thread, so it must not be null then. When a download is
	 * already running, the method only stores the listener.
	 */
	public void activate(OnETokenActivated listener) {
		mActivatedlistener = listener;
		KeyStore ks = new KeyStore(getContext(),
				new KeyStoreEventsDefault(getContext()));
		if (ks.getAllKeys(DefaultOTPPropsImpl.get()).size() == 0) {
			if (!isActivating) {
				isActivating = true;
				DownloadKeyWorker worker_thr = new DownloadKeyWorker(
						getContext(), this);
				worker_thr.start();
				SystemUtils.println("玲珑密保初始化中……");
			}
		} else {
			listener.onActivated();
		}
	}

	/**
	 * Cached key. It is null until a lookup succeeds and stays null if the store is empty or the
	 * lookup hits a database error.
	 */
	private OTPKey mKey;

	public OTPKey getKey() {

		if (getContext() == null) {
			new Throwable("please use init() first");
		}
		// Loads the key only while the cache is empty; after that, getKey returns the cached key
		// without going to the store. Passing -1 makes getKeyById use the last selected key.
		if (mKey == null) {
			mKey = getKeyById(-1);
			if (mKey != null) {
				mCurrentSN = mKey.getName("");
				updateOTP();
			}
		}
		return mKey;
	}

	public OTPKey updateKey() {
		if (getContext() == null) {
			new Throwable("please use init() first");
		}
		// Unlike getKey, this always reloads from the store, so a newly selected or stored key
		// replaces the cached one.
		mKey = getKeyById(-1);
		if (mKey != null) {
			mCurrentSN = mKey.getName("");
			updateOTP();
		}
		return mKey;
	}

	/**
	 * 更新指定ID的玲珑密保
	 */
	public OTPKey updateKey(int id) {
		if (getContext() == null) {
			new Throwable("please use init() first");
		}
		// This local variable hides the field. The field changes only through onKeyChanged(1, id),
		// which saves id as the selected key and then reloads it. For example, with id 5 present,
		// key 5 becomes mKey and the activated listener fires.
		OTPKey mKey = getKeyById(id);
		if (mKey != null) {
			onKeyChanged(1, id);
		}
		return mKey;
	}

	private String mCurrentSN;
	private String mCurrentOTP;
	/**
	 * Seconds until the current code expires, set by updateOTP. The countdown messages lower it by
	 * one at each tick, down to zero.
	 */
	private int mLeftTime = 0;
	private KingsoftHttpCaller mCaller;

	private Timer mTimer;
	private TimerTask mTimerTask;
	private OnYooETokenUpdateListener listener;
	private OnTimeCountDownListener mOnTimeCountDownListener;
	private TimerTask mCounDownTimerTask;
	/**
	 * Countdown tick interval in milliseconds; setCountDownListener replaces it.
	 */
	private long period = 1000;

	public interface OnYooETokenUpdateListener {
		public void onYooETokenUpdate(String sn, String otp);
	}

	public interface OnTimeCountDownListener {
		public void onTimeCountDown(int leftTime);
	}

	/**
	 * Loads the key first, so this returns null only when no key can be found.
	 */
	public String getCurrentSN() {
		getKey();
		return mCurrentSN;
	}

	/**
	 * Recomputes on every call. If the key is not decrypted or makeOTP throws, the previous code
	 * is returned, which may still be null.
	 */
	public String getCurrentOTP() {
		getKey();
		updateOTP();
		return mCurrentOTP;
	}

	public int getLeftTime() {
		return mLeftTime;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the manager, so every
	 * timer tick and network result is delivered on that thread. Message 0 refreshes the code and
	 * notifies the update listener; message 1 ticks the countdown.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (listener != null) {
					updateOTP();
					listener.onYooETokenUpdate(mCurrentSN, mCurrentOTP);
				}
				break;
			case 1:
				if (mOnTimeCountDownListener != null) {
					// The listener sees the value before it is lowered. A value of 30 is reported,
					// then becomes 29. At zero it stays there until the next updateOTP resets it.
					mOnTimeCountDownListener.onTimeCountDown(mLeftTime);
					if (mLeftTime > 0) {
						mLeftTime--;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Repeat calls do nothing while a refresh task exists. The first refresh runs after mLeftTime
	 * seconds, then every TIME_PERIOD. For example, with 12 seconds left, refreshes run at 12 s,
	 * 42 s and 72 s. The countdown task is created only if its listener was set before this call.
	 */
	public void startUpdate() {
		if (mTimer == null) {
			mTimer = new Timer(true);
		}
		getKey();
		if (mTimerTask == null) {
			mTimerTask = getTimerTask();
			updateOTP();
			if (listener != null)
				listener.onYooETokenUpdate(mCurrentSN, mCurrentOTP);
			mTimer.schedule(mTimerTask, mLeftTime * 1000, TIME_PERIOD);

			if (mOnTimeCountDownListener != null) {
				mCounDownTimerTask = getCounDownTimerTask();
				mTimer.schedule(mCounDownTimerTask, 0, period);
			}
		}
		System.out.println("启动自动更新……");
	}

	/**
	 * Reads the key store database directly. Returns the _id of the first row whose name equals
	 * sn, or -1 when there is none. The finally block closes the cursor and the database on every
	 * path, including the early return.
	 */
	public int queryIdBySn(String sn) {
		SQLiteDatabase database = getContext().openOrCreateDatabase(
				"keystore.dat", 0, null);
		Cursor cursor = null;
		try {
			cursor = database.query("keys",
					new String[] { "_id" },
					" name = ?", new String[] { sn },
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor.getInt(cursor
							.getColumnIndexOrThrow("_id"));
				}
			}
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
	}

	/**
	 * Nulls every field after cancelling them, so the next startUpdate builds a fresh Timer; a
	 * cancelled java.util.Timer throws IllegalStateException if you schedule on it again.
	 */
	public void stopUpdate() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mCounDownTimerTask != null) {
			mCounDownTimerTask.cancel();
			mCounDownTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		System.out.println("停止自动更新……");
	}

	/**
	 * Only stores the listener and period. A running countdown keeps its old period, and a
	 * countdown task is added only by the next startUpdate after stopUpdate.
	 */
	public void setCountDownListener(long period,
			OnTimeCountDownListener onTimeCountDownListener) {
		this.mOnTimeCountDownListener = onTimeCountDownListener;
		this.period = period;
	}

	public void setOnYooETokenUpdateListener(
			OnYooETokenUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs on the Timer thread and only posts message 0, so updateOTP and the listener run on the
	 * Handler's thread. It posts nothing while no key is loaded or no update listener is set.
	 */
	private TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (mKey != null && listener != null) {
					mHandler.sendEmptyMessage(0);
				}
			}
		};
	}

	/**
	 * Like the refresh task, this only posts; the countdown listener is called from the Handler's
	 * thread.
	 */
	private TimerTask getCounDownTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (mKey != null && mOnTimeCountDownListener != null) {
					mHandler.sendEmptyMessage(1);
				}
			}
		};
	}

	/**
	 * Returns the seconds left, or 0 when there is no key or the key is not decrypted. A
	 * DecryptError is ignored and code generation is still attempted.
	 */
	private int updateOTP() {
		int otp_ttl = 0;
		if (mKey != null) {
			int[] timeLeft = new int[1];
			try {
				if (!mKey.hasBeenDecrypted(getContext(), true)) {
					return otp_ttl;
				}
			} catch (OTPKey.DecryptError e) {
			}
			try {
				// A null challenge asks for a purely time-based code. makeOTP writes into
				// timeLeft[0].
				mCurrentOTP = mKey.makeOTP(null,
						OTPKey.effectiveCurrentOTPTime(getContext()), timeLeft);
			} catch (OTPKey.ChallengeNotNeeded e) {
				Log.e("makeOTP",
						"cannot make otp due to programming error.", e);
			} catch (OTPKey.NeedDecrypt e) {
				Log.e("makeOTP",
						"get NeedDecrypt exception even the key has been decrypted?");
			} catch (OTPKey.NeedChallenge e) {
				Log.e("makeOTP", "NeedChallage", e);
			}
			// The value written to timeLeft[0] is subtracted from the key's time slice. For
			// example, a slice of 30 and timeLeft[0] of 18 give 12. If makeOTP threw, timeLeft[0]
			// is still 0, so the result is the whole slice, and the previous code is kept.
			mLeftTime = mKey.getTimeSlice() - timeLeft[0];
			otp_ttl = mLeftTime;
		}
		return otp_ttl;
	}

	/**
	 * Falls back to the application context and caches it. That makes later init() calls skip
	 * their setup.
	 */
	private Context getContext() {
		if (context == null) {
			context = GlobalData.application;
		}
		return context;
	}

	/**
	 * 根据key id在数据库中找到相应的key 对象. 如果keyId <= 0, 就把上次选择的key返回， 如果keyId > 0，就返回指定id的key，
	 * 如果在sqlite数据库中找不到指定key，注意，不会使用default key。
	 */
	private OTPKey getKeyById(long key_id) {
		// Creates a new KeyStore on each lookup; nothing is kept between calls. Positive ids are
		// fetched directly. Zero and below use the selection that onKeyChanged saves in
		// "key_pref".
		KeyStore ks = new KeyStore(getContext(),
				new KeyStoreEventsDefault(getContext()));
		OTPKey key = null;
		try {
			if (key_id > 0) {
				/*
				 * 获取key
				 */
				key = ks.getKey(key_id, DefaultOTPPropsImpl.get());
			} else {
				/*
				 * 上次选择的key
				 */
				SharedPreferences settings = getContext()
						.getSharedPreferences("key_pref", 0);
				key = ks.getCurrentKey(settings, DefaultOTPPropsImpl.get());
			}
		} catch (SQLException e) {
			// A database error shows a toast and returns null, so callers handle it the same way
			// as having no key.
			Resources r = getContext().getResources();
			String fmt = r.getString(R.string.db_error_msg_fmt);
			ToastUtil.showToastCenterShort(getContext(), fmt);
		}
		return key;
	}

	/**
	 * 登录
	 * 
	 * @param passport
	 * @param listener
	 *            回调
	 */
	public void login(final int requestId, final String passport,
			final NetResponseListener listener) {
		// When the passport is empty, nothing is sent and no callback is made. checkNetState only
		// reports a missing connection and does not stop the request, so the listener can get both
		// onError and onSuccess.
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The request blocks, so it runs on its own thread. The result is posted to
					// mHandler, so onSuccess runs on the Handler's thread.
					final JSONObject result = getCaller().login(passport);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param passport
	 *            用户通行证
	 * @param listener
	 *            服务器返回结果
	 */
	public void getSMSCode(final int requestId, final String passport,
			final String sms, final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends the cached serial without loading the key, so it is null unless a key
					// was loaded earlier.
					final JSONObject result = getCaller().getSMSCode(passport,
							sms, mCurrentSN);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	public void bind(final int requestId, final String passport,
			final String sessionId, final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Java evaluates arguments left to right, so mCurrentSN is read before
					// getCurrentOTP() can load the key. The serial is null if no key was loaded
					// earlier, even though a code is then produced.
					final JSONObject result = getCaller().bind(passport,
							mCurrentSN, getCurrentOTP(), sessionId);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	public void unBind(final int requestId, final String passport,
			final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Takes the session id from AccountHelper rather than from a parameter;
					// linkGame and unlinkGame do the same.
					final JSONObject result = getCaller().unbind(passport,
							mCurrentSN, getCurrentOTP(),
							AccountHelper.getSessionId());
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	public void linkGame(final int requestId, final String passport,
			final String gameCode, final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final JSONObject result = getCaller().linkGame(passport,
							mCurrentSN, getCurrentOTP(), gameCode,
							AccountHelper.getSessionId());
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 解除K宝与游戏绑定
	 * 
	 * @param passport
	 *            用户通行证
	 * @param gameCode
	 *            游戏代码
	 * @param listener
	 *            服务器返回结果
	 */
	public void unlinkGame(final int requestId, final String passport,
			final String gameCode, final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final JSONObject result = getCaller().unlinkGame(passport,
							mCurrentSN, getCurrentOTP(), gameCode,
							AccountHelper.getSessionId());
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 获取所有支持K宝游戏列表
	 * 
	 * @param listener
	 *            服务器返回结果
	 */
	public void getGameList(final int requestId,
			final NetResponseListener listener) {
		// Has no passport check, so the request is always sent.
		checkNetState(requestId, listener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject result = getCaller().getGameList();
				System.out.println("线程：" + Thread.currentThread().getName());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onSuccess(requestId, result);
					}
				});
			}
		}).start();
	}

	/**
	 * 获取已绑定游戏列表
	 * 
	 * @param passport
	 *            用户通行证
	 * @param listener
	 *            服务器返回结果
	 */
	public void getBindGameList(final int requestId, final String passport,
			final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Calls the passport overload of getGameList, which differs from the
					// no-argument call in getGameList above.
					final JSONObject result = getCaller().getGameList(passport);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 查询K宝使用状态
	 * 
	 * @param passport
	 *            查询通行证
	 * @param listener
	 *            服务器返回结果
	 */
	public void queryUser(final int requestId, final String passport,
			final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {

				@Override
				public void run() {
					final JSONObject result = getCaller().queryUser(passport);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 解锁游戏
	 * 
	 * @param passport
	 *            用户通行证
	 * @param sessionId
	 *            sessionId
	 */
	public void unlockGame(final int requestId, final String passport,
			final String sessionId, final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends only the serial and session, with no one-time code, unlike lockGame.
					final JSONObject result = getCaller().unlockPassport(
							passport, mCurrentSN, sessionId);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 锁定游戏
	 * 
	 * @param passport
	 *            用户通行证
	 * @param sessionId
	 *            sessionId
	 */
	public void lockGame(final int requestId, final String passport,
			final String sessionId, final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final JSONObject result = getCaller().lockPassport(passport,
							mCurrentSN, getCurrentOTP(), sessionId);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();

		}
	}

	/**
	 * 开启交易保护
	 * 
	 * @param requestId
	 * @param passport
	 * @param sessionId
	 * @param listener
	 */
	public void enableTradeProtect(final int requestId,
			final String passport, final String sessionId,
			final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Generates a fresh code on the worker thread while the request is built;
					// disableTradeProtect does the same.
					final JSONObject result = getCaller().enableTradeProtect(
							passport, mCurrentSN, getCurrentOTP(), sessionId);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 关闭交易保护
	 * 
	 * @param requestId
	 * @param passport
	 * @param sessionId
	 * @param listener
	 */
	public void disableTradeProtect(final int requestId,
			final String passport, final String sessionId,
			final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final JSONObject result = getCaller().disableTradeProtect(
							passport, mCurrentSN, getCurrentOTP(), sessionId);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 查询K宝使用状态和锁定状态
	 * 
	 * @param passport
	 *            查询用户通行证
	 * @param listener
	 *            返回结果
	 */
	public void queryAccountStatus(final int requestId,
			final String passport, final NetResponseListener listener) {
		if (!TextUtils.isEmpty(passport)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends only the passport and no token data.
					final JSONObject result = getCaller().queryAccountStatus(
							passport);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * sn查询
	 * 
	 * @param requestId
	 * @param sn
	 * @param listener
	 */
	public void querySn(final int requestId, final String sn,
			final NetResponseListener listener) {
		// Checks sn instead of a passport; an empty sn sends nothing and makes no callback.
		if (!TextUtils.isEmpty(sn)) {
			checkNetState(requestId, listener);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final JSONObject result = getCaller().querySn(sn);
					System.out.println("线程：" + Thread.currentThread().getName());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(requestId, result);
						}
					});
				}
			}).start();
		}
	}

	public String getFixedTime() {
		// Adds the stored correction, in seconds, to the device clock and formats the result to
		// the minute.
		int delta_sec = AppSettings.getTimeFixSeconds(getContext());
		String str = utils.timeToString(new Date(), delta_sec,
				"yyyy-MM-dd HH:mm");
		return str;
	}

	public long getTokenTimeFix() {
		// Converts the stored correction from seconds to milliseconds; 5 s becomes 5000.
		return AppSettings.getTimeFixSeconds(getContext()) * 1000;
	}

	public void startFixTime(OnFixTimeListener listener) {
		// The listener is stored before the checks. With no network or no URLs, only a toast is
		// shown and onFixTimeStart is never called.
		mOnFixTimeListener = listener;
		if (!utils.isNetworkAvailable(getContext())) {
			ToastUtil.showToastCenterShort(getContext(),
					R.string.check_network_connection);
			return;
		}
		String[] urls = getContext().getResources().getStringArray(
				R.array.web_time_sync_urls);
		if (urls.length == 0) {
			ToastUtil.showToastCenterShort(getContext(),
					R.string.web_sync_no_urls_available);
			return;
		}
		if (listener != null) {
			listener.onFixTimeStart();
		}
		// Starts one task per URL and tags each with its index. notifyFixTimeFinished uses that
		// tag to find the matching bookkeeping entry.
		int work_count = urls.length;
		for (int i = 0; i < work_count; i++) {
			FixTimeTask fix_time_task = new FixTimeTask();
			fix_time_task.task_num = i;
			fix_time_task.url = urls[i];
			fix_time_task.fix_time_delta = 0;
			fix_time_task.fix_time_finished = false;
			fix_time_task.fix_time_task = new FixTimeFromURLBase();
			fix_time_task.fix_time_task.addObserver(this);
			fix_time_task.fix_time_task.setData(fix_time_task.task_num);
			fix_time_task.fix_time_task.execute(fix_time_task.url);
			fix_time_tasks.add(fix_time_task);
		}
	}

	/**
	 * Holds one URL's progress: its index, the offset it reported and whether it has reported.
	 */
	private class FixTimeTask {
		public Integer task_num;
		public String url;
		public FixTimeFromURLBase fix_time_task;
		public Integer fix_time_delta;
		public Boolean fix_time_finished;
	}

	public interface OnFixTimeListener {
		public void onFixTimeStart();

		public void onFixTimeFailed(Object data, Throwable tb);

		public void onFixTimeFinished(Date date);
	}

	private OnFixTimeListener mOnFixTimeListener;

	/**
	 * Entries are added by startFixTime and read by notifyFixTimeFinished to decide when every URL
	 * has answered.
	 */
	private ArrayList<FixTimeTask> fix_time_tasks = new ArrayList<FixTimeTask>();

	// --- KeyExchangeEventListener ---
	/**
	 * Implementation of event from NetworkKeyExchanger: error.
	 * 
	 * @param err_msg
	 */
	@Override
	public void onErrorMessage(String err_msg) {
		// The message is ignored; clearing the flag lets a later activate() start another
		// download.
		isActivating = false;
	}

	/**
	 * Implementation of event from NetworkKeyExchanger: saving data received.
	 */
	@Override
	public void saveNewKeyData(String key_name, byte[] key_data) {
		KeyStore ks = new KeyStore(getContext(),
				new KeyStoreEventsDefault(getContext()));
		// Stores the received key bytes under the given name, then clears the flag that blocked
		// new downloads.
		ks.storeNewKey(DefaultOTPPropsImpl.get(), key_name, key_data);
		isActivating = false;
	}

	/**
	 * Implementation of event from NetworkKeyExchanger: "work" (key download)
	 * has finished.
	 */
	@Override
	public void onKeyWorkerDone() {
		isActivating = false;
	}

	// --- FixTimeObserver ---
	@Override
	public void notifyFixTimeFailed(Object data, Throwable tb) {
		// Leaves the failed task's finished flag false, so the averaging in notifyFixTimeFinished
		// does not run for that batch.
		if (mOnFixTimeListener != null) {
			mOnFixTimeListener.onFixTimeFailed(data, tb);
		}
	}

	@Override
	public void notifyFixTimeFinished(Object data, Integer result) {
		int total_delta = 0;
		int result_count = 0;
		Integer task_num = (Integer) data;
		// Marks the reporting task by index, then returns early while any task is still
		// unfinished. A null flag is not treated as unfinished.
		for (FixTimeTask fix_time_task : fix_time_tasks) {
			if (fix_time_task.task_num.equals(task_num)) {
				fix_time_task.fix_time_delta = result;
				fix_time_task.fix_time_finished = true;
			}
		}
		for (FixTimeTask fix_time_task : fix_time_tasks) {
			if (fix_time_task.fix_time_finished != null
					&& fix_time_task.fix_time_finished == false) {
				return;
			}
			total_delta += fix_time_task.fix_time_delta;
		}
		result_count = fix_time_tasks.size();

		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		if (result_count > 0) {
			// Integer division truncates toward zero. Offsets of 4, 7 and -2 give 9 / 3 = 3;
			// offsets of 1 and 2 give 3 / 2 = 1. With an empty list, nothing is stored and the
			// listener gets the unshifted time.
			int final_delta = total_delta / result_count;
			int sec = date.getSeconds();
			// Date.setSeconds accepts values outside 0 to 59 and carries them into the minutes, so
			// large offsets still produce a valid time.
			date.setSeconds(sec + final_delta);
			AppSettings.setTimeFixSeconds(getContext(), final_delta);
		}

		if (mOnFixTimeListener != null) {
			mOnFixTimeListener.onFixTimeFinished(date);
		}
	}

	/**
	 * 返回code对应的错误信息
	 * 
	 * @param code
	 *            错误码
	 * @return
	 */
	public String getErrerMsg(String code) {
		// Only delegates; the code to message mapping is handled entirely by KsMsgTrans.
		return KsMsgTrans.transCode(getContext(), code);
	}

	private void checkNetState(int requestId, NetResponseListener listener) {
		// Acts only when the subtype string is "none"; any other value counts as connected.
		final String type = SystemUtils.getNetworkSubType();
		if ("none".equals(type)) {
			if (listener != null) {
				listener.onError(requestId, new XSJNetError(0,
						GlobalData.application
								.getString(R.string.net_no_connection)));
			}
		}
	}

	@Override
	public void onKeyChanged(int what, long key_id) {
		// A value of 1 for what saves key_id as the selected key, so updateKey's lookup of the
		// current key returns it. Other values just reload the current selection.
		isActivating = false;
		if (what == 1) {
			SharedPreferences settings = getContext().getSharedPreferences(
					"key_pref", 0);
			KeyStore.setSelectedKeyId(settings, key_id);
		}
		updateKey();
		if (mActivatedlistener != null) {
			// The listener is posted to the Handler because this callback can arrive from a
			// download or store thread. It is never cleared, so every later key change calls it
			// again.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mActivatedlistener.onActivated();
				}
			});
		}
	}
	
}
