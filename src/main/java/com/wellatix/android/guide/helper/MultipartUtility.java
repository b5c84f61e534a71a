/*
 * Writes a multipart/form-data POST body part by part onto one HttpURLConnection, then reads the
 * reply. The constructor only configures the connection; the first call to addFormField,
 * addFilePart or finish opens the output stream through connect(), after which headers can no
 * longer change. Text goes through a PrintWriter, but file bytes go straight to the raw stream, so
 * the writer is flushed before each switch. finish() writes the closing boundary, ends the body
 * and returns the reply.
 */
package com.wellatix.android.guide.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a multipart/form-data POST: form fields and files, then reads the reply.
 */
public class MultipartUtility {

	/**
	 * Multipart framing uses CRLF line ends, whatever the platform's own line separator is.
	 */
	private static final String LINE_FEED = "\r\n";

	private final String mBoundary;
	private final String mCharset;
	private final HttpURLConnection mConnection;
	private OutputStream mOutputStream;
	private PrintWriter mWriter;

	/**
	 * prepares the connection; it connects with the first field written
	 */
	public MultipartUtility(String pRequestURL, String pCharset) throws IOException {
		mCharset = pCharset;
		// The boundary separates the parts, so it must not occur inside any of them; the current
		// time makes it differ between requests.
		mBoundary = "===" + System.currentTimeMillis() + "===";
		mConnection = (HttpURLConnection) new URL(pRequestURL).openConnection();
		mConnection.setUseCaches(false);
		mConnection.setDoOutput(true);
		mConnection.setDoInput(true);
		mConnection.setRequestMethod("POST");
		mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
	}

	/**
	 * a request header; must come before the first field is written
	 */
	public void addHeaderField(String pName, String pValue) {
		mConnection.setRequestProperty(pName, pValue);
	}

	public void addFormField(String pName, String pValue) throws IOException {
		connect();
		mWriter.append("--").append(mBoundary).append(LINE_FEED);
		mWriter.append("Content-Disposition: form-data; name=\"").append(pName).append("\"").append(LINE_FEED);
		mWriter.append("Content-Type: text/plain; charset=").append(mCharset).append(LINE_FEED);
		// The empty line ends the part's headers; the value that follows is the part's body.
		mWriter.append(LINE_FEED);
		mWriter.append(pValue).append(LINE_FEED);
		mWriter.flush();
	}

	/**
	 * sends the stream as a file and closes it
	 */
	public void addFilePart(String pFieldName, InputStream pInputStream, String pFileName) throws IOException {
		connect();
		mWriter.append("--").append(mBoundary).append(LINE_FEED);
		mWriter.append("Content-Disposition: form-data; name=\"").append(pFieldName)
				.append("\"; filename=\"").append(pFileName).append("\"").append(LINE_FEED);
		mWriter.append("Content-Type: application/octet-stream").append(LINE_FEED);
		mWriter.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		mWriter.append(LINE_FEED);
		// Flushed so the part headers are in the stream before the raw bytes, which bypass the
		// writer.
		mWriter.flush();
		try {
			byte[] aBuffer = new byte[4096];
			int aRead;
			while ((aRead = pInputStream.read(aBuffer)) != -1) {
				mOutputStream.write(aBuffer, 0, aRead);
			}
			mOutputStream.flush();
		} finally {
			// The caller's stream is closed here even when copying fails.
			pInputStream.close();
		}
		// This CRLF follows the file bytes and comes before the next boundary line.
		mWriter.append(LINE_FEED);
		mWriter.flush();
	}

	private void connect() throws IOException {
		// mWriter doubles as the connected flag, so the stream opens only once however many parts
		// follow.
		if (mWriter == null) {
			mOutputStream = mConnection.getOutputStream();
			mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, mCharset), true);
		}
	}

	/**
	 * ends the request and returns the reply body
	 *
	 * @throws IOException also when the server does not answer 200 OK
	 */
	public String finish() throws IOException {
		connect();
		// The final boundary has an extra "--" after it, which tells the server that no more parts
		// follow.
		mWriter.append("--").append(mBoundary).append("--").append(LINE_FEED);
		// Closing the writer also closes the request stream, which ends the body before the status
		// is read.
		mWriter.close();
		try {
			int aStatus = mConnection.getResponseCode();
			if (aStatus != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned status " + aStatus);
			}
			StringBuilder aResponse = new StringBuilder();
			BufferedReader aReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream(), mCharset));
			try {
				String aLine;
				while ((aLine = aReader.readLine()) != null) {
					// Lines are appended without line breaks, so a reply of several lines comes
					// back joined into one string.
					aResponse.append(aLine);
				}
			} finally {
				aReader.close();
			}
			return aResponse.toString();
		} finally {
			// Disconnects whether the status check or the reading fails, or nothing fails.
			mConnection.disconnect();
		}
	}
}
