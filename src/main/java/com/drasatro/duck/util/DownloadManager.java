/*
 * Wraps one shared OkHttpClient for three network jobs: checking whether a URL answers 200,
 * downloading to a file asynchronously with progress callbacks, and downloading to a file on the
 * calling thread. Both download paths stream the body in 2 KB chunks into saveFile, overwriting
 * it. They close their streams through IO.close in finally. The class has only static members and
 * a private constructor.
 */
package com.drasatro.duck.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * DownLoadManager 封装 okhttp 的一个管理类
 */
public class DownloadManager {

  /**
   * All calls share this client, so its connection pool and dispatcher threads are reused.
   */
  private static final OkHttpClient mClient = new OkHttpClient();

  private DownloadManager() {
  }
  
  public static boolean isUrlEnable(String url) {
  	Request request = new Request.Builder()
      .url(url)
      .build();
  	try {
    	// execute() blocks, so this must run off Android's main thread. Only an exact 200 counts,
    	// so 204 or 206 return false, and any IOException also gives false.
    	Response response = mClient.newCall(request).execute();
    	if (response.code() == 200) {
        response.close();
        return true;
      }
			response.close();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
  }

  /**
   * 下载文件
   * @param url 下载链接
   * @param saveFile 要保存的文件
   * @param listener 下载监听
   */
  public static void download(final String url, final File saveFile, final OnDownloadListener listener) {

    Request request = new Request.Builder().url(url).build();

    // enqueue returns at once and OkHttp calls back on its own background threads, so listener
    // methods do not run on the main thread.
    mClient.newCall(request).enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
        listener.onDownloadFailed(e);
      }

      @Override public void onResponse(Call call, Response response) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;

        try {
          if (!response.isSuccessful()) {
            response.close();
            listener.onDownloadFailed(new IOException("Unexpected HTTP code " + response.code()));
            return;
          }
          ResponseBody responseBody = response.body();
          if (responseBody == null) return;
          is = responseBody.byteStream();
          final long total = responseBody.contentLength();

          // Opening the stream creates or truncates saveFile before the first byte is written.
          fos = new FileOutputStream(saveFile);

          long sum = 0;

          while ((len = is.read(buf)) != -1) {
            fos.write(buf, 0, len);
            sum += len;
            // Progress is a percentage, so 1024 of 4096 bytes gives 25.0. When contentLength is
            // unknown (-1), it stays 0.
            float progress = total > 0 ? sum * 1.0f / total * 100 : 0;
            listener.onDownloading(progress);
          }

          fos.flush();
          listener.onDownloadSuccess(saveFile);
        } catch (Exception e) {
          listener.onDownloadFailed(e);
        } finally {
          IO.close(is, fos);
        }
      }
    });
  }

  /**
   * 下载文件
   * @param url 下载链接
   * @param saveFile 要保存的文件
   * @return whether the whole file was saved; on false it may be missing or partial
   */
  public static boolean download(final String url, final File saveFile) {

    Request request = new Request.Builder().url(url).build();
    InputStream is = null;
    FileOutputStream os = null;
    try {
      // This is the blocking twin of the method above and returns a boolean instead of calling a
      // listener. A non-2xx response returns false before the file is opened.
      Response response = mClient.newCall(request).execute();
      if (!response.isSuccessful()) {
        response.close();
        return false;
      }
      byte[] buf = new byte[2048];
      int len;

      is = Objects.requireNonNull(response.body()).byteStream();

      os = new FileOutputStream(saveFile);

      while ((len = is.read(buf)) != -1) {
        os.write(buf, 0, len);
      }

      os.flush();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      IO.close(is, os);
    }
  }


  /**
   * Callbacks for the asynchronous download: onDownloading receives a 0 to 100 value after each
   * chunk. Then onDownloadSuccess follows the flush, or onDownloadFailed receives the cause.
   */
  public interface OnDownloadListener {

    void onDownloadSuccess(File saveFile);

    void onDownloading(float progress);

    void onDownloadFailed(Exception e);
  }
}
