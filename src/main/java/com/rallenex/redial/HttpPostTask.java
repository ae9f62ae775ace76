/*
 * Sends a form-encoded HTTP POST on its own thread and reports the outcome through an optional
 * ResultCallback and an optional Message. run prepares a Looper so Toasts can be shown from this
 * thread, checks for an active network, then calls postRequest. If there is no network, it reports
 * failure at once. A 200 or 202 response with an XML content type goes to ResponseParser, which
 * sets the Message's arg1. Any other body is read as text and handed to the callback. Each
 * reporting path nulls the callback and the Message after use, so each is delivered at most once.
 */
package com.rallenex.redial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.rallenex.AppLog;
import com.rallenex.RallenexApplication;
import com.rallenex.R;
import com.rallenex.redial.xml.ResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

public class HttpPostTask implements Runnable {
	private static final String TAG = HttpPostTask.class.getSimpleName();
	private String url;
	private String[][] params;
	private Context context;
	private ResultCallback callback;
	private Message message;

	/**
	 * The callback starts as null. setCallback has to be called before run starts, or the result
	 * is never reported to it.
	 */
	public HttpPostTask(Context c, Message msg, String url, String[][] params) {
		this.url = url;
		this.params = params;
		this.context = c;
		this.callback = null;
		this.message = msg;
	}

	/**
	 * readLine drops line terminators, so the returned text has its lines joined: "a\nb" becomes
	 * "ab". The stream is decoded with the platform default charset.
	 */
	private String readStream(InputStream str) throws IOException {
		StringBuilder sb = new StringBuilder();

		BufferedReader rd = new BufferedReader(new InputStreamReader(str), 2048);
		String line;

		while ( (line = rd.readLine()) != null) {
			sb.append(line);
		}
		rd.close();

		return sb.toString();
	}

	private void postRequest() {
		HttpClient client = new DefaultHttpClient();
		HttpParams cp = client.getParams();
		// Only the socket read timeout is set, 15000 ms. A read that stalls longer throws an
		// IOException, which is handled below.
		HttpConnectionParams.setSoTimeout(cp, 15000);
		HttpProtocolParams.setHttpElementCharset(cp, "UTF-8");

		URI uri = URI.create(url);
		HttpPost post = new HttpPost(uri);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);

		// Each row must hold a field name at index 0 and its value at index 1. Extra columns are
		// ignored.
		for (int n = 0; n < params.length; n++) {
			BasicNameValuePair nvp = new BasicNameValuePair(params[n][0], params[n][1]);
			pairs.add(nvp);
		}

		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			AppLog.instance.log(TAG, "Encoded POST data! about to execute!!! ");
			// The whole form body, including every value, goes to the app log.
			AppLog.instance.log(TAG, post.getURI().toString() + " " + EntityUtils.toString(post.getEntity()));
			HttpResponse response = client.execute(post);

