package com.jaldatix.tat.ServerFile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaldatix.tat.interfaceClasses.ApiResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON body to the web API off the main thread and hands the response body to the parser
 * on the main thread. A transport failure or an HTTP error status is handed over as
 * "server_error", never as null.
 */
public class ServerInterface {

    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;

    private ServerInterface(Context context) {
        this.context = context;
    }

    public static ServerInterface getInstance(Context context) {
        return new ServerInterface(context);
    }

    public void makeServiceCall(String url, String jsonBody, ApiResponseParser parser, boolean showProgress, String progressMessage) {
        postParameterRequest(url, jsonBody, parser, showProgress, progressMessage);
    }

    /**
     * While the call runs, a progress dialog with progressMessage is shown when showProgress is
     * set and the context is an Activity; it is closed before the parser is called.
     */
    public void postParameterRequest(String url, String jsonBody, final ApiResponseParser parser, boolean showProgress, String progressMessage) {
        final ProgressDialog progress = showProgress && context instanceof Activity
                ? ProgressDialog.show(context, null, progressMessage, true, false) : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).post(RequestBody.create(jsonBody, JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver("server_error");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = "server_error";
                try {
                    if (response.isSuccessful()) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    body = "server_error";
                } finally {
                    response.close();
                }
                deliver(body);
            }

            private void deliver(final String body) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        parser.parseResponse(body);
                    }
                });
            }
        });
    }
}
