/*
 * Asks the upgrade server, at the address in the upgrade_url setting, for the newest version and
 * reads its JSON reply into a ServerResponse. The result is null when the server cannot be reached
 * or the reply is not JSON.
 */
package com.melvabex.batterysaver;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.batterysaver.saver.model.ServerResponse;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BatteryInfoLoader extends AsyncTaskLoader<ServerResponse> {

    public BatteryInfoLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ServerResponse loadInBackground() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(getContext().getString(R.string.upgrade_url));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            return new ServerResponse(new JSONObject(body.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
