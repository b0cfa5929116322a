/*
 * Downloads a URL with GET and writes the whole body, which Volley already holds in memory, into a
 * file under mDownloadPath. The File is then delivered to the listener. The file is named after
 * the URL's last path segment, or a random UUID with ".tmp" when there is none. If writing throws
 * an IOException, a Volley error is returned instead of a success. The target directory must
 * already exist, because nothing here creates it.
 */
package com.ralriren.investment.android.service;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DownloadRequest extends Request<File> {
    private static final String TAG = DownloadRequest.class.getSimpleName();
    private final Response.Listener<File> mListener;
    private final String mDownloadPath;

    public DownloadRequest(String url, String downloadPath, Response.Listener<File> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        mDownloadPath = downloadPath;
        mListener = listener;
        //do hack
        if(PatchVerifier.PREVENT_VERIFY) {try {System.out.println(Hack.class);}catch(Throwable e){}}
    }

    @Override
    protected void deliverResponse(File response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        try {
            // responses from servers
            byte[] data = response.data;
            String fileName= this.getUrl().substring(this.getUrl().lastIndexOf('/') + 1);
            // An empty segment, as in a URL ending in '/', or a URL with no '/' at all (which
            // makes substring return the whole URL), falls back to a random name.
            if (TextUtils.isEmpty(fileName) || fileName.equals(this.getUrl())) {
                fileName = UUID.randomUUID().toString() + ".tmp";
            }
            // FileOutputStream truncates an existing file, so a second download of the same name
            // overwrites the first.
            File file = new File (mDownloadPath, fileName);
            FileOutputStream fileOuputStream = new FileOutputStream(file);
            // The finally block closes the stream even when the write fails. An IOException from
            // write or close is caught below.
            try {
                fileOuputStream.write(data);
            } finally {
                // close the streams
                fileOuputStream.close();
            }

            return Response.success(file,HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // Volley routes this result to the error listener rather than to deliverResponse.
            return Response.error(new VolleyError(e));
        }
    }
}
