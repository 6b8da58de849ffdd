package edu.ralnora.quizcreator.utility;

import android.util.Log;

import edu.ralnora.quizcreator.operations.ProgressOperation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPUtility {

	/**
	 * The quiz server's base address: the system property quiz.server, read on each request.
	 */
	public static String getServerAddress() {
		return System.getProperty("quiz.server", "http://www.quiz-server.example/");
	}
	
	/**
	 * Extracts server result message from an HTTP response.
	 * 
	 * @param response
	 *            the HTTP response that includes the server data
	 * @return a message sent from the server
	 */
	public static String extractData(HttpResponse response) {
		// A null response, which performPostForResponse returns when execution fails, ends up in
		// the NullPointerException catch. Callers therefore always get a string, falling back to
		// the "ERROR: " message.
		try {
			Log.d("test", "RESPONSE: " + response);
			final BufferedReader input = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()),
					8096);

			String data = "";
			String line;
			// readLine drops line terminators, so multi-line bodies are joined without separators.
			while ((line = input.readLine()) != null) {
				data = new StringBuilder(data).append(line).toString();
			}
			return data;
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final NullPointerException e) {
			e.printStackTrace();
		}
		return "ERROR: Failed to execute operation";
	}

	/**
	 * params[0] is the URL and the rest are (type, name, value) triples, so params.length - 1 must
	 * be a multiple of 3. Seven params give two parts.
	 */
	public static HttpPost createHttpPost(ProgressOperation publisher, String... params) {
		HttpPost httppost = new HttpPost(params[0]);
		try {
			ProgressListener listener = new ProgressListener(publisher);
			CustomMultipartEntity me = new CustomMultipartEntity(listener);
			for(int i = 1; i < params.length; i += 3) {
				Log.d("test", params[i] + ": " + params[i + 1] + " = " + params[i + 2]);
				if(params[i].equals("FILE")) {
					File file = new File(params[i + 2]);
					me.addPart(params[i + 1], new FileBody(file));
					// Only file parts count toward the progress total; string parts add nothing to
					// it.
					listener.totalSize += file.length();
				} else {
					me.addPart(params[i + 1],
							new StringBody(params[i + 2]));
				}
			}
			httppost.setEntity(me);
			return httppost;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("test", "Couldn't create a post request");
		}
		// Returns null when a part cannot be built.
		return null;
	}
	
	public static HttpResponse performPostForResponse(ProgressOperation publisher, String... params) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = createHttpPost(publisher, params);
			return httpclient.execute(httppost);
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * Executes the post without keeping the response; always returns null.
	 */
	public static HttpResponse performPostForConnection(String... params) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// No publisher is passed, so no progress is reported.
			HttpPost httppost = createHttpPost(null, params);
			httpclient.execute(httppost);
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends a multipart post request.
	 * 
	 * @param params
	 *            the URL followed by triples of part type ("FILE" for a
	 *            file part), part name and part value
	 * @return server's response to the request
	 */
	public static String performPost(String... params) {
		return performPost(null, params);
	}
	
	public static String performPost(ProgressOperation publisher, String... params) {
		HttpResponse response = performPostForResponse(publisher, params);
		return extractData(response);
	}
	
	/**
	 * Checks whether a message is an error message and returns the message if
	 * it's not generic.
	 * 
	 * @param result
	 *            the message returned by the server
	 * @return the text after the "ERROR: " prefix, or "Server error"
	 */
	public static String getErrorMessage(String result) {
		// 7 is the length of "ERROR: ", so "ERROR: Quiz not found" gives "Quiz not found".
		return result.startsWith("ERROR: ") ? result.substring(7) : "Server error";
	}
}
