/*
 * Lists the details of the current order and turns some rows into actions: routing, calling the
 * client, taking an advance order, closing it, showing tariffs and starting the taximeter.
 * onCreate walks the order's key-value map, adds one display row for each known key and records
 * the list position of each row that acts. onListItemClick compares the tapped position with those
 * indices. OrderInfoReceiver, registered for the app's FROM_APP broadcast, and the take-order
 * dialog listener share the package-private fields.
 */
package info.soldevik.Driver;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import info.soldevik.Driver.taximeter.activity.SettingEditActivity;
import info.soldevik.Driver.taximeter.activity.TaximeterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class OrderInfoActivity extends ListActivity {
	int orderForIndex;
	ClientState clientState;
	/**
	 * Each index field holds a list position or -1; since no row has position -1, the action for a
	 * missing key can never fire.
	 */
	boolean windowFocused;int orderId;int closeOrderIndex;String clientPrice;int clientMessageIndex;private boolean isAdvance;
	private final BroadcastReceiver receiver = new OrderInfoReceiver(this);
	int runTaximeterIndex;
	private String routeToClientAddress;
	private int tariffId;
	private double startSum;
	int clientRouteIndex;
	private String clientRouteAddress;
	private Intent callIntent;
	int callIndex;
	int routeToClientIndex;
	int showFaresIndex;
	int takeOrderIndex;
	
	@Override
	public void onBackPressed() {
		// Leaving this screen with Back turns the map on again.
		clientState.setMapEnabled(true);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.orderinfo);
        
        clientState = (ClientState) getApplicationContext();
        // Registered before the service and order check, so onDestroy can always try to unregister
        // it.
        registerReceiver(receiver, new IntentFilter("info.soldevik.Driver.action.FROM_APP"));
        
        Resources res = getResources();
        OrderRecord order = clientState.currentOrder;
        if ((clientState.driverService == null) || (order == null)) {
            finish();
            return;
        }
        
	    Map<Integer, Object> dict = order.getValues();
	    List<String> list = new ArrayList<String>();
	    
	    routeToClientIndex = -1;
		clientRouteIndex = -1;
	    callIndex = -1;
	    takeOrderIndex = -1;
	    runTaximeterIndex = -1;
	    showFaresIndex = -1;
	    orderId = -1;
	    isAdvance = false;
	    clientMessageIndex = -1;
	    orderForIndex = -1;    
	    closeOrderIndex = -1;
	    tariffId = -1;
	    startSum = 0;
		
	    // Rows follow the map's iteration order, and some keys depend on earlier ones. Key 3's
	    // label shows the advance wording only if key 14 was already visited. Key 14 offers Take
	    // Order only while no phone row (key 10) has been seen. Keys not listed add no row.
	    for (Map.Entry<Integer, Object> entry : dict.entrySet()) {
	    	switch (entry.getKey()) {
	    		case 3:
					orderId = (Integer) entry.getValue();
					list.add((isAdvance ?
						getString(R.string.advance_order) : getString(R.string.current_order)) + " №" + orderId);
					break;
	    		case 1:
					list.add(getString(R.string.gratuity)+ ": " +entry.getValue());
					break;
	    		case 9:
					list.add(getString(R.string.FirstName)+ ": " +entry.getValue());
					break;
				case 6:
					list.add(getString(R.string.client_time)+ ": " +entry.getValue());
					break;
				case 10:
					callIndex = list.size();
					// The phone value is turned into an ACTION_CALL intent, which the phone row
					// starts when tapped.
					callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + entry.getValue()));
					list.add(entry.getValue().toString());
					findViewById(R.id.infoTV).setVisibility(View.VISIBLE);
					break;
				case 4:
					routeToClientIndex = list.size();
					routeToClientAddress = entry.getValue().toString();
					list.add(getString(R.string.route_to_client));
					break;
				case 5:
					clientRouteIndex = list.size();
					clientRouteAddress = entry.getValue().toString();
					list.add(getString(R.string.client_route));
					break;
				case 0:
					list.add( getString(R.string.order) + " "+getString(R.string.for1)+ " " + 
					entry.getValue() + " " + getString(R.string.km));
					break;
				case 7:
					clientPrice = entry.getValue().toString();
					list.add(getString(R.string.client_price) + ": " +clientPrice);
					break;
				case 8:
					clientMessageIndex = list.size();
					list.add(getString(R.string.ClientMessage)+":\n"+entry.getValue());
					break;
				case 13:
					list.add(entry.getValue().toString());
					break;
				case 2:
					orderForIndex = (Integer) entry.getValue();
					// The value indexes the order_for string array, so it must lie within that
					// array's bounds.
					list.add(res.getStringArray(R.array.order_for)[orderForIndex]);
					break;
				case 14:
					isAdvance = (Boolean) entry.getValue();
					
					// An advance order without a phone row can only be taken. With one, its close
					// and taximeter rows appear only while no taximeter screen is open. A regular
					// order always gets a close row. In both cases the taximeter row also needs
					// isTripAllowed to be false.
					if(isAdvance){
						if(callIndex==-1){
							takeOrderIndex = list.size();
							list.add(getString(R.string.TakeOrder));
						}
						else {
					        
					        if (clientState.taximeterScreen == null) {
								if(!clientState.isTripAllowed()){
									runTaximeterIndex = list.size();
									list.add(getString(R.string.run_taximeter));
								}
								closeOrderIndex = list.size();
								list.add(getString(R.string.CloseOrder));
					        }
						}
					} 
					else {
					        if (clientState.taximeterScreen == null) {
								if(!clientState.isTripAllowed()){
									runTaximeterIndex = list.size();
									list.add(getString(R.string.run_taximeter));
								}
					        }
							closeOrderIndex = list.size();
							list.add(getString(R.string.CloseOrder));
					}
					break;
					
				case 15:
					showFaresIndex = list.size();
					tariffId = (Integer) entry.getValue();
					
					list.add(getString(R.string.show_fares));
					break;
				
				case 16:
					list.add(getString(R.string.partner)+ ": " + entry.getValue().toString());
					break;
				case 17:
					list.add(getString(R.string.lblPerAgency)+ ": " + entry.getValue().toString());
					break;
				case 18:
					list.add(getString(R.string.lblSumAgency)+ ": " + entry.getValue().toString());
					break;
					
				case 19:
					// Key 19 is a Long in hundredths; 12345 becomes 123.45, shown here and later
					// passed to the taximeter as startSum.
					startSum = ((Long) entry.getValue()) / 100d;
					list.add(getString(R.string.fixed_tax_above)+": "+String.format("%.2f", startSum));
					break;
					
				case 20: 
					list.add(getString(R.string.noncashOrg)+": " + entry.getValue().toString());
					break;
					
				case 21: 
					list.add(getString(R.string.hourlyPay));
					break;
			}
		}
	    setListAdapter(new OrderInfoAdapter(this, this, android.R.layout.simple_list_item_1,
				list));
	}
	
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The route runs from the last known position to the stored client address. When Google
		// Maps is installed the intent targets it directly, and a failed launch shows a toast.
		if (position==routeToClientIndex) {
			Location clientLoc = clientState.getLocationListener().getLastLocation();
			String url = "http://maps.google.com.ua/maps?saddr="+clientLoc.getLatitude()+","+clientLoc.getLongitude()+"&daddr="+routeToClientAddress;
			Intent googleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        if (clientState.googleMapsInstalled) googleMaps.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
	        
	        try {
				startActivity(googleMaps);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_google_nav),
	                Toast.LENGTH_LONG).show();
    		}
		}
		else if (position == clientRouteIndex) {
			String url = "http://maps.google.com.ua/maps?saddr="+clientRouteAddress;
			Intent googleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        if (clientState.googleMapsInstalled) googleMaps.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			
			try {
				startActivity(googleMaps);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_google_nav),
	                Toast.LENGTH_LONG).show();
    		}
		}
		else if (position==takeOrderIndex) {
			// The confirmation opens only while the window has focus, so a tap during a transition
			// is ignored.
			if (windowFocused) new AlertDialog.Builder(this)
				.setIcon(0).setMessage(getString(R.string.IsTakeAdvOrder))
				.setPositiveButton(getString(R.string.yes), new TakeOrderConfirmListener(this))
				.setNegativeButton(getString(R.string.no), null)
				.create().show();
		} else if (position==callIndex) startActivity(callIntent);

		else if (position==closeOrderIndex) {
			// FeedbackActivity needs order_id and is_adv_order, and it finishes at once when it
			// gets no extras.
			Intent orderCreate = new Intent(this, FeedbackActivity.class);
			orderCreate.putExtra("order_id", orderId);
			orderCreate.putExtra("is_adv_order", isAdvance);
			startActivity(orderCreate);
		} else if (position==showFaresIndex) {
			Intent tariffNfo = new Intent(OrderInfoActivity.this, SettingEditActivity.class);
			tariffNfo.putExtra("id", tariffId);
		    startActivity(tariffNfo);
		} else if (position == runTaximeterIndex) {
			// The taximeter gets the tariff, the starting sum and the order id; tariffId stays -1
			// and startSum 0 when their keys are absent.
			Intent runTaximeter = new Intent(this, TaximeterActivity.class);
			runTaximeter.putExtra("tariffID", tariffId);
			runTaximeter.putExtra("startSum", startSum);
			runTaximeter.putExtra("orderId", orderId);
			startActivity(runTaximeter);
		}
	}
	
	
	/**
	 * Left empty and skips the superclass call, so no view state is saved if the activity is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	} 
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
	}

}
