/*
 * Retrofit callback for the driver-ready request sent from TaximeterActivity; both methods are
 * empty, so neither a reply nor a network failure changes the screen.
 */
package info.soldevik.Driver.taximeter.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DriverWaitCallback implements Callback<Void> {
    final TaximeterActivity activity;

    DriverWaitCallback(final TaximeterActivity act) {
        this.activity = act;
    }

    @Override
    public void onResponse(final Call<Void> call, final Response<Void> response) {
    }

    @Override
    public void onFailure(final Call<Void> call, final Throwable t) {
    }
}
