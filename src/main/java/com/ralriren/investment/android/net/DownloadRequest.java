/*
 * Downloads one URL into a local directory with the shared OkHttp client from OkHttpRequest,
 * streaming the body into a file named after the URL's last path segment. download enqueues the
 * call, and the OkHttp callback thread then reports progress, the finished file or an IOException
 * to the optional DownLoadListener.
 */
package com.ralriren.investment.android.net;

import android.text.TextUtils;

import com.ralriren.investment.android.utils.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest {

    private static final String TAG = DownloadRequest.class.getSimpleName();
    /**
     * 下载地址
     */
    private String mUrl;
    /**
     * 本地存放地址
     */
    private String mDownloadPath;

    public DownloadRequest(String url, String downloadPath) {
        mUrl = url;
        mDownloadPath = downloadPath;
    }

    /**
     * Returns at once; every listener method runs on OkHttp's callback thread, so listeners that
     * touch views have to switch threads themselves.
     */
    public void download(final DownLoadListener downLoadListener) {
        final Request request = new Request.Builder().url(mUrl).build();
        OkHttpRequest.sClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (downLoadListener != null) {
                    downLoadListener.onDownloadFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    FileOutputStream fos = null;
                    // 下载文件存放目录
                    File savePathFile = new File(mDownloadPath);
                    if (!savePathFile.exists()) {
                        // 判断目录是否存在，不存在则创建
                        savePathFile.mkdirs();
                    }
                    try {
                        is = response.body().byteStream();
                        // contentLength is -1 when the server sends no length, which is why
                        // progress is only reported while total is positive.
                        long total = response.body().contentLength();
                        File file = new File(savePathFile, getFilenameFromUrl(mUrl));
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Truncated percentage of bytes received so far: 512 of 2048 bytes
                            // gives 0.25 * 100 = 25.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中更新进度条
                            if (downLoadListener != null && total > 0) {
                                downLoadListener.onDownloading(progress);
                            }
                        }
                        fos.flush();
                        // 下载完成
                        if (downLoadListener != null) {
                            downLoadListener.onDownloadSuccess(file);
                        }
                    } catch (IOException e) {
                        if (downLoadListener != null) {
                            downLoadListener.onDownloadFailed(e);
                        }
                    } finally {
                        // Both streams are closed on success and on failure; either may still be
                        // null if the error came before it was opened.
                        IOUtil.close(is);
                        IOUtil.close(fos);
                    }
                }
            }
        });
    }

    /**
     * 从下载路径中获取文件名称
     *
     * @param url 下载路径
     */
    private String getFilenameFromUrl(String url) {
        // Takes everything after the last slash, so "files/app/b.zip" gives "b.zip". A URL ending
        // in a slash yields an empty name, and one without a slash yields itself (lastIndexOf
        // returns -1, so substring(0)); both fall back to a random UUID plus ".tmp".
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if(TextUtils.isEmpty(fileName) || fileName.equals(url)) {
            fileName = UUID.randomUUID() + ".tmp";
        }
        return fileName;
    }

    /**
     * 下载回调
     *
     */
    public abstract static class DownLoadListener {

        /**
         * 下载成功
         *
         * @param file 下载好的文件
         */
        public abstract void onDownloadSuccess(File file);

        /**
         * 下载中
         *
         * @param progress 下载进度
         */
        public void onDownloading(int progress) {
        }

        /**
         * 下载失败
         *
         * @param e 错误
         */
        public abstract void onDownloadFailed(IOException e);
    }
}
