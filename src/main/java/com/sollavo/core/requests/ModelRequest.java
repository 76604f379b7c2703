/*
 * Sends one HTTP call through a shared OkHttpClient and turns the answer into a Model with the
 * subclass's parse. The call runs asynchronously; success, HTTP codes of 400 or more, network
 * failures and parse errors each end in one handler call posted to the main thread.
 */
package com.sollavo.core.requests;

import android.os.Handler;
import android.os.Looper;

import com.bralevio.v2.rc.R;
import com.sollavo.core.models.Model;
import com.sollavo.core.utils.SollavoApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A call to the app's API server (api_base_url + path): GET, or POST when it has a JSON body. The
 * subclass turns the response into a Model; the handler hears the result on the main thread.
 */
public abstract class ModelRequest {
    /**
     * Shared by every request so they reuse one connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String path;
    private final JSONObject body;
    private ResponseHandler handler;

    protected ModelRequest(String path, JSONObject body) {
        this.path = path;
        this.body = body;
    }

    protected abstract Model parse(String response) throws JSONException;

    public void setHandler(ResponseHandler handler) {
        this.handler = handler;
    }

    public void send(ResponseHandler handler) {
        setHandler(handler);
        send();
    }

    public void send() {
        // The handler is captured when send starts, so a later setHandler does not affect a call
        // already under way.
        final ResponseHandler handler = this.handler;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request.Builder builder = new Request.Builder()
                .url(SollavoApplication.getAppContext().getString(R.string.api_base_url) + path);
        if (body != null) {
            // A null body leaves the builder's default GET.
            builder.post(RequestBody.create(JSON, body.toString()));
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as text before the code is checked, so an error answer can pass
                // it to onFailure.
                String text = response.body().string();
                // Codes below 400 go to parse; 404, for example, becomes a failure carrying an
                // IOException and the body text.
                if (response.code() >= 400) {
                    fail(new IOException("Response code: " + response.code()), text);
                    return;
                }
                try {
                    // parse runs on OkHttp's background thread, so a subclass does its JSON work
                    // off the main thread.
                    Model model = parse(text);
                    mainHandler.post(() -> handler.onSuccess(ModelRequest.this, model));
                } catch (JSONException e) {
                    fail(e, text);
                }
            }

            private void fail(Throwable error, String text) {
                mainHandler.post(() -> handler.onFailure(ModelRequest.this, error, text));
            }
        });
    }

    public interface ResponseHandler {
        void onSuccess(ModelRequest request, Model response);

        void onFailure(ModelRequest request, Throwable error, String response);
    }
}
