/*
 * Sends one Request over a new Apache HTTP client and turns the outcome into a Response whose code
 * the caller reads. execute sets timeouts and a one-connection manager, adds format headers and,
 * for cacheable requests, conditional cache headers, then writes a gzipped POST body with
 * progress. It then maps the status: a 200 body is read, unpacked and cached by ETag, a 304 is
 * answered from the cached copy, and anything else keeps the mapped code with the status as text.
 * Exceptions thrown while sending or reading become codes, and the client is shut down before
 * returning.
 */
package com.ixvotec.gamebox.base.netimageloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ixvotec.gamebox.base.netimageloader.db.CachePathResolver;
import com.ixvotec.gamebox.base.netimageloader.db.CacheRecord;
import com.ixvotec.gamebox.base.netimageloader.db.CacheStore;
import com.ixvotec.gamebox.base.netimageloader.db.IDBModel;
import com.ixvotec.gamebox.base.util.compress.GzipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

@SuppressWarnings("deprecation")
public class RequestExecutor {
	
	/**
	 * A fresh client is built for each execute, so one connection is all it needs. The 30,000 ms
	 * timeout is how long to wait for that connection from the manager.
	 */
	private static final int MAX_CONNECTIONS = 1;
	private static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
	
	private static void configureParams(HttpParams httpParams, NetworkTask task) {
		ConnManagerParams.setMaxTotalConnections(httpParams, MAX_CONNECTIONS);
		ConnManagerParams.setTimeout(httpParams, DEFAULT_TIMEOUT_MS);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		// Expect: 100-continue is off, so the body goes out with the headers instead of waiting
		// for a server go-ahead.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
		// Without a task the default timeouts apply.
		HttpConnectionParams.setConnectionTimeout(httpParams, task == null ? NetworkTask.DEFAULT_CONNECT_TIMEOUT : task.getConnectTimeout());
		HttpConnectionParams.setSoTimeout(httpParams, task == null ? NetworkTask.DEFAULT_READ_TIMEOUT : task.getSocketTimeout());
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);	
	}
	
	/**
	 * Format headers come first, then the request's own headers. addHeader appends, so a custom
	 * header sharing a name with one set here is sent twice rather than replacing it.
	 */
	private static void addRequestHeaders(Request request, HttpRequestBase httpMethod) {
		if (request.getContentType() == Request.ContentType.XML) {
			httpMethod.addHeader("Accept-Encoding", "gzip");
			httpMethod.addHeader("Content-Type", "text/xml;");
		} else if (request.getContentType() == Request.ContentType.JSON && request.getMethod() == Request.RequestMethod.GET) {
			httpMethod.addHeader("Accept-Encoding", "gzip");
			httpMethod.addHeader("Content-Type", "application/json;");
		} else if (request.getContentType() == Request.ContentType.JSON && request.getMethod() == Request.RequestMethod.POST) {
			httpMethod.addHeader("Accept-Encoding", "gzip");
			httpMethod.addHeader("Content-Type", "application/octet-stream");
		} else if (request.getContentType() == Request.ContentType.STREAM) {
			httpMethod.addHeader("Content-Type", "application/octet-stream");
		}
		
		if (request.getHeaders() != null) {
			for (NameValuePair header : request.getHeaders()) {
				httpMethod.addHeader(header.getName(), header.getValue());
			}
		}
    }
	
	/**
	 * Returns the cached record only when it has both data and a non-empty ETag, and only then is
	 * the request made conditional. A read error or an incomplete record yields null and an
	 * unconditional request; execute then treats a 304 as Failed.
	 */
	private static CacheRecord loadCacheHeaders(Context context, Request request, HttpRequestBase httpMethod) {
		if (request.isCacheable()) {
			CacheRecord cache = new CacheRecord();
			cache.setUrl(request.getUrl());
			
			try {
				CacheStore.getInstance().load(context, cache, IDBModel.InputType.Input_From_File);
				if (cache.getETag() != null && cache.getETag().length() > 0 && cache.getData() != null) {
					httpMethod.setHeader("If-None-Match", cache.getETag());
					httpMethod.setHeader("If-Modified-Since", cache.getLastModified());
					return cache;
				}
			} catch (IOException e) {}
		}
		
		return null;
	}
	
	/**
	 * Caches only when the request is cacheable and the response has an ETag. The first non-null
	 * ETag header is used, and an empty value stops the save. Last-Modified is optional and is
	 * stored as empty text when absent. Save errors are ignored and do not affect the response.
	 */
	private static void saveCache(Context context, Request request, byte[] content, HttpResponse response, boolean isGzip) {
		if (content == null || request == null) return;
		
		if (response == null) return;
		if (!request.isCacheable()) return;
		
		Header[] eTagHeaders = response.getHeaders("ETag");
		if (eTagHeaders != null && eTagHeaders.length > 0) {
			String eTag = "";
			for (Header eTagHead : eTagHeaders) {
				if (eTagHead != null) {
					eTag = eTagHead.getValue();
					break;
				}
			}
			
			if (eTag.length() <= 0) return;
			
			String lastModifyDate = "";
			Header[] lastModifyDateHeaders = response.getHeaders("Last-Modified");
			if (lastModifyDateHeaders != null && lastModifyDateHeaders.length > 0) {
				for (Header lastModifyHead : lastModifyDateHeaders) {
					if (lastModifyHead != null) {
						lastModifyDate = lastModifyHead.getValue();
						break;
					}
				}
			}
			
			// content is the body as received, so a gzip response is stored compressed and isGzip
			// records that for the 304 path.
			CacheRecord cache = new CacheRecord();
			cache.setInputType(IDBModel.InputType.Input_From_File);
			cache.setUrl(request.getUrl());
			cache.setData(content);
			cache.setETag(eTag);
			cache.setLastModified(lastModifyDate);
			cache.setGzip(isGzip);
			
			try {
				CacheStore.getInstance().save(context, cache);
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Request body written in network-sized chunks, reporting each chunk to the task as kind 0
	 * progress.
	 */
	private static class ProgressByteArrayEntity extends ByteArrayEntity {
		private Context context;
		private Request request = null;
		private NetworkTask listener = null;
		/**
		 * How much of the body progress has already covered; once it equals the length, a later
		 * writeTo call reports nothing.
		 */
		private int bytesWritten = 0;

		public ProgressByteArrayEntity(Context context, byte[] b, Request r, NetworkTask l) {
			super(b);
			this.context = context;
			request = r;
			listener = l;
		}
		
		@Override
		public void writeTo(OutputStream out) throws IOException {
			int len = content.length;
			int NETWORK_BUFFER_SIZE = RequestExecutor.getNetworkBufferSize(context);
			// Chunk size follows the active network, with a floor of 1024 bytes.
			NETWORK_BUFFER_SIZE = NETWORK_BUFFER_SIZE <= 1024 ? 1024 : NETWORK_BUFFER_SIZE;
			// A body that fits in one chunk is written at once and reported as complete.
			if (len <= NETWORK_BUFFER_SIZE) {
				super.writeTo(out);
				if (len > bytesWritten && request.isProgressEnabled() && listener != null) {
					listener.onProgress(0, len, len);
				}
				bytesWritten = len;
			} else {
				int i = 0;
				int SLEEP_TIME = 10;
				// Example on Wi-Fi (102,400-byte chunks) with a 256,000-byte body: the loop writes
				// two full chunks, reporting 102,400 and 204,800 of 256,000, then the 51,200-byte
				// tail below reports 256,000. Each chunk is followed by a 10 ms pause.
				while (len - i >= NETWORK_BUFFER_SIZE) {
					out.write(content, i, NETWORK_BUFFER_SIZE);
					i += NETWORK_BUFFER_SIZE;
					if (len > bytesWritten && request.isProgressEnabled() && listener != null) {
						listener.onProgress(0, i, len);
					}
					bytesWritten = i;
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {}
				}
				
				out.write(content, i, len - i);
				if (len > bytesWritten && request.isProgressEnabled() && listener != null) {
					listener.onProgress(0, len, len);
				}
				bytesWritten = len;
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {}
				
				out.flush();
			}
		}
	}
	
	/**
	 * Gzips the UTF-8 body. If GzipUtil returns null, the raw body is sent instead as a urlencoded
	 * params field; for example, {"a":1} becomes params=%7B%22a%22%3A1%7D. Both entities report
	 * write progress.
	 */
	private static void setPostBody(Context context, String params, final HttpPost httpPost, final Request request, NetworkTask listener) throws UnsupportedEncodingException {
		//gzip压缩post的内容
		final byte[] b = params.getBytes("utf-8");
		final byte[] gzipb = GzipUtil.compress(b, 0, b.length);
		
		if (gzipb != null) {
			final ProgressByteArrayEntity entity = new ProgressByteArrayEntity(context, gzipb, request, listener);
			httpPost.setEntity(entity);
		} else {
			// setHeader replaces the octet-stream Content-Type that addRequestHeaders set for a
			// JSON POST.
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("params", params));
			final String param = URLEncodedUtils.format(parameters, "utf-8");
			final byte[] p = param.getBytes("utf-8");
			final ProgressByteArrayEntity entity = new ProgressByteArrayEntity(context, p, request, listener);
			httpPost.setEntity(entity);
		}
    }
	
	
	/**
	 * A null request or an empty URL is answered with ParamError before any client is built.
	 */
	public static Response execute(Context context, Request request, NetworkTask listener) {
		Response response = new Response();
		if (request == null) {
			response.setResponseCode(Response.ResponseCode.ParamError);
			return response;
		}
		
		if (TextUtils.isEmpty(request.getUrl())) {
			response.setResponseCode(Response.ResponseCode.ParamError);
			return response;
		}
		
		HttpParams httpParams = new BasicHttpParams();
		configureParams(httpParams, listener);
		
		ClientConnectionManager mgr = createConnectionManager(httpParams);
		DefaultHttpClient httpClient = new DefaultHttpClient(mgr, httpParams);

		// httpMethod is set only for GET and postMethod only for POST, so the abort below reaches
		// whichever was used. Any other method sends nothing and sets no code here.
		HttpRequestBase httpMethod = null;
		HttpPost postMethod = null;
		Request.RequestMethod method = request.getMethod();
		boolean isComplete = false;
		CacheRecord cache = null;
		HttpResponse httpResponse = null;
		
		try {
			if (method == Request.RequestMethod.GET) {
				HttpGet httpGet = new HttpGet(request.getUrl());
				httpMethod = httpGet;
				addRequestHeaders(request, httpGet);
				// Conditional headers are applied after the format and custom headers, so
				// setHeader overwrites any header of the same name added earlier.
				cache = loadCacheHeaders(context, request, httpGet);
				httpResponse= httpClient.execute(httpGet);
			
				// A null response is handled like an I/O failure, giving NetworkError and an
				// abort.
				if (httpResponse == null) throw new IOException();
				isComplete = true;
			} else if (method == Request.RequestMethod.POST) {
				final HttpPost httpPost = new HttpPost(request.getUrl());
				postMethod = httpPost;
				addRequestHeaders(request, httpPost);
				cache = loadCacheHeaders(context, request, httpPost);
				if (request.getBody() != null) {
					// A null body sends a POST with no entity.
					setPostBody(context, request.getBody(), httpPost, request, listener);
				}
				
				httpResponse = httpClient.execute(httpPost);
				if (httpResponse == null) throw new IOException();
				isComplete = true;
			}
			
			// From here isComplete stays true only for a 200; every other status clears it, so the
			// connection is aborted below.
			if (isComplete) {
			   final int status = applyStatusCode(response, httpResponse);
			   if (200 == status) {
				   readResponseBody(context, request, response, httpResponse, listener);
			   } else if (304 == status) {
				   // cache is non-null only when a conditional request was sent, so a 304 without
				   // it cannot be answered and becomes Failed with "304" as the result.
				   if (cache != null) {
					   // The stored bytes are as received: a gzip body is unpacked first.
					   final byte[] c = cache.isGzip() ? GzipUtil.decompress(cache.getData(), 0, cache.getData().length) : cache.getData();
					   if (c != null) {
						   touchCacheFile(context, request.getUrl());
						   // The 304 path yields the same result text and raw data a 200 would,
						   // built from the unpacked cached bytes.
						   if (request.needRawData()) response.setRawData(c);
						   response.setResult(new String(c, "UTF-8"));
						   response.setResponseCode(Response.ResponseCode.Succeed);
					   } else {
						   response.setResponseCode(Response.ResponseCode.GZipError);
					   }
				   } else {
					   response.setResponseCode(Response.ResponseCode.Failed);
					   response.setResult(Integer.toString(status));
				   }
				   isComplete = false;
			   } else {
				   // The code applyStatusCode mapped the status to stays.
				   response.setResult(Integer.toString(status));
				   isComplete = false;
			   }
			}
		} catch (ClientProtocolException e) {
			response.setResponseCode(Response.ResponseCode.ParamError);
			isComplete = false;
		} catch (SocketTimeoutException e) {
			response.setResponseCode(Response.ResponseCode.Timeout);
			isComplete = false;
		} catch (ConnectException e) {
			response.setResponseCode(Response.ResponseCode.NetworkError);
			isComplete = false;
		} catch (SocketException e) {
			response.setResponseCode(Response.ResponseCode.NetworkError);
			isComplete = false;
		} catch (MalformedURLException e) {
			response.setResponseCode(Response.ResponseCode.ParamError);
			isComplete = false;
		} catch (ConnectionPoolTimeoutException e) {
			response.setResponseCode(Response.ResponseCode.Timeout);
			isComplete = false;
		} catch (ConnectTimeoutException e) {
			response.setResponseCode(Response.ResponseCode.Timeout);
			isComplete = false;
		} catch (NoHttpResponseException e) {
			response.setResponseCode(Response.ResponseCode.NeedReRequst);
			isComplete = false;
		} catch (IOException e) {
			response.setResponseCode(Response.ResponseCode.NetworkError);
			isComplete = false;
		} catch (NullPointerException e) {
			response.setResponseCode(Response.ResponseCode.NeedReRequst);
			isComplete = false;
		} catch (Exception e) {
			response.setResponseCode(Response.ResponseCode.NetworkError);
			isComplete = false;
		}
		
		// An unfinished exchange is aborted so its connection is dropped rather than left holding
		// an unread body; a 200 has already consumed and closed its stream in readResponseBody.
		if (!isComplete) {
			if (httpMethod != null) httpMethod.abort();
			if (postMethod != null) postMethod.abort();
		}
		
		// The manager belongs to this call only, so it is shut down on every path that reaches
		// here.
		httpClient.getConnectionManager().shutdown();
		
		return response;
	}
	
	/**
	 * Wi-Fi gives 102,400 bytes, any other active network 30,720, and no active network 5,120.
	 */
	private static int getNetworkBufferSize(Context context) {
		final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = connManager.getActiveNetworkInfo();
		if (network != null) {
			if (network.getType() == ConnectivityManager.TYPE_WIFI) {
			   return 100 * 1024;
			} else {
			   return 30 * 1024;
			}
		}
		return 5 * 1024;
	}
	
	//更新缓存文件的修改时间
	private static void touchCacheFile(Context context, String url) {
		// Does nothing for an empty URL, an empty resolved path or a file that does not exist.
		if (url == null || url.length() <= 0) {
			return;
		}
		
		String file = CachePathResolver.getInstance().getCachePath(context, url);
		if (file != null && file.length() > 0) {
			File cache = new File(file);
			if (cache != null && cache.exists()) {
				cache.setLastModified(System.currentTimeMillis());
			} 
		}
	}
	
	/**
	 * Status 304 and any unlisted status, such as 302, become Failed here. execute then replaces
	 * the 304 outcome when a cached copy exists.
	 */
	private static int applyStatusCode(Response response, HttpResponse httpResponse) throws IOException {
		final int statusCode = httpResponse.getStatusLine().getStatusCode();
		switch(statusCode) {
		  case 200:
			  response.setResponseCode(Response.ResponseCode.Succeed);
			  break;
		  case 400:
			  response.setResponseCode(Response.ResponseCode.BadRequest);
			  break;
		  case 401:
			  response.setResponseCode(Response.ResponseCode.UnAuthorized);
			  break;
		  case 403:
			  response.setResponseCode(Response.ResponseCode.Forbidden);
			  break;
		  case 404:
			  response.setResponseCode(Response.ResponseCode.NotFound);
			  break;
		  case 409:
			  response.setResponseCode(Response.ResponseCode.Conflict);
			  break;
		  case 500:
			  response.setResponseCode(Response.ResponseCode.InternalError);
			  break;
		  default:
			  response.setResponseCode(Response.ResponseCode.Failed);
			  break;
		}
		
		return statusCode;
	}
	
	/**
	 * No entity means no body to read, which surfaces as an IOException and so as NetworkError in
	 * execute. The body is buffered fully in memory. An unknown length (-1) only turns off
	 * progress in copyStream.
	 */
	private static void readResponseBody(Context context, Request request, Response response, HttpResponse httpResponse, NetworkTask listener) throws IOException {
		InputStream in = null;
		ByteArrayOutputStream ds = null;
		final HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			ds = new ByteArrayOutputStream();
			try {
				in = entity.getContent();
				if (in == null) throw new IOException();
				
	            copyStream(context, in, ds, listener, (int)entity.getContentLength());
	            ds.flush();
	            
	            final byte[] contentByte = ds.toByteArray();
	            if (contentByte != null) {
	            	final Header contentEncoding = entity.getContentEncoding();
	            	byte[] gzipByte = contentByte;
	            	boolean needSaveCache = false;
	            	// Only a Content-Encoding of gzip, in any letter case, is unpacked; any other
	            	// encoding is used as received.
	            	if (contentEncoding != null && contentEncoding.getName().compareToIgnoreCase(HTTP.CONTENT_ENCODING) == 0) {
	            		if (contentEncoding.getValue().compareToIgnoreCase("gzip") == 0) {
	            			gzipByte = GzipUtil.decompress(contentByte, 0, contentByte.length);
	            			needSaveCache = true;
	            		}
	            	}
	            		
	            	// A null from decompress becomes GZipError, and no result is set.
	            	if (gzipByte == null) {
	            		response.setResponseCode(Response.ResponseCode.GZipError);
	            	} else {							   
	            		if (request.needRawData()) response.setRawData(gzipByte);
	            		final String resultStr = new String(gzipByte, "UTF-8");
	            		String tempResult = resultStr.trim();
	            		// Checks the first six characters after trimming: a body beginning <html>,
	            		// <head> or <?xml, in any case, becomes NeedReRequst, sets no result and
	            		// is not cached. A body shorter than six characters is compared whole.
	            		if (tempResult.length() > 5) tempResult = tempResult.substring(0, 6);
	            		if (tempResult.toLowerCase().startsWith("<html>") || tempResult.toLowerCase().startsWith("<head>") || tempResult.toLowerCase().startsWith("<?xml")) {
	            			response.setResponseCode(Response.ResponseCode.NeedReRequst);
	            		} else {
	            			response.setResult(resultStr);
	            			// The gzip flag is passed as isGzip, so a plain body is cached too,
	            			// marked as uncompressed.
	            			saveCache(context, request, contentByte, httpResponse, needSaveCache);
	            		}
	            	}
	            } else {
	            	response.setResponseCode(Response.ResponseCode.ParseError);
	            }
			} catch (Exception ex) {
				// A body cut off while reading is no result.
				response.setResponseCode(Response.ResponseCode.NetworkError);
			} finally {
				if (ds != null) {
			       ds.close();
			    }
			    if (in != null) {
			       in.close();
			    }
			}
		} else {
			throw new IOException();
		}
	}
	
	/**
	 * http uses plain sockets on port 80, and https uses the wrapped factory below on port 443.
	 * SingleClientConnManager holds one connection at a time.
	 */
	public static ClientConnectionManager createConnectionManager(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registerHttpsScheme(registry);
        return new SingleClientConnManager(params, registry);
    }
	
	/**
	 * Copies until end of stream, reporting kind 1 progress after each read when the length is
	 * known and pausing 10 ms per read. Example: on a mobile network the buffer is 30,720 bytes,
	 * so a 100,000-byte body takes at least four reads. If the buffer cannot be allocated, 1024
	 * bytes are used.
	 */
	private static void copyStream(Context context, InputStream is, OutputStream os, NetworkTask listener, int contentlength) throws IOException {
		int NETWORK_BUFFER_SIZE = getNetworkBufferSize(context);
		NETWORK_BUFFER_SIZE = NETWORK_BUFFER_SIZE <= 1024 ? 1024 : NETWORK_BUFFER_SIZE;
		
		byte[] bytes = null;
		try {
			bytes = new byte[NETWORK_BUFFER_SIZE];
		} catch (OutOfMemoryError e) {
			bytes = new byte[1024];
		}
		
		int len = 0;
		int downloaded = 0;
		int SLEEP_TIME = 10;
		while (true) {
			len = is.read(bytes);
			if (len == -1) break;
			os.write(bytes, 0, len);
			downloaded += len;
			
			if (listener != null && contentlength > 0) {
				listener.onProgress(1, downloaded, contentlength);
			}
			
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Wraps the platform's default SSLSocketFactory and forwards every call to it; only the
	 * layered createSocket does something first.
	 */
	private static void registerHttpsScheme(SchemeRegistry schemeRegistry) {
		LayeredSocketFactory sf = new LayeredSocketFactory() {
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            
            @Override
            public Socket createSocket() throws IOException {
                return factory.createSocket();
            }
            
            @Override
            public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)        
                    throws IOException {
                return factory.connectSocket(socket, host, port, localAddress, localPort, params);
            }
            
            @Override
            public boolean isSecure(Socket socket) throws IllegalArgumentException {
                return factory.isSecure(socket);
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                    throws IOException {
                overrideHostName(socket, host);
                return factory.createSocket(socket, host, port, autoClose);
            }

            // Writes the requested host into the hostName field of the socket's peer InetAddress
            // through reflection, before the TLS layer is created on that socket. Any failure is
            // ignored and the socket is used unchanged.
            private void overrideHostName(Socket socket, String host) {
                try {
                    Field field = InetAddress.class.getDeclaredField("hostName");
                    field.setAccessible(true);
                    Object address = socket.getInetAddress();
                    field.set(address, host);
                } catch (Exception ignored) {}
            }
        };
        
        Scheme httpsScheme = new Scheme("https", sf, 443);
        schemeRegistry.register(httpsScheme);
    }
	
}
