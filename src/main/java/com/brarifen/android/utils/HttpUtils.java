/*
 * Wraps one shared Apache HttpClient for form-encoded POST and plain GET requests, and reports
 * each outcome through a CallBack. The public overloads call onStart and then pass the response
 * body to onFinish, or null when the status is not 200. Every IOException, including pool, connect
 * and read timeouts, is reported as onTimeOut. The private helpers get the client from a
 * synchronized lazy initializer, so concurrent first calls build it only once.
 */
package com.brarifen.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Applied once in getInstance; at most 10 pooled connections, then in milliseconds 1000 to
	 * wait for a free pooled connection, 2000 to connect and 4000 of read inactivity.
	 */
	private static final int max_total_connections = 10;
	private static final int pool_timeout = 1000;
	private static final int connection_timeout = 2000;
	private static final int so_timeout = 4000;
	/**
	 * Built lazily by getInstance and reused by every request for the life of the process.
	 */
	private static HttpClient httpClient;
	private static final String http_content_encoding = "utf-8";

	private synchronized static HttpClient getInstance() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);// 设置http版本
			HttpProtocolParams.setContentCharset(params,
					http_content_encoding);// 设置http编码
			// Sends Expect: 100-continue so the server can refuse a POST before its body is
			// transmitted.
			HttpProtocolParams.setUseExpectContinue(params, true);
			// 连接池
			ConnManagerParams.setMaxTotalConnections(params,
					max_total_connections);
			// 获取连接池的超时时间，从池中获取一个连接的超时时间,单位ms。
			ConnManagerParams.setTimeout(params, pool_timeout);
			// 建立连接的超时时间
			HttpConnectionParams.setConnectionTimeout(params,
					connection_timeout);
			// 服务器数据响应超时
			HttpConnectionParams.setSoTimeout(params, so_timeout);
			// Only http on port 80 is registered with this client.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			// The thread-safe manager lets the shared client run requests from several threads at
			// once within the 10-connection limit.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conMgr, params);
		}
		return httpClient;
	}

	/**
	 * 发送请求
	 * 
	 * @param uri
	 * @param params
	 * @return
	 * @throws IOException
	 */
	private static String httpPost(String uri, List<NameValuePair> params)
			throws ConnectionPoolTimeoutException,
			ConnectTimeoutException, SocketTimeoutException,IOException {
		HttpClient httpClient = getInstance();
		HttpPost post = new HttpPost(uri);
		// With null params the POST is sent with no body.
		if(params!=null){
			post.setEntity(new UrlEncodedFormEntity(params, http_content_encoding));
		}
		HttpResponse response = httpClient.execute(post);
		// A non-200 reply yields null without reading the body; abort releases the connection so
		// it does not stay held from the pool.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			post.abort();
			return null;
		}
		// Decodes with the charset from the response Content-Type, or ISO-8859-1 when none is
		// given.
		String response_str = EntityUtils.toString(response.getEntity());
		post.abort();
		return response_str;
	}

	/**
	 * 发送请求
	 * 
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	private static String httpGet(String uri)
			throws ConnectionPoolTimeoutException,
			ConnectTimeoutException, SocketTimeoutException,IOException {
		HttpClient httpClient = getInstance();
		HttpGet get = new HttpGet(uri);
		HttpResponse response = httpClient.execute(get);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			get.abort();
			return null;
		}
		String response_str = EntityUtils.toString(response.getEntity());
		get.abort();
		return response_str;
	}

	/**
	 * Blocks the calling thread for the whole request, so callers must not run it on the UI
	 * thread.
	 */
	public static void httpPost(String uri, List<NameValuePair> params,
			CallBack callBack) {
		callBack.onStart();
		try {
			if (netWorkAvailable()) {
				callBack.onNetError();
			} else {
				callBack.onFinish(httpPost(uri, params));
			}

		} catch (ConnectionPoolTimeoutException e) {// 从连接池获取连接超时异常
			callBack.onTimeOut();
		} catch (ConnectTimeoutException | SocketTimeoutException e) {// 链接超时 与响应超时
			callBack.onTimeOut();
		} catch (IOException e) {// 其他IO异常
			// Any other IO failure, such as a refused connection or a bad host, is also reported
			// as onTimeOut, so callers cannot tell it from a real timeout.
			callBack.onTimeOut();
		}
	}
	
	/**
	 * Same callback sequence as the POST overload, with no request body.
	 */
	public static void httpGet(String uri,CallBack callBack) {
		callBack.onStart();
		try{
			if (netWorkAvailable()) {
				callBack.onNetError();
			} else {
				callBack.onFinish(httpGet(uri));
			}
		} catch (ConnectionPoolTimeoutException e) {// 从连接池获取连接超时异常
			callBack.onTimeOut();
		} catch (ConnectTimeoutException | SocketTimeoutException e) {// 链接超时 与响应超时
			callBack.onTimeOut();
		} catch (IOException e) {// 其他IO异常
			callBack.onTimeOut();
		}
	}
	private static boolean netWorkAvailable() {
		Context context = null;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each public request calls onStart and then, on the caller's thread, one of onNetError,
	 * onTimeOut or onFinish; onFinish may receive null.
	 */
	public static interface CallBack {
		public void onStart();

		public void onNetError();

		public void onTimeOut();

		public void onFinish(String response);
	}
}
