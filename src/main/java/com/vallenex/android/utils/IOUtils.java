/*
 * Moves bytes and characters between streams, private app files, plain files and URLs. The `sink`
 * loops do all the copying: each reads chunks until `read` returns -1 and returns the running
 * count. The `save`, `toByteArray` and `toString` methods build on those loops and pass
 * `IOException` to the caller. `saveJSONtoFile`, `loadTextFile` and `downloadUrl` instead print
 * any `IOException` and return false or null. The stream-to-stream `sink` overloads close neither
 * stream, so callers own both ends.
 */
package com.vallenex.android.utils;

import android.content.Context;

import com.vallenex.android.interfaces.Communicator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public final class IOUtils {

	/**
	 * Chunk size shared by the byte and char loops; a 10000-byte stream arrives in reads of at
	 * most 4096 units each, and `read` may return fewer.
	 */
	private static final int BUFFER_SIZE = 4096;

	private IOUtils() {
	}

	/**
	 * `MODE_PRIVATE` creates the file in the app's private files directory and replaces any
	 * earlier contents; the response stream is closed inside `sink`, the file stream here.
	 */
	public static void save(Communicator.HttpResponse response, Context context,
			String dst) throws IOException {
		OutputStream out = context.openFileOutput(dst,
				Context.MODE_PRIVATE);
		sink(response, out);
		out.close();
	}

	/**
	 * The text is always encoded as UTF-8, whatever the platform default; closing the writer
	 * flushes its buffer and closes the file stream under it.
	 */
	public static void save(CharSequence response, Context context, String dst)
			throws IOException {
		FileOutputStream out = context.openFileOutput(dst,
				Context.MODE_PRIVATE);
		OutputStreamWriter writer = new OutputStreamWriter(out, "utf-8");
		writer.append(response);
		writer.close();
	}

	public static void save(InputStream in, Context context, String dst)
			throws IOException {
		OutputStream out = context.openFileOutput(dst,
				Context.MODE_PRIVATE);
		sink(in, out);
		out.close();
	}

	/**
	 * try-with-resources closes the response stream even when copying throws; `out` is neither
	 * flushed nor closed.
	 */
	public static long sink(Communicator.HttpResponse response, OutputStream out)
			throws IOException {
		try (InputStream in = response.stream) {
			long res = sink(in, out);
			in.close();
			return res;
		}
	}

	/**
	 * Returns the total bytes copied, which is 0 for an empty stream; a read that returns 0 simply
	 * loops again.
	 */
	public static long sink(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long sink = 0;
		int count;
		count = in.read(buffer);
		while (count != -1) {
			sink += count;
			out.write(buffer, 0, count);
			count = in.read(buffer);
		}
		return sink;
	}

	/**
	 * Buffers the whole response in memory, starting at 8 KiB and growing as needed, so the body
	 * can be re-read from the start after the network stream is closed.
	 */
	public static ByteArrayInputStream sink(Communicator.HttpResponse response)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(8 * 1024);
		sink(response, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Character counterpart of the byte loop; the returned count is in chars, not bytes.
	 */
	public static long sink(Reader in, Writer out) throws IOException {
		char[] buffer = new char[BUFFER_SIZE];
		long sink = 0;
		int count;
		count = in.read(buffer);
		while (count != -1) {
			sink += count;
			out.write(buffer, 0, count);
			count = in.read(buffer);
		}
		return sink;
	}

	/**
	 * Reads the stream to its end and then closes it.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		sink(is, byteArrayOutputStream);
		is.close();
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * `enc` is a charset name, and an unknown name throws `UnsupportedEncodingException` before
	 * any data is read.
	 */
	public static String toString(InputStream stream, String enc) throws IOException {
		CharArrayWriter writer = new CharArrayWriter(4096);
		InputStreamReader reader = new InputStreamReader(stream, enc);
		sink(reader, writer);
		writer.flush();
		stream.close();
		return writer.toString();
	}

	public static boolean saveJSONtoFile(JSONObject jsonObject, File filePath,
			String fileName) {
		File file = new File(filePath, fileName);
		return saveJSONtoFile(jsonObject, file);
	}

	/**
	 * `FileWriter` uses the platform default charset and overwrites the file; true is returned
	 * only after both write and flush succeed, and the finally block closes the writer on either
	 * path.
	 */
	public static boolean saveJSONtoFile(JSONObject jsonObject, File file) {

		Writer writer = null;
		try {

			writer = new BufferedWriter(new FileWriter(file));
			writer.write(jsonObject.toString());
			writer.flush();
			return true;

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * `readLine` strips `\r\n`, `\r` or `\n`, and each line is re-joined with `\n`, so "a\r\nb"
	 * becomes "a\nb\n". An empty file gives "", and any `IOException`, including a missing file,
	 * gives null.
	 */
	public static String loadTextFile(File filePath, String fileName) {

		String lastModifiedJSON = null;
		StringBuffer buffer = new StringBuffer();
		BufferedReader bufferedReader = null;

		try {
			bufferedReader = new BufferedReader(new FileReader(new File(
					filePath, fileName)));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				buffer.append(line).append("\n");
			}
			lastModifiedJSON = buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return lastModifiedJSON;
	}

	/**
	 * Copies in 64 KiB chunks and reports `file.exists()` afterwards. Each of the three catch
	 * branches falls through to false. The two streams are closed in separate try blocks, so an
	 * error closing the input still lets the output close.
	 */
	public static boolean downloadUrl(String urlString, File fileDir,
			String fileName) {

		BufferedInputStream in = null;
		FileOutputStream out = null;
		try {
			URL url = new URL(urlString);
			in = new BufferedInputStream(url.openStream());

			File file = new File(fileDir, fileName);
			out = new FileOutputStream(file);
			int count;
			byte data[] = new byte[65536];
			while ((count = in.read(data, 0, 65536)) != -1) {
				out.write(data, 0, count);
			}
			out.flush();

			return file.exists();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

}
