/*
 * Retrofit interface that posts a DriverWait body to the driver-ready endpoint and expects no
 * response body.
 */
package info.soldevik.Driver.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import info.soldevik.Driver.network.POJO.DriverWait;

public interface DriverApi {
  @POST("driver-ready")
  Call<Void> notifyDriverReady(@Body DriverWait driverWait);
}
