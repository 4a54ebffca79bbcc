package info.soldevik.Driver.network;

import d.b.o;
import d.g;

import info.soldevik.Driver.network.POJO.DriverWait;

public interface DriverApi {
  @o(a = "driver-ready")
  g<Void> notifyDriverReady(@d.b.a_2 DriverWait driverWait);
}
