/*
 * Fetches the patch list from the server and downloads single patches, reporting successes to
 * InjectTool. queryPatch issues a tagged GET describing this app's version, channel and Android
 * API level, and forwards the returned list when the error code is 0. downloadPatch saves a
 * patch's file under the given directory and passes the patch and the file on.
 */
package com.ralriren.investment.android.common;

import android.os.Build;

import com.alibaba.fastjson.TypeReference;
import com.ralriren.investment.android.net.DownloadRequest;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.AppInfo;
import com.ralriren.investment.android.patch.IPatch;
import com.ralriren.investment.android.patch.InjectTool;
import com.ralriren.investment.android.patch.Patch;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Patcher implements IPatch {
    private static final String TAG = Patcher.class.getSimpleName();

    /**
     * Shared by cancel and setTag, so a new query first drops any still-pending one.
     */
    private static final String TAG_QUERY_PATCH = "queryPatch";

    @Override
    public void queryPatch(AppInfo appInfo) {
        RequestHelper.cancel(TAG_QUERY_PATCH);
        // Parameters sent are the version name, SDK_INT as a string, the channel, and a fixed
        // status of 1.
        RequestHelper.getRequest("https://app.lender.example/app/patch/search.do",
                new TypeReference<HttpResult<List<Patch>>>() {},
                new SimpleCallback<HttpResult<List<Patch>>>() {
                    @Override
                    public void onResponseSuccessful(HttpResult<List<Patch>> response) {
                        // Only error code 0 reaches InjectTool; other codes and download failures
                        // end without any call into it.
                        if (response.getErrorCode() == 0) {
                            List<Patch> patches = response.getData();
                            InjectTool.onFinishQuery(patches);
                        }
                    }

                    @Override
                    protected void processErrorCode() {

                    }
                }).addParameter("version", appInfo.versionName)
                .addParameter("level", String.valueOf(Build.VERSION.SDK_INT))
                .addParameter("channel", appInfo.channel)
                .addParameter("status", "1")
                .setTag(TAG_QUERY_PATCH).enqueue();
    }

    @Override
    public void downloadPatch(final Patch patch, String dirPath) {
        // The download uses the patch's own URL; patch is final so the listener can hand it on
        // together with the file.
        DownloadRequest downloadRequest = new DownloadRequest(patch.getDownloadUrl(), dirPath);
        downloadRequest.download(new DownloadRequest.DownLoadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                InjectTool.onFinishDownloadPatch(patch, file);
            }

            @Override
            public void onDownloadFailed(IOException e) {

            }
        });
    }
}
