/*
 * Fetches the Google advertising ID off the main thread and hands it to a listener on the main
 * thread. doInBackground runs fetchInBackground, which calls requestAdvertisingId; onPostExecute
 * runs notifyResult, which passes the result to the listener.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    ResultListener listener;
    Context context;

    public AdvertisingIdTask(Context context) {
        this.context = context;
    }

    /**
     * Must be set before execute, because notifyResult calls the listener without a null check.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
    @Override
    protected String doInBackground(Void... params) {
        return  fetchInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    protected String fetchInBackground(Void... params) {
        return requestAdvertisingId();
    }

    protected void notifyResult(String result) {
        super.onPostExecute(result);
        listener.onResult(result);
    }

    public interface ResultListener {
        void onResult(String id);
    }

    /**
     * On failure this returns "", meaning no id, so the listener never takes an error for an id.
     */
    public String requestAdvertisingId() {

        try {
            // This Play services call blocks, which is why it runs from doInBackground.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.getId();
        } catch (IOException e) {
            return "";
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            return "";
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return "";
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            return "";
        }
        catch (VerifyError e2) {
            return "";
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