			StatusLine line = response.getStatusLine();
			AppLog.instance.log(TAG, "HTTP response is " + line);
			switch (line.getStatusCode()) {
				case HttpStatus.SC_OK:
				case HttpStatus.SC_ACCEPTED:
					AppLog.instance.log(TAG, "Got OK/ACCEPTED status reported from the webserver. " + response.getEntity().getContentType());

					// A substring match, so "text/xml; charset=UTF-8" is parsed as XML.
					// "application/xml" or a missing content type falls through to the text path.
					if (response.getEntity().getContentType() != null && response.getEntity().getContentType().getValue().contains("text/xml")) {
						parseXmlResponse(response.getEntity().getContent());
					} else {
						String resp = readStream(response.getEntity().getContent());

						// Cleared after use so the finally block does not call it a second time
						// with null.
						if (callback != null) {
							callback.onResult(resp);
							callback = null;
						}
					}

					break;

				// For any other status the body is never read. The finally block then reports null
				// to the callback and -1 in the Message.
				default:
					Toast.makeText(RallenexApplication.instance, RallenexApplication.instance.getText(R.string.internetresperror), Toast.LENGTH_LONG).show();
					AppLog.instance.log(TAG, "We got a problem reported from the webServer, see response above.");
					break;
			}

		} catch (UnsupportedEncodingException exc) {
			Toast.makeText(RallenexApplication.instance, RallenexApplication.instance.getText(R.string.internetresperror), Toast.LENGTH_LONG).show();
			AppLog.instance.log(TAG, "HTTP response is UnsupportedEncodingException: " + exc.getMessage());
		} catch (ClientProtocolException exc) {
			Toast.makeText(RallenexApplication.instance, RallenexApplication.instance.getText(R.string.internetresperror), Toast.LENGTH_LONG).show();
			AppLog.instance.log(TAG, "HTTP response is ClientProtocolException: " + exc.getMessage());
		} catch (IOException exc) {
			Toast.makeText(RallenexApplication.instance, RallenexApplication.instance.getText(R.string.internetresperror), Toast.LENGTH_LONG).show();
			AppLog.instance.log(TAG, "HTTP response is IOException: " + exc.getMessage());
		} catch (IllegalStateException exc) {
			Toast.makeText(RallenexApplication.instance, RallenexApplication.instance.getText(R.string.internetresperror), Toast.LENGTH_LONG).show();
			AppLog.instance.log(TAG, "HTTP response is IOException: " + exc.getMessage());
		} finally {
			// Guarantees the callback is called exactly once: with the body on a text success,
			// otherwise with null; and the Message is sent once, with -1 unless the parser sent it.
			if (callback != null) {
				callback.onResult(null);
				callback = null;
			}
			// If the XML path already sent the Message, the field is null here and nothing is sent
			// twice.
			if (message != null) {
				message.arg1 = -1;
				message.sendToTarget();
				message = null;
			}
			// Shutting down the connection manager releases this client's connections. A new
			// client is built for each request.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * In this path the callback does not get the body. The finally block in postRequest calls it
	 * with null instead. Success is decided only by parser.isSuccess, and on failure the parser's
	 * status text is shown as a Toast.
	 */
	private void parseXmlResponse(InputStream inputStream) {
		SAXParserFactory sax = SAXParserFactory.newInstance();
		ResponseParser parser = new ResponseParser();

		try {
			SAXParser xmlParser = sax.newSAXParser();

			xmlParser.parse(inputStream, parser);
			inputStream.close();

			if (!parser.isSuccess()) {
				Toast.makeText(RallenexApplication.instance, parser.getStatus(), Toast.LENGTH_LONG).show();
			}
		} catch (ParserConfigurationException exc) {
			Toast.makeText(RallenexApplication.instance, "ParserConfigurationException", Toast.LENGTH_LONG).show();
			AppLog.instance.log(TAG, "HTTP response is ParserConfigurationException: " + exc.getMessage());
		} catch (SAXException exc) {
			Toast.makeText(RallenexApplication.instance, "SAXException", Toast.LENGTH_LONG).show();
			AppLog.instance.log(TAG, "HTTP response is SAXException: " + exc.getMessage());
		} catch (IOException exc) {
			Toast.makeText(RallenexApplication.instance, "IOException", Toast.LENGTH_LONG).show();
			AppLog.instance.log(TAG, "HTTP response is IOException: " + exc.getMessage());
		} finally {
			// This also runs when parsing threw, in which case arg1 reflects whatever state the
			// parser had reached.
			if (message != null) {
				// Success sets arg1 to 0, failure sets it to -1.
				if (parser.isSuccess()) {
					message.arg1 = 0;
				} else {
					message.arg1 = -1;
				}

				message.sendToTarget();
				message = null;
			}
		}
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// A Looper is needed because Toast.show, called on this worker thread, requires one.
		Looper.prepare();

		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conn.getActiveNetworkInfo();

		// Only checks that some active network is reported. It does not check that it is
		// connected.
		if (network != null) {
			postRequest();
		} else {
			Toast.makeText(context, R.string.interneterror, Toast.LENGTH_LONG).show();

			if (message != null) {
				message.arg1 = -1;
				message.sendToTarget();
				message = null;
			}

			if (callback != null) {
				callback.onResult(null);
				callback = null;
			}
		}

		// Blocks this thread, handling queued messages such as the Toasts' timeouts, until the
		// looper is quit.
		Looper.loop();
	}
}
