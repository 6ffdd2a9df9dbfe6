/*
 * Runs API calls off the main thread and hands their JSON results back through callbacks. A caller
 * builds an InvokeImpl and passes it to impl, which gives it a sequence key, stores a cancel hook
 * under that key and starts an InvokeTask on AsyncTask. The task wraps the worker's return value
 * or exception in a Result, then on the main thread drops the key and calls the ResultCallback.
 * Inside executeInWorkerThread, get and post run a blocking HttpURLConnection request on one more
 * thread, add Basic auth from the static credentials and parse the body with Gson. init must run
 * before impl, abort, getContext or the shorter get and post overloads, since they read the single
 * static instance.
 */
package cc.mibelor.mobile.sevenpa.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import cc.mibelor.mobile.sevenpa.LoginActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class InvokerBase {
	/**
	 * Shared by every request: applyAuth reads both of these, and it adds the Authorization header
	 * only when both are non-empty.
	 */
	private static String userName;
	private static String passWord;

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		InvokerBase.userName = userName;
	}

	public static String getPassWord() {
		return passWord;
	}

	public static void setPassWord(String passWord) {
		InvokerBase.passWord = passWord;
	}

	public static void setUserNameAndPassWord(String userName, String passWord) {
		InvokerBase.userName = userName;
		InvokerBase.passWord = passWord;
	}

	/**
	 * Outcome of one invocation: data is set on success and exception on failure. message holds
	 * text only when doInBackground catches the failure in its InvokeException branch.
	 */
	public static class Result<T> {
		T data;
		Exception exception;
		String message;

		public boolean succeeded() {
			return exception == null;
		}

		public T getData() {
			return data;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Returns -1 on success or when the exception is not an InvokeException.
		 */
		public int getFailStatusCode() {
			return exception != null && exception instanceof InvokeException ?
					((InvokeException) exception).failStatusCode : -1;
		}
	}

	public interface ProgressCallback {
		void onProgressUpdate(float progress);
	}

	public interface ResultCallback<T> {
		void onInvokeResult(Result<T> result);
	}

	/**
	 * Hook stored in mOpMap so abort can reach both the AsyncTask and the InvokeImpl by key.
	 */
	private interface Cancellable {
		void cancel();
	}

	/**
	 * Default timeouts in milliseconds (60 s each), used by the get and post overloads that take
	 * no timeouts.
	 */
	private int connectTimeout = 60 * 1000;
	private int readTimeout = 60 * 1000;

	/**
	 * Next key from generateKey; it starts at 1000 and grows by one per call, so keys are unique
	 * within one instance.
	 */
	private int mSeq = 1000;
	private Context mContext;
	/**
	 * Live operations by key. An entry is added before its task starts and removed in
	 * onPostExecute or onCancelled. Guarded by this object's lock.
	 */
	private Map<Integer, Cancellable> mOpMap = new HashMap<Integer, Cancellable>();
	/**
	 * Bound to the looper of the thread that runs init, which is where publishProgress delivers
	 * progress.
	 */
	private Handler mHandler = new Handler();
	private static InvokerBase sInstance;

	/**
	 * Thrown for a 5xx response whose body has no known positive length, ends early or is not
	 * JSON.
	 */
	public static class ServerFailedException extends InvokeException {
	}

	public static class JsonException extends InvokeException {
	}

	/**
	 * Thrown for HTTP 401; WeakResultCallback reacts to it by opening LoginActivity.
	 */
	public static class UnauthorizedException extends InvokeException {
	}

	/**
	 * Base of the API failures. It is also thrown directly for a status other than 200, 401 or
	 * 5xx, or for a 200 body that ends before its declared length.
	 */
	public static class InvokeException extends Exception {
		public int failStatusCode;

		public InvokeException() {
			super();
		}

		public InvokeException(String detailMessage) {
			super(detailMessage);
		}
	}

	synchronized int generateKey() {
		return mSeq++;
	}

	synchronized void addOp(int key, Cancellable op) {
		mOpMap.put(key, op);
	}

	synchronized void removeOp(int key) {
		mOpMap.remove(key);
	}

	/**
	 * Looks the hook up under the lock but calls cancel outside it. An unknown or already finished
	 * key does nothing.
	 */
	void abortOp(int key) {
		Cancellable op;
		synchronized (this) {
			op = mOpMap.get(key);
		}

		if (op != null) {
			op.cancel();
		}
	}

	/**
	 * Unit of work run by InvokeTask. A subclass does the blocking request in
	 * executeInWorkerThread and can pass itself as the ProgressCallback of get or post. implWork
	 * fills in mHandler and mProgressCallback before the task starts.
	 */
	protected abstract static class InvokeImpl<T> implements ProgressCallback {
		Handler mHandler;
		ProgressCallback mProgressCallback;
		boolean mCancelled = false;

		@Override
		public void onProgressUpdate(final float progress) {
			publishProgress(progress);
		}

		abstract T executeInWorkerThread() throws Exception;

		void cancel() {
			mCancelled = true;
		}

		/**
		 * Posts to the handler's thread and checks mCancelled there, so progress that arrives
		 * after cancel is dropped.
		 */
		protected void publishProgress(final float progress) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mCancelled && mProgressCallback != null) {
						mProgressCallback.onProgressUpdate(progress);
					}
				}
			});
		}
	}

	protected static <T> int impl(InvokeImpl<T> invokeImpl, ResultCallback<T> resultCallback) {
		return impl(invokeImpl, resultCallback, null);
	}

	/**
	 * Static entry point; it forwards to the instance made by init and returns the key to pass to
	 * abort.
	 */
	protected static <T> int impl(InvokeImpl<T> invokeImpl, ResultCallback<T> resultCallback, ProgressCallback progressCallback) {
		return sInstance.implWork(invokeImpl, resultCallback, progressCallback);
	}

	private <T> int implWork(final InvokeImpl<T> invokeImpl, ResultCallback<T> resultCallback, ProgressCallback progressCallback) {
		int key = generateKey();

		invokeImpl.mHandler = mHandler;
		invokeImpl.mProgressCallback = progressCallback;

		final InvokeTask<T> task = new InvokeTask<T>(key, invokeImpl, resultCallback);

		// cancel(true) interrupts the AsyncTask thread. If that thread is waiting in
		// HttpImpl.exec's join, the interrupt makes exec disconnect the connection.
		// invokeImpl.cancel stops any further progress callbacks.
		Cancellable op = new Cancellable() {
			@Override
			public void cancel() {
				task.cancel(true);
				invokeImpl.cancel();
			}
		};

		// Registered before execution, so an abort that arrives right after this method returns
		// still finds the task.
		addOp(key, op);
		// From Honeycomb on, plain execute runs tasks one at a time. The thread pool lets several
		// calls run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

		return key;
	}

	private static class InvokeTask<T> extends AsyncTask<Void, Void, Result<T>> {
		int mKey;
		InvokeImpl<T> mInvokeImpl;
		ResultCallback<T> mResultCallback;

		InvokeTask(int key, InvokeImpl<T> invokeImpl, ResultCallback<T> resultCallback) {
			mKey = key;
			mInvokeImpl = invokeImpl;
			mResultCallback = resultCallback;
		}

		@Override
		protected Result<T> doInBackground(Void... params) {
			Result<T> result;

			// Every exception becomes a failed Result, so doInBackground itself never throws.
			try {
				result = makeResult(mInvokeImpl.executeInWorkerThread());
			} catch (InterruptedException e) {
				result = makeResult(e, null);
			} catch (IOException e) {
				result = makeResult(e, null);
			} catch (JsonException e) {
				result = makeResult(e, null);
			} catch (ServerFailedException e) {
				result = makeResult(e, null);
			} catch (InvokeException e) {
				// Reached by UnauthorizedException and plain InvokeException, since JsonException
				// and ServerFailedException are caught above. Only this branch keeps the
				// exception's message.
				result = makeResult(e, e.getMessage());
			} catch (Exception e) {
				result = makeResult(e, null);
			}

			return result;
		}

		Result<T> makeResult(Exception e, String message) {
			e.printStackTrace();
			Result<T> result = new Result<T>();
			result.exception = e;
			result.message = message;
			return result;
		}

		Result<T> makeResult(T data) {
			Result<T> result = new Result<T>();
			result.data = data;
			return result;
		}

		@Override
		protected void onPostExecute(Result<T> result) {
			// Runs on the main thread. The key is removed first so a later abort does nothing, and
			// mResultCallback is then called without a null check.
			sInstance.removeOp(mKey);
			mResultCallback.onInvokeResult(result);
		}

		@Override
		protected void onCancelled(Result<T> tResult) {
			// After a cancel the result callback is never called; only the key is dropped.
			sInstance.removeOp(mKey);
		}
	}

	public static Context getContext() {
		return sInstance.mContext;
	}

	public static void abort(int key) {
		sInstance.abortOp(key);
	}

	public static void init(Context context) {
		// Replaces any earlier instance, so abort can no longer reach operations started under the
		// old one.
		sInstance = new InvokerBase();
		sInstance.mContext = context;
	}

	protected static JsonElement post(String url, Collection<Pair<String, String>>
			params) throws InterruptedException, IOException, InvokeException {
		return post(url, params, null);
	}

	protected static JsonElement post(String url, Collection<Pair<String, String>>
			params, ProgressCallback downloadProgress) throws InterruptedException, IOException, InvokeException {
		return post(url, params, downloadProgress, sInstance.connectTimeout, sInstance.readTimeout);
	}

	/**
	 * Blocks the calling thread until the response has been read and parsed.
	 */
	protected static JsonElement post(String url, Collection<Pair<String, String>> params,
									  ProgressCallback downloadProgress, int connectTimeout, int readTimeout) throws InterruptedException, IOException, InvokeException {
		HttpImpl impl = new HttpImpl(makeUrl(url), params, true, downloadProgress, connectTimeout, readTimeout);
		return impl.exec();
	}

	protected static JsonElement get(String url, Collection<Pair<String, String>> params) throws InterruptedException, IOException, InvokeException {
		return get(url, params, null);
	}

	protected static JsonElement get(String url, Collection<Pair<String, String>> params, ProgressCallback
			downloadProgress) throws InterruptedException, IOException, InvokeException {
		return get(url, params, downloadProgress, sInstance.connectTimeout, sInstance.readTimeout);
	}

	protected static JsonElement get(String url, Collection<Pair<String, String>> params,
									 ProgressCallback downloadProgress, int connectTimeout, int readTimeout) throws InterruptedException, IOException, InvokeException {
		HttpImpl impl = new HttpImpl(makeUrl(url), params, false, downloadProgress, connectTimeout, readTimeout);
		return impl.exec();
	}

	public static String makeUrl(String url) {
		if (!url.startsWith("http://")) {
			url = String.format("http://api.service.example/%s", url);
		}

		return url;
	}

	/**
	 * Joins the pairs form-encoded as key=value with '&'. For example, [(q, "a b"), (p, null)]
	 * gives q=a+b&p=. A null collection gives an empty string.
	 */
	private static String buildQuery(Collection<Pair<String, String>> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			boolean first = true;
			for (Pair<String, String> e : params) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}

				sb.append(URLEncoder.encode(e.first, "utf-8"));
				sb.append("=");
				if (e.second != null) {
					sb.append(URLEncoder.encode(e.second, "utf-8"));
				}
			}
		}

		return sb.toString();
	}

	/**
	 * One request. exec runs it on its own thread and waits, so an interrupt of the caller can
	 * abort it by disconnecting. The worker writes mResult and mException, and exec reads them
	 * after join.
	 */
	private static class HttpImpl {
		private String mUrl;
		private Collection<Pair<String, String>> mParams;
		private boolean mPost;
		private ProgressCallback mDownloadProgressCallback;
		private JsonElement mResult;
		private Exception mException;
		private HttpURLConnection mConn;
		private boolean mAborted;
		private int mConnectTimeout;
		private int mReadTimeout;

		HttpImpl(String url, Collection<Pair<String, String>>
						 params, boolean post, ProgressCallback downloadProgress, int connectTimeout, int readTimeout) {
			mUrl = url;
			mParams = params;
			mPost = post;
			mDownloadProgressCallback = downloadProgress;
			mConnectTimeout = connectTimeout;
			mReadTimeout = readTimeout;
		}

		JsonElement exec() throws InterruptedException, IOException, InvokeException {
			Thread workerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						execInWorkerThread();
					} catch (Exception e) {
						mException = e;
					}
				}
			});

			workerThread.start();

			try {
				// join makes the worker's writes to mResult and mException visible on this thread.
				workerThread.join();

				if (mException != null) {
					if (mException instanceof InvokeException) {
						throw (InvokeException) mException;
					} else if (mException instanceof IOException) {
						throw (IOException) mException;
					} else {
						// Any other failure is wrapped unchecked; the catch-all in doInBackground
						// still turns it into a failed Result.
						throw new RuntimeException(mException);
					}
				}

				return mResult;
			} catch (InterruptedException e) {
				abort();
				workerThread.join();
				throw e;
			}
		}

		/**
		 * mAborted stops a connection that is not yet opened. The lock pairs with the ones around
		 * mConn, so disconnect only reaches a connection that is still in use.
		 */
		void abort() {
			mAborted = true;
			synchronized (this) {
				if (mConn != null) {
					mConn.disconnect();
				}
			}
		}

		/**
		 * For GET the query goes into the URL when non-empty; for POST it becomes the body.
		 */
		void execInWorkerThread() throws IOException, InvokeException {
			String params = buildQuery(mParams);
			URL url;
			if (mPost) {
				url = new URL(mUrl);
			} else if (!params.isEmpty()) {
				url = new URL(String.format("%s?%s", mUrl, params));
			} else {
				url = new URL(mUrl);
			}

			if (!mAborted) {
				final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A zero or negative timeout leaves the connection's default in place.
				if (mConnectTimeout > 0) {
					conn.setConnectTimeout(mConnectTimeout);
				}

				if (mReadTimeout > 0) {
					conn.setReadTimeout(mReadTimeout);
				}

				// Published under the lock so abort on another thread can disconnect it.
				synchronized (this) {
					mConn = conn;
				}

				try {



					if (mPost) {
						doPost(conn, params.getBytes("utf-8"));
					} else {
						doGet(conn);
					}
				} finally {
					// Cleared before disconnect so abort cannot act on a finished connection.
					synchronized (this) {
						mConn = null;
					}

					conn.disconnect();
				}

			}
		}

		void applyCookie(HttpURLConnection conn) {
			// anything to override
		}

		/**
		 * Builds the header from the static credentials; an encoding failure only skips the
		 * header.
		 */
		void applyAuth(HttpURLConnection conn) {
			if(!TextUtils.isEmpty(userName)
					&& !TextUtils.isEmpty(passWord)) {
				String auth;
				try {
					auth = buildAuth(userName, passWord);
					if(!TextUtils.isEmpty(auth)) {
						conn.setRequestProperty("Authorization", auth);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}

		void doPost(final HttpURLConnection conn, byte[] data) throws IOException, InvokeException {
			conn.setRequestMethod("POST");
			applyCookie(conn);

			applyAuth(conn);
			conn.setDoInput(true);
			// An empty body means no output stream and no Content-Type or Content-Length.
			if (data != null && data.length > 0) {
				conn.setDoOutput(true);

				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));

				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.flush();
				os.close();
			} else {
				conn.setDoOutput(false);
			}

			doCommon(conn);
		}

		void doGet(HttpURLConnection conn) throws IOException, InvokeException {
			conn.setRequestMethod("GET");
			applyCookie(conn);
			applyAuth(conn);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			doCommon(conn);
		}

		/**
		 * Maps the status to an outcome. 401 throws UnauthorizedException. 5xx reads the error
		 * body and parses it into mResult, so a 5xx with a full JSON body returns like a success.
		 * Any other non-200 throws InvokeException. 200 parses the body, or throws JsonException
		 * if it is not JSON.
		 */
		void doCommon(HttpURLConnection conn) throws IOException, InvokeException {
			conn.connect();

			int responseCode = getResponseCode(conn);

			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new UnauthorizedException();
			} else if (responseCode / 100 == 5) {
				int contentLength = conn.getContentLength();
				if (contentLength > 0) {

					try {
						byte[] data = new byte[contentLength];
						InputStream in = conn.getErrorStream();
						int offset = 0;
						int cb;
						// Reads until exactly contentLength bytes arrive; a read of 0 or -1 before
						// that ends the loop with an exception.
						for (int remain = contentLength; remain > 0; remain -= cb) {
							cb = in.read(data, offset, remain);
							if (cb > 0) {
								offset += cb;
							} else {
								throw new InvokeException();
							}
						}

						String s = new String(data, "UTF-8");
						mResult = new JsonParser().parse(s);

					} catch (Exception e) {
						throw new ServerFailedException();
					}

				} else {
					throw new ServerFailedException();
				}

			} else if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new InvokeException();
			} else {
				// With a known length, progress is 0 and then offset/length after each read; for
				// example, 2048 of 8192 bytes gives 0.25. With length -1 only 0 is reported and
				// the stream is read to its end in 64 KiB chunks. A zero length leaves text empty.
				int contentLength = conn.getContentLength();
				String text = "";
				if (contentLength > 0) {
					reportDownloadProgress(0f);
					byte[] data = new byte[contentLength];
					InputStream in = conn.getInputStream();
					int offset = 0;
					int cb;
					for (int remain = contentLength; remain > 0; remain -= cb) {
						cb = in.read(data, offset, remain);
						if (cb > 0) {
							offset += cb;
							reportDownloadProgress((float) offset / contentLength);
						} else {
							throw new InvokeException();
						}
					}
					text = new String(data, "utf-8");
				} else if (contentLength < 0) {
					reportDownloadProgress(0f);
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					byte[] buffer = new byte[64 * 1024];
					InputStream in = conn.getInputStream();
					int cb;
					while ((cb = in.read(buffer)) > 0) {
						bs.write(buffer, 0, cb);
					}
					text = new String(bs.toByteArray(), "utf-8");
				}

				try {
					mResult = new JsonParser().parse(text);
				} catch (JsonParseException e) {
					throw new JsonException();
				}
			}
		}

		private void reportDownloadProgress(float progress) {
			// Runs on the request thread; passing an InvokeImpl as the callback moves delivery to
			// its handler.
			if (mDownloadProgressCallback != null) {
				mDownloadProgressCallback.onProgressUpdate(progress);
			}
		}
	}

	private static int getResponseCode(HttpURLConnection conn) throws IOException {
		int responseCode;
		try {
			responseCode = conn.getResponseCode();
		} catch (IOException e) {
			// retry once after a failed read of the status line
			responseCode = conn.getResponseCode();
		}

		return responseCode;
	}

	/**
	 * Returns "Basic " plus UTF-8 Base64 of user:password with no line breaks. Null parts become
	 * empty, so (null, null) encodes ":".
	 */
	public static String buildAuth(String username, String password) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (username != null) {
			sb.append(username);
		} else {
			sb.append("");
		}
		sb.append(":");

		if (password != null) {
			sb.append(password);
		}

		return String.format("Basic %s", Base64.encodeToString(sb.toString().getBytes("utf-8"), Base64.NO_WRAP));
	}

	/**
	 * Holds its target weakly so a pending call does not keep an Activity or Fragment alive, and
	 * drops the result once the target is gone. On UnauthorizedException it starts LoginActivity
	 * from the target, or from a Fragment's activity, and still passes the result on to onResult.
	 */
	public abstract static class WeakResultCallback<O, T> implements ResultCallback<T> {

		public WeakResultCallback(O obj) {

			mObj = new WeakReference<O>(obj);
		}

		@Override
		public void onInvokeResult(Result<T> result) {
			O obj = mObj.get();
			if (obj != null) {
				if (!result.succeeded() && result.exception instanceof UnauthorizedException) {
					if (obj instanceof Activity || obj instanceof Fragment) {
						Activity activity;
						if (obj instanceof Fragment) {
							activity = ((Fragment) obj).getActivity();
						} else {
							activity = (Activity) obj;
						}

						if (activity != null) {
							Intent i = new Intent(activity, LoginActivity.class);
							activity.startActivity(i);
						}
					}
				}

				onResult(obj, result);

			}
		}

		private WeakReference<O> mObj;

		protected abstract void onResult(O obj, Result<T> result);
	}
}
