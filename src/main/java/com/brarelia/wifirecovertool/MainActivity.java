/*
 * Hosts a navigation-drawer screen whose sections show either a list of scanned wifi networks or
 * the devices found on the local subnet. The drawer reports a position,
 * onNavigationDrawerItemSelected swaps in a WifiFragment for section position + 1, and the
 * fragment's onAttach sets the title that the action bar shows when the menu is rebuilt. Sections
 * 1 and 2 register a receiver for scan results, and a tap on a network opens a detail dialog and
 * Loading2. Section 3 runs SubnetScanTask, which pings addresses .1 to .254 of a subnet prefix on
 * a thread pool and publishes names and MAC addresses into the device list. A static flag tells
 * the activity's menu code which kind of section is showing.
 */
package com.brarelia.wifirecovertool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import jcifs.netbios.NbtAddress;

import com.google.analytics.tracking.android.EasyTracker;
import com.brarelia.wifirecovertool.adapter.DeviceListAdapter;
import com.brarelia.wifirecovertool.adapter.ScanCallback;
import com.brarelia.wifirecovertool.anu.classes.ClassAnuncios;
import com.brarelia.wifirecovertool.pojo.Device;
import com.brarelia.wifirecovertool.pojo.WifiNetwork;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Activity shell for the drawer. It keeps the current section title and uses devicesSectionShown
 * to decide whether the scan action appears in the menu.
 */
