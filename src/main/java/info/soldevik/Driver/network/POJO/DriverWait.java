/*
 * Plain data holder for the driver-ready request body, with public fields for order id, phone
 * number and driver id.
 */
package info.soldevik.Driver.network.POJO;

public class DriverWait {
  public Integer order_id;
  public String phone_num;
  public Integer driver_id;

  public DriverWait() {

  }

  public DriverWait(Integer order_id, String phone_num, Integer driver_id) {
    this.order_id = order_id;
    this.phone_num = phone_num;
    this.driver_id = driver_id;
  }
}
