/*
 * Talks to the list web service over HTTP for the rest of the app: it sends add, update and delete
 * calls signed with the stored username and password, fetches JSON and XML, and checks network
 * state. Add and update use HttpURLConnection and send an XML entry built by the private
 * converters as a form field named data. The other calls each create a fresh DefaultHttpClient,
 * most with the 15000 ms connect and read timeouts from getHttpParams. Response bodies are read by
 * convertEntityToString or parsed by generateXmlFormIS. Every member is static, and nothing is
 * kept between calls except the credentials, which are read from shared preferences each time.
 */
package com.dorviria.mal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.entity.Manga;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConnectionUtil {

	// Both hosts can be pointed elsewhere with a system property, such as a server on this machine.
	public static final String API_HOST = System.getProperty("mal.api.host", "http://myanimelist.net/");
	/**
	 * Each endpoint is API_HOST followed by a relative path. The default host ends in a slash, so
	 * a property value needs one too for the paths to join correctly.
	 */
	public static final String API_HOST_ADD_ANIME = API_HOST
			+ "api/animelist/add/";
	public static final String API_HOST_UPDATE_ANIME = API_HOST
			+ "api/animelist/update/";
	public static final String API_HOST_DELETE_ANIME = API_HOST
			+ "api/animelist/delete/";
	public static final String API_HOST_ADD_MANGA = API_HOST
			+ "api/mangalist/add/";
	public static final String API_HOST_UPDATE_MANGA = API_HOST
			+ "api/mangalist/update/";
	public static final String API_HOST_DELETE_MANGA = API_HOST
			+ "api/mangalist/delete/";
	/**
	 * The username is appended right after u=, and no encoding is done here.
	 */
	public static final String RSS_ANIME = API_HOST
			+ "rss.php?type=rw&u=";
	public static final String RSS_MANGA = API_HOST
			+ "rss.php?type=rm&u=";

	public static final String SECONDATY_API_HOST = System.getProperty("mal.secondary.host", "http://mal-api.com/");
	/**
	 * Relative path built with the platform separator, e.g. Android/data/com.dorviria.mal/cache;
	 * it names no root directory by itself.
	 */
	public static final String CACHE_PATH = "Android" + File.separator + "data" + File.separator +"com.dorviria.mal"+File.separator+"cache";

	/**
	 * Sends a changed list entry and returns true only on HTTP 200. Only one of anime and manga is
	 * used: anime wins when both are set, and manga must be non-null when anime is null. The id
	 * and .xml are appended to URL, so API_HOST_UPDATE_ANIME with id 21 gives
	 * .../api/animelist/update/21.xml.
	 */
	public static boolean postUpdateXML(Anime anime, Manga manga,
			Context context, String URL) throws IOException {
		SharedPreferences settings = context.getSharedPreferences(
				"CREDENTIALS", Context.MODE_PRIVATE);
		String username = settings.getString("username", "");
		String password = settings.getString("password", "");
		String auth = username + ":" + password;
		// The Basic auth value is Base64 of username:password. NO_WRAP stops the encoder from
		// adding a line break, which would break the header value.
		String auth_headder = Base64.encodeToString(auth.getBytes(),
				Base64.NO_WRAP);
		String id;
		if (anime != null) {
			id = anime.getId();
		} else {
			id = manga.getId();
		}
		URL url = new URL(URL + id + ".xml");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Gives up connecting after 15000 ms. setDoOutput must be called before getOutputStream
		// for the POST body to be written.
		connection.setConnectTimeout(15000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Authorization", "Basic " + auth_headder);

		String data;
		if (anime != null) {
			data = convertAnimeToXML(anime);
		} else {
			data = convertMangaToXML(manga);
		}
		OutputStreamWriter out = new OutputStreamWriter(
				connection.getOutputStream());
		// The XML goes in a single form field named data. URL-encoding it stops characters such as
		// & or = inside the XML from being read as form separators.
		out.write("data=" + URLEncoder.encode(data, "UTF-8"));
		out.close();
		// getResponseCode sends the request if needed and waits for the reply. Any status other
		// than 200, including other 2xx codes, returns false.
		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Sends the same request as postUpdateXML, but to an add endpoint, and success is HTTP 201
	 * Created; a 200 reply here returns false.
	 */
	public static boolean postAddXML(Anime anime, Manga manga, Context context,
			String URL) throws IOException {
		SharedPreferences settings = context.getSharedPreferences(
				"CREDENTIALS", Context.MODE_PRIVATE);

		String username = settings.getString("username", "");
		String password = settings.getString("password", "");
		String auth = username + ":" + password;
		String auth_headder = Base64.encodeToString(auth.getBytes(),
				Base64.NO_WRAP);
		String id;
		if (anime != null) {
			id = anime.getId();
		} else {
			id = manga.getId();
		}
		URL url = new URL(URL + id + ".xml");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(15000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Authorization", "Basic " + auth_headder);

		String data;
		if (anime != null) {
			data = convertAnimeToXML(anime);
		} else {
			data = convertMangaToXML(manga);
		}
		OutputStreamWriter out = new OutputStreamWriter(
				connection.getOutputStream());
		out.write("data=" + URLEncoder.encode(data, "UTF-8"));
		out.close();
		if (connection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Unlike add and update, URL must already be the full delete address with the id included. The
	 * credentials go through the client's credentials provider for any host and port instead of a
	 * preset header.
	 */
	public static boolean postDeleteXML(String URL, Context context)
			throws ClientProtocolException, IOException {

		HttpClient httpClient = new DefaultHttpClient(getHttpParams(
				15000,
				15000));

		// Create Username & Password

		SharedPreferences settings = context.getSharedPreferences(
				"CREDENTIALS", Context.MODE_PRIVATE);

		String username = settings.getString("username", "");
		String password = settings.getString("password", "");

		((DefaultHttpClient) httpClient)
				.getCredentialsProvider().setCredentials(
						new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
						new UsernamePasswordCredentials(username, password));

		HttpPost httpPost = new HttpPost(URL);
		String resultXML = "";
		httpPost.setHeader("Content-Type", "application/xml");
		httpPost.addHeader("Accept", "application/xml");
		HttpResponse response;
		boolean result = false;

		response = httpClient.execute(httpPost);
		// Returns true only when the status is 200 and the body equals deleted, ignoring case.
		// convertEntityToString drops line breaks first, so a body of Deleted followed by a
		// newline still matches.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultXML = convertEntityToString(response.getEntity());
			if (resultXML.equalsIgnoreCase("deleted")) {
				result = true;
			}
		}
		return result;

	}

	/**
	 * Returns the body parsed as a JSON object on HTTP 200, and null for any other status. context
	 * is not used. A body that is not a JSON object throws JSONException.
	 */
	public static JSONObject get(String URL, Context context)
			throws JSONException, IOException {
		JSONObject result = null;
		final HttpClient httpClient = new DefaultHttpClient(getHttpParams(
				15000,
				15000));

		final HttpGet httpGet = new HttpGet(URL);
		final HttpResponse response;
		httpGet.setHeader("Content-Type", "application/json");
		response = httpClient.execute(httpGet);
		String resultXML = "";
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultXML = convertEntityToString(response.getEntity());
			result = new JSONObject(resultXML);
		}

		return result;

	}

	/**
	 * Sends postParam form-encoded as the request body. On 200 the parsed body gets a response key
	 * set to success, which overwrites any value the body already had under that key. Otherwise
	 * the result holds only response=failed.
	 */
	public static JSONObject post(String URL, List<NameValuePair> postParam,
			Context context) throws JSONException, IOException {
		JSONObject result = new JSONObject();
		final HttpClient httpClient = new DefaultHttpClient(getHttpParams(
				15000,
				15000));
		final HttpPost httpPost = new HttpPost(URL);
		httpPost.setEntity(new UrlEncodedFormEntity(postParam));
		final HttpResponse response;
		final String resultXML;
		response = httpClient.execute(httpPost);
		if (response != null) {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultXML = convertEntityToString(response.getEntity());
				result = new JSONObject(resultXML);
				result.put("response", "success");
			} else {
				result.put("response", "failed");
			}
		} else {
			result.put("response", "failed");
		}
		return result;
	}

	/**
	 * Checks credentials by requesting the verify endpoint and returns true only on HTTP 200. Any
	 * IOException is printed and reported as false instead of being thrown.
	 */
	public static boolean login(String username, String password) {
		boolean verify = false;
		DefaultHttpClient client = new DefaultHttpClient();
		client.getCredentialsProvider().setCredentials(
				new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));
		HttpGet get = new HttpGet(API_HOST + "api/account/verify_credentials.xml");
		HttpResponse response;
		try {
			response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				verify = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return verify;
	}

	public static JSONObject getSearch(String URL) throws JSONException,
			IOException {

		final HttpClient httpClient = new DefaultHttpClient(getHttpParams(
				15000,
				15000));

		final HttpGet httpGet = new HttpGet(URL);
		final HttpResponse response;
		httpGet.setHeader("Content-Type", "text/plain");
		response = httpClient.execute(httpGet);
		String resultXML;
		JSONObject result;
		if (response != null) {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultXML = convertEntityToString(response.getEntity());
				// Wraps the body so that a top-level JSON array can be parsed as an object. A body
				// of [1,2] becomes {"result":[1,2]}, and callers read it back under the result
				// key.
				resultXML = "{\"result\":" + resultXML + "}";
				result = new JSONObject(resultXML);
				result.put("response", "success");
			} else {
				result = new JSONObject();
				result.put("response", "failed");
			}
		} else {
			result = new JSONObject();
			result.put("response", "failed");
		}
		return result;

	}

	/**
	 * Parses the whole response body as XML without checking the status code; generateXmlFormIS
	 * returns null on a parse failure, so this can return null. The stream is closed and the
	 * client's connection manager shut down before returning.
	 */
	public static Document getXML(String URL) throws IllegalStateException,
			IOException {
		final HttpClient httpClient = new DefaultHttpClient(getHttpParams(
				15000,
				15000));

		final HttpGet httpGet = new HttpGet(URL);
		final HttpResponse response;
		response = httpClient.execute(httpGet);
		InputStream inputStream = response.getEntity().getContent();
		Document document = generateXmlFormIS(inputStream);
		inputStream.close();
		httpClient.getConnectionManager().shutdown();
		return document;
	}

	/**
	 * Both values are in milliseconds. The first limits how long connecting may take; the second
	 * limits how long a read may wait for data on an open connection.
	 */
	private static HttpParams getHttpParams(int connectiontimeout,
			int sockettimeout) {

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectiontimeout);
		HttpConnectionParams.setSoTimeout(params, sockettimeout);
		return params;
	}

	public static String convertEntityToString(HttpEntity httpEntity) {
		InputStream inputStream;
		BufferedReader reader = null;
		StringBuilder total = null;
		try {
			inputStream = httpEntity.getContent();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			total = new StringBuilder();

			// readLine strips line endings and none are added back, so a body with lines a and b
			// comes back as ab.
			while ((line = reader.readLine()) != null) {
				total.append(line);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total.toString();
	}

	/**
	 * Parses a byte stream into a DOM document. On any configuration, parse or I/O error it prints
	 * a message and returns null. It does not close the stream.
	 */
	public static Document generateXmlFormIS(InputStream in) {
		Document doc = null;
		DocumentBuilder db;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Refuse external entities where the parser supports it
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setByteStream(in);
			doc = db.parse(is);
		} catch (ParserConfigurationException e) {
			System.out.println("XML parse error: " + e.getMessage());
		} catch (SAXException e) {
			System.out.println("Wrong XML file structure: " + e.getMessage());
		} catch (IOException e) {
			System.out.println("I/O exeption: " + e.getMessage());
		}
		return doc;
	}

	/**
	 * getActiveNetworkInfo is null when no network is active, which gives false. A network that is
	 * still connecting also counts as available, so a later request can still fail.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info;
		boolean connected = false;
		if (cm.getActiveNetworkInfo() != null) {
			info = cm.getActiveNetworkInfo();
			connected = info.isConnectedOrConnecting();
		}
		return connected;
	}

	/**
	 * Builds the entry by plain concatenation. Only comments and tags are XML-escaped, so a
	 * comment of a < b is sent as a &lt; b. Episode, status, score, dates and priority are
	 * inserted in their string form unchanged. Fields the entity does not hold are always sent as
	 * fixed zeros or empty elements.
	 */
	private static String convertAnimeToXML(Anime anime) {
		String animeXML = new String();
		animeXML += "<entry>";
		animeXML += "<episode>" + anime.getWatchedEpisode() + "</episode>";
		animeXML += "<status>" + anime.getWathcedStatus() + "</status>";
		animeXML += "<score>" + anime.getScore() + "</score>";
		animeXML += "<downloaded_episodes>0</downloaded_episodes>";
		animeXML += "<storage_type>0</storage_type>";
		animeXML += "<storage_value>0.0</storage_value>";
		animeXML += "<times_rewatched>0</times_rewatched>";
		animeXML += "<rewatch_value>0</rewatch_value>";
		animeXML += "<date_start>" + anime.getStartDate() + "</date_start>";
		animeXML += "<date_finish>" + anime.getEndDate() + "</date_finish>";
		animeXML += "<priority>" + anime.getPriority() + "</priority>";
		animeXML += "<enable_discussion>0</enable_discussion>";
		animeXML += "<enable_rewatching>0</enable_rewatching>";
		animeXML += "<comments>" + StringEscapeUtils.escapeXml10(anime.getComments()) + "</comments>";
		animeXML += "<fansub_group></fansub_group>";
		animeXML += "<tags>" + StringEscapeUtils.escapeXml10(anime.getTags()) + "</tags>";
		animeXML += "</entry>";
		return animeXML;
	}

	/**
	 * Same shape as convertAnimeToXML with manga fields: chapter and volume counts, read status,
	 * and retail_volumes always sent as 0.
	 */
	private static String convertMangaToXML(Manga manga) {
		String mangaXML = new String();
		mangaXML += "<entry>";
		mangaXML += "<chapter>" + manga.getChapterRead() + "</chapter>";
		mangaXML += "<volume>" + manga.getVolumesRead() + "</volume>";
		mangaXML += "<status>" + manga.getReadStatus() + "</status>";
		mangaXML += "<score>" + manga.getScore() + "</score>";
		mangaXML += "<downloaded_chapters>0</downloaded_chapters>";
		mangaXML += "<times_reread>0</times_reread>";
		mangaXML += "<reread_value>0</reread_value>";
		mangaXML += "<date_start>" + manga.getStartDate() + "</date_start>";
		mangaXML += "<date_finish>" + manga.getEndDate() + "</date_finish>";
		mangaXML += "<priority>" + manga.getPriority() + "</priority>";
		mangaXML += "<enable_discussion>0</enable_discussion>";
		mangaXML += "<enable_rereading>0</enable_rereading>";
		mangaXML += "<comments>" + StringEscapeUtils.escapeXml10(manga.getComments()) + "</comments>";
		mangaXML += "<scan_group></scan_group>";
		mangaXML += "<tags>" + StringEscapeUtils.escapeXml10(manga.getTags()) + "</tags>";
		mangaXML += "<retail_volumes>0</retail_volumes>";
		mangaXML += "</entry>";
		return mangaXML;

	}

}