public class MainActivity extends ClassAnuncios
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment drawerFragment;
	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}
	 * .
	 */
	private CharSequence sectionTitle;
	/**
	 * Static so that the task inside the static nested fragment can read the "subnet" preference.
	 * It is filled in onCreate, so it is null until the first activity has been created.
	 */
	static SharedPreferences defaultPrefs;
	LinearLayout bannerContainer;
	/**
	 * Points at the most recently created instance and is set in onCreate.
	 */
	public static Activity currentActivity;
	
	/**
	 * Written by WifiFragment.onCreateView just before it invalidates the menu. When true,
	 * onCreateOptionsMenu skips inflating the main menu items.
	 */
	public static boolean devicesSectionShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		currentActivity = this; 
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Starting title. Section 1, and any number other than 2 or 3, keeps whatever title was
		// set before, because setSectionTitle only handles 2 and 3.
		sectionTitle = getTitle();

		// Set up the drawer.
		drawerFragment
				.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		bannerContainer = (LinearLayout)findViewById(R.id.hueco_banner);
        loadBanner(bannerContainer);
        
        // Flips the shared flag on each creation. When the flag is true, an interstitial is shown
        // and the flag is cleared; otherwise the flag is set, so the next creation shows one.
        if(Principal_Activity.showAds){
        	showInterstitial(this);
        	Principal_Activity.showAds = false;
        }else{
        	Principal_Activity.showAds = true;
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Drawer positions start at 0 while sections start at 1, so position 0 opens section 1 and
	 * position 2 opens the device section. The fragment being replaced cleans up its receiver and
	 * scan in onDestroy.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content with the selected section
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id
				.container,
				MainActivity.WifiFragment
						.newInstance(position + 1)).commit();
	}

	/**
	 * Called from WifiFragment.onAttach with the section number. Values 2 and 3 pick a string
	 * resource, and any other number leaves the previous title in place.
	 */
	public void setSectionTitle(int number) {
		switch (number) {
		case 2:
			sectionTitle = getString(R.string.title_section1);
			break;
		case 3:
			sectionTitle = getString(R.string.title_section2);
			break;
		}
	}
	  
	/**
	 * Applies the title chosen by setSectionTitle. It runs each time the options menu is created
	 * while the drawer is closed.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(sectionTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In the device section nothing is inflated, yet true is still returned, so the action bar
		// shows only the section title.
		if (!drawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			if(!devicesSectionShown)
				getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		// Only reachable from the menu inflated in wifi sections. The container fragment is cast
		// to WifiFragment so that it can rescan.
		if (id == R.id.action_example) {

            ((WifiFragment) getSupportFragmentManager().findFragmentById(R.id.container)).scanWifi();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fragment showing either the list of wifi networks or the devices of the
	 * local network.
	 */
	public static class WifiFragment extends Fragment {
		

		private ScanIndicator scanIndicator;
		/**
		 * Handed to WifiScanReceiver in onCreateView together with the list view.
		 */
		private List<WifiNetwork> wifiResults = new ArrayList<WifiNetwork>();
		/**
		 * Backing list of deviceAdapter. SubnetScanTask clears it before a scan and adds to it on
		 * the UI thread in onProgressUpdate.
		 */
		private List<Device> devices = new ArrayList<Device>();
		private ListView wifiList = null;
		private ListView deviceList = null;
		private View rootView = null;
		Switch wifiSwitch;
		ToggleButton wifiToggle;
		TextView statusText;
		private WifiManager wifiManager;
		/**
		 * Pool of 62 characters that generatePsk draws from.
		 */
		private String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		private DeviceListAdapter deviceAdapter;
		private WifiScanReceiver scanReceiver;
		private ScanCallback scanCallback;
		LinearLayout wifiOffPanel;
		/**
		 * Kept as a field, like pingExecutor below, so the Stop button and onDestroy can cancel
		 * the task and interrupt pings that are queued or running.
		 */
		private SubnetScanTask scanTask;
		private ThreadPoolExecutor pingExecutor;

		/**
		 * The section number stored here is read back by onCreateView and onAttach. Values 1 and 2
		 * build the wifi list, 3 builds the device list, and any other number produces no view.
		 */
		public static MainActivity.WifiFragment newInstance(int sectionNumber) {
			MainActivity.WifiFragment fragment = new MainActivity.WifiFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@SuppressLint("NewApi")
		public void scanWifi() {
			if (wifiManager.isWifiEnabled()) {
				if(wifiManager != null) {
					
					// starts the scan
					wifiManager.startScan();

                    scanIndicator.show();
				}
			} else {
				wifiOffPanel.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					wifiSwitch.setChecked(false);
					statusText.setText("Disabled");
					statusText.setTextColor(getResources().getColor(
							R.color.red_disconnect));
				} else {
					wifiToggle.setChecked(false);
					statusText.setText("Disabled");
					statusText.setTextColor(getResources().getColor(
							R.color.red_disconnect));
				}
			}
		}

		@SuppressLint("NewApi")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			wifiManager = (WifiManager) getActivity().getSystemService(
					Context.WIFI_SERVICE);

			// Sections 1 and 2 share the wifi layout, and section 3 uses the device layout.
			if (getArguments().getInt("section_number") == 1
					|| getArguments().getInt("section_number") == 2) {

				rootView = inflater.inflate(R.layout.fragment_main, container,
						false);
				wifiOffPanel = (LinearLayout) rootView
						.findViewById(R.id.l_prueba);
				statusText = (TextView) rootView
						.findViewById(R.id.tv_btn_status2);
				
				if(wifiManager.isWifiEnabled()){
					wifiOffPanel.setVisibility(View.INVISIBLE);
				} else {
					wifiOffPanel.setVisibility(View.VISIBLE);
				}
				
				// The view with id sw_wifi2 must be a Switch on API 14 and up and a
				// ToggleButton below, or the cast fails. It is set up with wifi on too, as
				// scanWifi shows the panel when wifi is turned off later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

					wifiSwitch = (Switch) rootView
							.findViewById(R.id.sw_wifi2);
					
					wifiSwitch
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Only switching on is handled; switching off changes nothing
									// here.
									if (isChecked) {

										wifiManager.setWifiEnabled(isChecked);
										statusText.setText("Enabled");
										statusText.setTextColor(getResources()
												.getColor(
														R.color.signal_color));
										
										// Enabling wifi is asynchronous, so hiding the panel and
										// starting the scan wait 750 ms instead of running at
										// once.
										new Handler().postDelayed(new Runnable() {
								            public void run() {
								            	wifiOffPanel.setVisibility(View.INVISIBLE);
								            	wifiManager.startScan();
								            	scanIndicator.show();
								            }
								        }, 750);
									}

								}
							});
				} else {
					wifiToggle = (ToggleButton) rootView
							.findViewById(R.id.sw_wifi2);

					wifiToggle
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Same handling as the Switch branch, for devices below API
									// 14.
									if (isChecked) {

										wifiManager.setWifiEnabled(isChecked);
										statusText.setText("Enabled");
										statusText.setTextColor(getResources()
												.getColor(
														R.color.signal_color));
										
										new Handler().postDelayed(new Runnable() {
								            public void run() {
								            	wifiOffPanel.setVisibility(View.INVISIBLE);
								            	wifiManager.startScan();
								            	scanIndicator.show();
								            }
								        }, 750);
										
									}

								}
							});
				}

				this.wifiList = (ListView) rootView.findViewById(R.id.lista);
				// Must exist before the receiver is built, because the receiver is given the
				// indicator.
				scanIndicator = ScanIndicator.forList(wifiList);

				// register receiver that gets list of wifis found
				scanReceiver = new WifiScanReceiver(scanCallback, wifiManager,
						wifiResults, wifiList, getActivity(), scanIndicator);
				getActivity().registerReceiver(scanReceiver,
						new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

				// The first scan starts as soon as the view is built, without waiting for the menu
				// action.
				wifiManager.startScan();

				scanIndicator.show();

				this.wifiList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapter,
									View v, int position, long id) {
								// The Psk line comes from generatePsk, so each tap shows a new
								// 12-character string.
								WifiNetwork wifi = (WifiNetwork) adapter
										.getItemAtPosition(position);

								DialogFragment dialog = new WifiDetailDialog(
										wifi.getSsid(), "MAC: " + wifi.getMac(),
										"Frequency: " + wifi.getFrequency() + "Mhz",
										"Psk: " + generatePsk(), wifi.getIcon(),
										wifi.getLevel());

								// Loading2 is started with the SSID as the extra "wifi" before the
								// dialog is shown on this activity's fragment manager.
								Intent intent = new Intent(getActivity(),
										Loading2.class);
								intent.putExtra("wifi", wifi.getSsid());
								startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);

								dialog.show(getActivity().getSupportFragmentManager(),
										"");
							}

						});

				// Tells the activity that a wifi section is showing, then rebuilds the menu so the
				// scan action comes back.
				MainActivity.devicesSectionShown = false;
				getActivity().supportInvalidateOptionsMenu();
			} else if (getArguments().getInt("section_number") == 3) {

				rootView = inflater.inflate(R.layout.estilo_devices, container,
						false);

				final Button button = (Button) rootView.findViewById(R.id.btn_scan);
				final TextView tv_network = (TextView) rootView.findViewById(R.id.tv_info_network);
				
				// Shows the SSID of the current connection as reported by WifiManager.
				tv_network.setText(wifiManager.getConnectionInfo().getSSID());
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The button label doubles as state. "Scan" with wifi on starts a scan
						// with third octet "1". Every other case, including "Scan" with wifi off,
						// sets the label to "Scan" and cancels the task and the pool.
						if(((TextView)v).getText().equals("Scan") && wifiManager.isWifiEnabled()){
							((TextView)v).setText("Stop");
							scanTask = new SubnetScanTask();
							scanTask.execute("1");
						} else {
							((TextView)v).setText("Scan");
							if(scanTask != null) scanTask.cancel(true);
							if(pingExecutor != null) pingExecutor.shutdownNow();
						}
						
					}
				});

				this.deviceList = (ListView) rootView
						.findViewById(R.id.lista_devices);

				deviceAdapter = new DeviceListAdapter(getActivity(), devices);

				deviceList.setAdapter(deviceAdapter);
				
				deviceList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapter,
									View v, int position, long id) {

								Device device = (Device) adapter
										.getItemAtPosition(position);

								// Device dialogs reuse the network dialog: the IP is the title,
								// the name fills the psk line, and the fixed links icon replaces
								// the signal icon.
								DialogFragment dialog = new WifiDetailDialog(
										device.getIpAddress(),
										"MAC: " + device.getMacAddress(),
										"IP address: " + device.getIpAddress(),
										"Name: " + device.getName(),
										R.drawable.links, 0);

								dialog.show(getActivity().getSupportFragmentManager(),
										"");

							}

				});

					// Rebuilds the menu with the flag set, so the wifi menu items are not
					// inflated.
					MainActivity.devicesSectionShown = true;
					getActivity().supportInvalidateOptionsMenu();
			}
			return rootView;
		}

		/**
		 * Runs before onCreateView, so the title is set from the arguments before the view exists.
		 * The cast requires the host to be MainActivity.
		 */
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((MainActivity) activity).setSectionTitle(getArguments().getInt(
					"section_number"));

		}
		
		@Override
		public void onDestroy() {
		    super.onDestroy();
		    // Stops the scan and the ping pool and drops the scan receiver when the fragment
		    // goes away, so neither keeps updating its views.
		    if(scanReceiver != null){
		    	getActivity().unregisterReceiver(scanReceiver);
		    }
		    if(scanTask != null){
		    	scanTask.cancel(true);
		    	scanTask = null;
		    }
		    if(pingExecutor != null){
		    	pingExecutor.shutdownNow();
		    }
		}
		
		/**
		 * Builds 12 characters, each picked with Math.random from alphabet. Because Math.random is
		 * below 1, pos falls in 0..61, so substring(pos, pos+1) is always one character. Nothing
		 * about the network goes into the result.
		 */
		private String generatePsk(){

			String ret = "";
            
            int sourceSize = alphabet.length();
            
        	for (int i = 0; i < 12; i++)
        	 {
        	  int pos = (int)(Math.random() * sourceSize);
        	  String character = alphabet.substring(pos,pos+1);
        	  ret += character;
        	 
        	 }
			
			return ret;
		}
		
		
		/**
		 * Queues one ping job per address on pingExecutor. Each host that answers is reported
		 * through publishProgress, which hands IP, name and MAC to onProgressUpdate on the UI
		 * thread.
		 */
		private class SubnetScanTask extends AsyncTask<String, String, String> {

			Runtime runtime;
			/**
			 * Shared by all pinger threads and changed only inside blocks synchronized on the
			 * task.
			 */
			int progress = 0;
			ProgressBar progressBar;
			/**
			 * Created in onPreExecute, which runs on the UI thread before doInBackground builds
			 * the pool around it.
			 */
			private BlockingQueue<Runnable> workQueue;

			@Override
			protected String doInBackground(String... args) {
				// get the subnet
				String subnet = defaultPrefs.getString("subnet", "192.168." + args[0]) + ".";
				// get progress bar
				progressBar = (ProgressBar) rootView.findViewById(R.id.progreso);
				progressBar.setProgress(0);
				// set up the runtime
				runtime = Runtime.getRuntime();
				StringBuilder builder = new StringBuilder("");

				// prepare a thread pool with one thread for each processor;
				// each thread gets a hostname to ping
				pingExecutor = new ThreadPoolExecutor(Runtime
						.getRuntime().availableProcessors(), Runtime.getRuntime()
						.availableProcessors(), 1, TimeUnit.SECONDS, workQueue);
				// ping each possible address in the subnet
				for (int i = 1; i < 255; i++) {
					// build the next candidate
					String candidate = subnet + i;
					pingExecutor.execute(new HostPinger(candidate));

					// see if we were cancelled. if so, stop scanning
					if (isCancelled()) {
						break;
					}
				}

				// Returns as soon as the jobs are queued, so onPostExecute can run while pings are
				// still in flight. Nothing is appended to the builder, so the result is empty.
				return builder.toString();
			}

			/**
			 * Pings one address and, when it answers, looks up a NetBIOS name and the ARP table
			 * MAC for it.
			 */
			private class HostPinger implements Runnable {

				private String host;
				/**
				 * Set before the NetBIOS lookup so the UnknownHostException handler knows the ping
				 * succeeded.
				 */
				private boolean reachable = false;

				public HostPinger(String host) {
					this.host = host;
				}

				/**
				 * Utility function which uses the native ping to check if a
				 * host is reachable or not, falling back to Java's
				 * reachability check when ping is not permitted.
				 * 
				 * @param timeout
				 *            not used; the ping command has a fixed timeout
				 * @param host
				 *            the IP address of the host to ping
				 * @return success or failure
				 */
				private boolean pingHost(int timeout, String host) {
					boolean ret = false;
					// One process for each ping, as the pool runs several at once.
					Process ipProcess = null;
					try {

						// -c 1 sends one packet, -w 1 caps the wait at one second, and -s 500 sets
						// the payload size.
						ipProcess = runtime.exec("/system/bin/ping -s 500 -w 1 -c 1 " + host);
						InputStream input = ipProcess.getInputStream();
						InputStreamReader inputReader = new InputStreamReader(
								input);
						BufferedReader outBuffer = new BufferedReader(
								inputReader);
						BufferedReader errInputBuffer = new BufferedReader(
								new InputStreamReader(
										ipProcess.getErrorStream()));
						StringBuilder fullOutput = new StringBuilder();

						// read out the system output
						String outLine = "";
						// Both streams are drained fully before the check below, so the whole
						// output is inspected.
						while ((outLine = outBuffer.readLine()) != null) {
							fullOutput.append(outLine);
						}
						// read out the system error
						String errLine = "";
						while ((errLine = errInputBuffer.readLine()) != null) {
							fullOutput.append(errLine);
						}
						// clean up time
						outBuffer.close();
						inputReader.close();
						input.close();

						// convert to output string
						outLine = fullOutput.toString();
						// check for ping failuers
						if (outLine.contains("100% packet loss")
								|| outLine.toLowerCase().contains(
										"operation not permitted")) {
							// check to see if non-native ping worked
							if (outLine.toLowerCase().contains(
									"operation not permitted")) {
								// need to use native Java
								InetAddress pinger = InetAddress
										.getByName(host);
								ret = pinger.isReachable(900);
							} else {
								ret = false;
							}
						} else {
							// ping succeeded
							ret = true;
						}
					} catch (Exception e) {
						Log.v("Error ping", e.getMessage());
					} finally {
						// destroy also closes the process's three streams
						if (ipProcess != null) ipProcess.destroy();
					}
					// give the result
					return ret;
				}
				
				/**
				 * Joins the bytes as two lower-case hex digits separated by colons. Formatter
				 * treats a negative Byte as unsigned, so {0x0a, (byte) 0xff} gives "0a:ff".
				 */
				private String formatMac(byte[] mac) {

					StringBuilder sb = new StringBuilder(18);
					for (byte b : mac) {
						if (sb.length() > 0)
							sb.append(':');
						sb.append(String.format("%02x", b));
					}

					return sb.toString();
				}

				/**
				 * Reads the kernel ARP table, where splitting on runs of spaces gives the IP in
				 * field 0 and the hardware address in field 3. The first line for ipAddress
				 * decides the result: a value shaped like six colon-separated pairs is returned,
				 * and anything else yields null. A missing entry, a null address and a read error
				 * also give null.
				 */
				public String lookupMacAddress(String ipAddress) {

					if (ipAddress != null) {
						BufferedReader br = null;
						try {
							br = new BufferedReader(
									new FileReader("/proc/net/arp"));
							String line;
							while ((line = br.readLine()) != null) {
								String[] splitted = line.split(" +");
								if ((splitted != null) && (splitted.length >= 4)
										&& ipAddress.equals(splitted[0])) {
									// Basic sanity check
									String mac = splitted[3];
									if (mac.matches("..:..:..:..:..:..")) {
										br.close();
										return mac;
									} else {
										br.close();
										return null;
									}
								}
							}

							br.close();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (br != null) {
									br.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				/**
				 * Run method for the thread which does the pings
				 */
				@Override
				public void run() {		
					try {
						if (pingHost(500, host)) {
							reachable = true;
							// jcifs asks the host for its NetBIOS names. The first name that is
							// not a group name is published with the IP and the ARP MAC.
							NbtAddress[] links = NbtAddress.getAllByAddress(host);
							for (NbtAddress link : links) {
								if (!link.isGroupAddress()) {			
									// InetAddress.toString puts a slash before the address,
									// preceded by the host name when one is set. substring(1)
									// drops the first character, which is the slash when no host
									// name is set.
									publishProgress(link.getInetAddress().toString()
											.substring(1), link.getHostName(),
											lookupMacAddress(link.getHostAddress()));
									break;
								}
							}
						}
						// Each host that finishes normally or with UnknownHostException advances
						// progress by one, so a full scan counts up to 254.
						synchronized (SubnetScanTask.this) {
							progress++;
							progressBar.setProgress(progress);
						}

					} catch (UnknownHostException e) {
						synchronized (SubnetScanTask.this) {
							progress++;
							progressBar.setProgress(progress);
						}
						
						// A host that answered the ping but gave no NetBIOS answer is still
						// listed, with the name "Unknown".
						if (reachable) {
							String macAddress = lookupMacAddress(host);
							publishProgress(host, "Unknown", macAddress);
						}
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}

				
			}
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread. It empties the device list, resets the counter and
				// creates the queue the pool will use.
				devices.removeAll(devices);
				deviceAdapter.notifyDataSetChanged();
				progress = 0;
				workQueue = new LinkedBlockingQueue<Runnable>();
			}
			@Override
			protected void onPostExecute(String result) {
				onHostFound(result);
			}
			protected void onHostFound(String result) {
				
			}
			@Override
			protected void onProgressUpdate(String... values) {
				addDevice(values);
			}
			/**
			 * Device must be comparable, since the list is re-sorted after each insert. The values
			 * are IP, name and MAC in that order, and the MAC may be null.
			 */
			protected void addDevice(String... values) {
				devices.add(new Device(false, values[0], values[1], values[2]));
				Collections.sort(devices);
				deviceAdapter.notifyDataSetChanged();
			}
			@Override
			protected void onCancelled() {
				// Only resets the bar; onPostExecute is not called after a cancel.
				progressBar.setProgress(0);
			}
		}

		/**
		 * Shows one network or device in an AlertDialog. The texts and the two icon numbers are
		 * saved on rotation and restored in onCreateDialog.
		 */
		public static class WifiDetailDialog extends DialogFragment {

			private String ssid;
			private String mac;
			private String frequency;
			private String psk;
			private int iconRes;
			private int rssi;
			private Bitmap icon;

			// Used by the framework to rebuild the dialog after a rotation; onCreateDialog
			// then restores the texts and icons from the saved state.
			public WifiDetailDialog() {
			}

			public WifiDetailDialog(String ssid, String mac, String frequency,
					String psk, Bitmap icon, int rssi) {
				this.ssid = ssid;
				this.mac = mac;
				this.frequency = frequency;
				this.psk = psk;
				this.icon = icon;
				this.rssi = rssi;
			}

			public WifiDetailDialog(String ssid, String mac, String frequency,
					String psk, int icon, int rssi) {
				this.ssid = ssid;
				this.mac = mac;
				this.frequency = frequency;
				this.psk = psk;
				this.iconRes = icon;
				this.rssi = rssi;
			}

			/**
			 * Maps RSSI in dBm to four icons: above -50 is high, -50 to -59 is medium (for example
			 * -55), -60 to -69 is low, and -70 and below is very low. The branches cover every
			 * int, so 0 is never returned.
			 */
			public int getSignalIconRes() {
				int signalLvlRes = 0;

				if (rssi > -50) { // Excellent Signal
					signalLvlRes = R.drawable.wifi_high;
				} else if (rssi <= -50 && rssi > -60) {// Good Signal
					signalLvlRes = R.drawable.wifi_medium;
				} else if (rssi <= -60 && rssi > -70) {// Low Signal
					signalLvlRes = R.drawable.wifi_low;
				} else if (rssi <= -70) {// Very Weak Signal
					signalLvlRes = R.drawable.wifi_very_low;
				}
				return signalLvlRes;
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);
				// Saved in a fixed order that onCreateDialog reads back by index.
				outState.putStringArray("texts", new String[] { ssid, mac, frequency, psk });
				outState.putIntArray("icons", new int[] { iconRes, rssi });
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				// After the framework rebuilds the dialog through the empty constructor, the
				// fields are unset, so they are taken from the saved arrays.
				if (savedInstanceState != null) {
					String[] texts = savedInstanceState.getStringArray("texts");
					ssid = texts[0];
					mac = texts[1];
					frequency = texts[2];
					psk = texts[3];
					int[] icons = savedInstanceState.getIntArray("icons");
					iconRes = icons[0];
					rssi = icons[1];
				}
				// Use the Builder class for convenient dialog construction
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				// Get the layout inflater
				LayoutInflater inflater = getActivity().getLayoutInflater();

				View layout = inflater.inflate(R.layout.dialog_wifi, null);

				// Inflate and set the layout for the dialog
				// Pass null as the parent view because its going in the dialog
				// layout
				((TextView) layout.findViewById(R.id.tv_dialog_name))
						.setText(ssid);

				((TextView) layout.findViewById(R.id.tv_dialog_mac))
						.setText(mac);
				((TextView) layout.findViewById(R.id.tv_dialog_frequency))
						.setText(frequency);
				((TextView) layout.findViewById(R.id.tv_dialog_psk))
						.setText(psk);
				// A device passes its own icon; a network shows its signal.
				((ImageView) layout.findViewById(R.id.icon_dialog))
						.setImageResource(iconRes != 0 ? iconRes : getSignalIconRes());
				
				builder.setView(layout)
						// Add action buttons
						.setNegativeButton(R.string.sigin,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// Closes the dialog, opens Loading and finishes the
										// hosting activity, so back does not return to it.
										WifiDetailDialog.this.getDialog()
												.cancel();

										Intent intent = new Intent(
												getActivity(), Loading.class);
                                        WifiDetailDialog.this.startActivity(intent);
                                        WifiDetailDialog.this.getActivity().overridePendingTransition(0, 0);

                                        WifiDetailDialog.this.getActivity().finish();
									}
								});

				return builder.create();

			}

		}
	}

	 @Override
	    public void onBackPressed(){	
	    	// Clears the shared ad flag that onCreate checks, then replaces this activity with
	    	// Principal_Activity without an animation.
	    	Principal_Activity.showAds = false;
	    	startActivity(new Intent(this, Principal_Activity.class));
	    	overridePendingTransition(0, 0);
			finish();
	    }
	
	 @Override
		protected void onStart() {
			super.onStart();
			// Paired with activityStop in onStop, so the analytics session covers the span in
			// which the activity is started.
			EasyTracker.getInstance(this).activityStart(this);
		}
		
		@Override
		protected void onStop() {
			super.onStop();

			EasyTracker.getInstance(this).activityStop(this);
		}
}
