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

    /**
     * The listener must be set before the task finishes, since it is called without a null check.
     */
    protected void notifyResult(String result) {
        super.onPostExecute(result);
        listener.onResult(result);
    }

    public interface ResultListener {
        void onResult(String id);
    }

    /**
     * On failure this returns the exception message instead of an id, which may be null, or
     * "VerifyError". The listener cannot tell an error from an id.
     */
    public String requestAdvertisingId() {

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.getId();
        } catch (IOException e) {
            String exceptionMessage = e.getMessage();
            return exceptionMessage;
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            String exceptionMessage = e.getMessage();
            return exceptionMessage;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            String exceptionMessage = e.getMessage();
            return exceptionMessage;
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            String exceptionMessage = e.getMessage();
            return exceptionMessage;
        }
        catch (VerifyError e2) {
            String exceptionMessage = "VerifyError";
            return exceptionMessage;
        }
        catch (Exception e) {
            e.printStackTrace();
            String exceptionMessage = e.getMessage();
            return exceptionMessage;
        }
    }
}
