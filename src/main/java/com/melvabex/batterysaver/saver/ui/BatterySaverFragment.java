/*
 * Battery screen with live battery readings and a set of quick toggles for Wi-Fi, Bluetooth,
 * brightness, screen timeout, ringer, vibrate, airplane mode, mobile data, GPS and rotation, plus
 * three app rows. initViews binds the widgets, initData creates the system-state receivers and
 * fills the initial toggle states, and initListeners attaches callbacks to those receivers.
 * initListeners dereferences the receivers built in initData, so initData must run before it. Each
 * receiver callback redraws one toggle's icon and checkbox, and clicks write the setting back to
 * the system. A worker thread loads the app rows and hands them to a Handler, and onDestroy
 * releases every receiver.
 */
package com.melvabex.batterysaver.saver.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.melvabex.batterysaver.BatteryApplication;
import com.melvabex.batterysaver.BatteryCache;
import com.melvabex.batterysaver.BatteryReceiver;
import com.melvabex.batterysaver.BluetoothReceiver;
import com.melvabex.batterysaver.BrightnessObserver;
import com.melvabex.batterysaver.GpsReceiver;
import com.melvabex.batterysaver.MobileDataReceiver;
import com.melvabex.batterysaver.R;
import com.melvabex.batterysaver.Releasable;
import com.melvabex.batterysaver.RingerModeReceiver;
import com.melvabex.batterysaver.AirplaneModeReceiver;
import com.melvabex.batterysaver.WifiToggler;
import com.melvabex.batterysaver.base.LazyFragment;
import com.melvabex.batterysaver.saver.model.AppInfoModel;
import com.melvabex.batterysaver.saver.model.BatteryModel;
import com.melvabex.batterysaver.saver.utils.BatteryUtils;
import com.melvabex.batterysaver.saver.utils.NetworkUtils;
import com.melvabex.batterysaver.saver.utils.RefreshIntervals;
import com.melvabex.batterysaver.saver.utils.SystemToggles;
import com.melvabex.batterysaver.saver.utils.InstalledAppLoader;
import com.melvabex.batterysaver.saver.utils.BluetoothToggle;
import com.melvabex.batterysaver.saver.wedgets.BottomScrollView;
import com.melvabex.batterysaver.saver.wedgets.WaterWaveView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each toggle is a container view holding an ImageView icon and a CheckBox; the private set*State
 * helpers keep the two in step.
 */
public class BatterySaverFragment extends LazyFragment implements View.OnClickListener {

	private RecyclerView recyclerView;
	private CheckBox wifiCheck;
	private CheckBox bluetoothCheck;
	private CheckBox screenLightCheck;
	private CheckBox screenTimeoutCheck;
	/**
	 * Index-aligned with appNameViews and wasteDegreeViews: entry i of each list belongs to the
	 * same app row.
	 */
	private List<ImageView> appIconViews = new ArrayList<ImageView>();
	private ImageView wifiIcon;
	private ImageView bluetoothIcon;
	private ImageView screenLightIcon;
	private ImageView screenTimeoutIcon;
	private CheckBox volumeCheck;
	private CheckBox vibrateCheck;
	private CheckBox gpsCheck;
	private CheckBox airplaneCheck;
	private CheckBox mobileDataCheck;
	private CheckBox rotationCheck;
	private ImageView vibrateIcon;
	private ImageView volumeIcon;
	private ImageView airplaneIcon;
	private ImageView mobileDataIcon;
	private ImageView gpsIcon;
	private ImageView rotationIcon;
	private View screenTimeoutContainer;
	private View screenLightContainer;
	private View volumeContainer;
	private View vibrateContainer;
	private View bluetoothContainer;
	private View wifiContainer;
	private CircularProgressBar batteryProgress;
	private TextView batteryDegree;
	private TextView temperature;
	private TextView powerVoltage;
	private TextView powerType;
	private TextView centerTitle;
	private TextView wasteCheck;
	private View airplaneContainer;
	private View mobileDataContainer;
	private View gpsContainer;
	private View rotationContainer;
	private SeekBar progressSeekBar;
	private WifiManager wifiManager;
	private AudioManager audioManager;
	private WifiToggler wifiToggler;
	private MobileDataReceiver mobileDataReceiver;
	private BatteryReceiver batteryReceiver;
	private BluetoothReceiver bluetoothReceiver;
	private AirplaneModeReceiver airplaneReceiver;
	private RingerModeReceiver ringerModeReceiver;
	private GpsReceiver gpsReceiver;
	private BrightnessObserver brightnessObserver;
	/**
	 * Shown only while the battery status is charging or unknown; see onBatteryChanged.
	 */
	private WaterWaveView waterWaveView;


	@Override
	public int getLayoutId() {
		return R.layout.savepower_fragment_layout;
	}

	@Override
	public void initViews(View rootView) {
		wifiIcon = findViewIn(rootView, R.id.wifi);
		bluetoothIcon = findViewIn(rootView, R.id.bluetooth);
		screenLightIcon = findViewIn(rootView, R.id.screen_light);
		screenTimeoutIcon = findViewIn(rootView, R.id.screen_timeout);
		volumeIcon = findViewIn(rootView, R.id.volume);
		airplaneIcon = findViewIn(rootView, R.id.airplan);
		mobileDataIcon = findViewIn(rootView, R.id.mobile_data);
		gpsIcon = findViewIn(rootView, R.id.gps);
		rotationIcon = findViewIn(rootView, R.id.rotation);
		vibrateIcon = findViewIn(rootView, R.id.vibrate);
		useTime = findViewById(R.id.use_time);
		adContainer = findViewIn(rootView, R.id.ad_container);
		adDesc = findViewById(R.id.ad_desc);
		adTitle = findViewById(R.id.ad_title);
		adIcon = findViewById(R.id.ad_icon);
		scrollView = findViewById(R.id.scrollview_container);
		appIcon1 = findViewById(R.id.icon1);
		appIcon2 = findViewById(R.id.icon2);
		appIcon3 = findViewById(R.id.icon3);
		// The order of these adds fixes the row mapping: messageHandler writes model i into the
		// i-th view of each list.
		appIconViews.add(appIcon1);
		appIconViews.add(appIcon2);
		appIconViews.add(appIcon3);
		
		wifiCheck = findViewById(R.id.wifi_text);
		mobileDataCheck = findViewById(R.id.mobile_data_text);
		screenLightCheck = findViewById(R.id.screen_light_text);
		volumeCheck = findViewById(R.id.volume_text);
		vibrateCheck = findViewById(R.id.vibrate_text);
		gpsCheck = findViewById(R.id.gps_text);
		bluetoothCheck = findViewById(R.id.bluetooth_text);
		airplaneCheck = findViewById(R.id.airplan_text);
		screenTimeoutCheck = findViewById(R.id.screen_timeout_text);
		rotationCheck = findViewById(R.id.rotation_text);
		
		appName1 = findViewById(R.id.appname1);
		appName2 = findViewById(R.id.appname2);
		appName3 = findViewById(R.id.appname3);
		appNameViews.add(appName1);
		appNameViews.add(appName2);
		appNameViews.add(appName3);
		
		wasteDegree1 = findViewById(R.id.waste_degree1);
		wasteDegree2 = findViewById(R.id.waste_degree2);
		wasteDegree3 = findViewById(R.id.waste_degree3);
		wasteDegreeViews.add(wasteDegree1);
		wasteDegreeViews.add(wasteDegree2);
		wasteDegreeViews.add(wasteDegree3);
		

		// Containers
		wifiContainer = findViewIn(rootView, R.id.wifi_container);
		bluetoothContainer = findViewIn(rootView, R.id.bluetooth_container);
		screenLightContainer = findViewIn(rootView, R.id.screen_light_container);
		volumeContainer = findViewIn(rootView, R.id.volume_container);
		airplaneContainer = findViewIn(rootView, R.id.airplan_container);
		mobileDataContainer = findViewIn(rootView, R.id.mobile_data_container);
		gpsContainer = findViewIn(rootView, R.id.gps_container);
		rotationContainer = findViewIn(rootView, R.id.rotation_container);
		// Rotation and screen-timeout rows are hidden here, so their click branches in onClick
		// cannot be reached from the UI while they stay GONE.
		rotationContainer.setVisibility(View.GONE);
		screenTimeoutContainer = findViewIn(rootView, R.id.screen_timeout_container);
		screenTimeoutContainer.setVisibility(View.GONE);
		vibrateContainer = findViewIn(rootView, R.id.vibrate_container);
		// Other views
		batteryProgress = findViewIn(rootView, R.id.batter_progress);
		batteryDegree = findViewIn(rootView, R.id.battery_degree);
		temperature = findViewIn(rootView, R.id.temperature);
		powerVoltage = findViewIn(rootView, R.id.power_voltage);
		powerType = findViewIn(rootView, R.id.power_type);
		centerTitle = findViewIn(rootView, R.id.center_title);
		wasteCheck = findViewIn(rootView, R.id.waste_check);
		waterWaveView = findViewIn(rootView,R.id.waterwave_view);
		progressSeekBar = findViewById(R.id.progress_bar);
		recyclerView = findViewById(R.id.new_ad);
		// Three-column vertical grid built on the application context, not the activity.
		recyclerView.setLayoutManager(new GridLayoutManager(BatteryApplication.getApplication(),3, GridLayoutManager.VERTICAL, false));
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * Helper shared by the read and write paths for the system toggles.
	 */
	private SystemToggles settingsHelper = SystemToggles.getInstance();
	/**
	 * Every receiver and observer built in initData is appended here so onDestroy can release each
	 * one.
	 */
	private List<Releasable> releasables = new ArrayList<Releasable>();

	@Override
	public void initData() {
		centerTitle.setText(R.string.repair_battery);
		waterWaveView.setWaveAttributes(40.0F, 1.5f, 50.0F, 30.0F, Color.parseColor("#2e4c3c"));
		waterWaveView.setSourceRadius(120);
		waterWaveView.setInterval(10*1000);
		waterWaveView.setCircles(3);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		wifiToggler = new WifiToggler(context);
		releasables.add(wifiToggler);

		mobileDataReceiver = new MobileDataReceiver(context);
		releasables.add(mobileDataReceiver);

		batteryReceiver = new BatteryReceiver(context);
		releasables.add(batteryReceiver);

		bluetoothReceiver = new BluetoothReceiver(context);
		releasables.add(bluetoothReceiver);

		airplaneReceiver = new AirplaneModeReceiver(context);
		releasables.add(airplaneReceiver);

		ringerModeReceiver = new RingerModeReceiver(context);
		releasables.add(ringerModeReceiver);

		gpsReceiver = new GpsReceiver(context);
		releasables.add(gpsReceiver);

		// Built with the activity rather than the plain context used for the receivers above.
		brightnessObserver = new BrightnessObserver(getActivity());
		releasables.add(brightnessObserver);

		// Must follow the observer construction, because refreshToggleStates reads the current
		// brightness from brightnessObserver.
		refreshToggleStates();

		loadAppInfo();
	}


	/**
	 * Pulls the current system value for airplane mode, mobile data, vibrate, GPS, Bluetooth,
	 * rotation and brightness into the matching icon and checkbox. Wi-Fi and ringer icons are not
	 * set here; they change through their own listeners and click handlers.
	 */
	private void refreshToggleStates() {
		setAirplaneState(settingsHelper.isAirplaneModeOn());
		setMobileDataState(NetworkUtils.isMobileDataEnabled(connectivityManager));
		setVibrateState(settingsHelper.isVibrateOn());
		setGpsState(settingsHelper.isGpsEnabled());
		setBluetoothState(settingsHelper.isBluetoothEnabled());
		setRotationState(settingsHelper.isAutoRotateEnabled());
		setBrightnessUi(brightnessObserver.getBrightness());

		int timeoutMs = settingsHelper.getScreenOffTimeout();
		BatteryUtils.findClosestValue(timeoutMs, RefreshIntervals.intervalsMs);
	}

	/**
	 * The boolean picks the on or off drawable, and the checkbox mirrors the same value.
	 */
	private void setAirplaneState(boolean on) {
		airplaneIcon.setImageResource(on ? R.drawable.settings_app_airplan_on :
				R.drawable.settings_app_airplan_off);
		airplaneCheck.setChecked(on);
	}

	private void setMobileDataState(boolean on) {
		mobileDataIcon.setImageResource(on ? R.drawable.settings_app_mobile_on :
				R.drawable.settings_app_mobile_off);
		mobileDataCheck.setChecked(on);
	}

	private void setVibrateState(boolean on) {
		vibrateIcon.setImageResource(on ? R.drawable.settings_app_vibrate_on :
				R.drawable.settings_app_vibrate_off);
		vibrateCheck.setChecked(on);
	}

	private void setGpsState(boolean on) {
		gpsIcon.setImageResource(on ? R.drawable.settings_app_gps_on :
				R.drawable.settings_app_gps_off);
		gpsCheck.setChecked(on);
	}

	private void setBluetoothState(boolean on) {
		bluetoothIcon.setImageResource(on ? R.drawable.bluetooth_on :
				R.drawable.bluetooth_off);
		bluetoothCheck.setChecked(on);
	}

	private void setRotationState(boolean on) {
		rotationIcon.setImageResource(on ? R.drawable.settings_app_rotation_on :
				R.drawable.settings_app_rotation_off);
		rotationCheck.setChecked(on);
	}

	/**
	 * Runs the list fetch off the UI thread and signals completion with message code 100. The
	 * views are then touched only in messageHandler, which runs on the Handler's looper thread.
	 */
	private void loadAppInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cached list is preferred; only when the cache returns null are installed
				// user apps loaded, limited to 3.
				if(BatteryCache.getAppInfoModels() != null ) {
					appInfoModels.addAll(BatteryCache.getAppInfoModels());
				}else {
					appInfoModels.addAll(InstalledAppLoader.getUserInstalledApps(context,3));
				}
				messageHandler.sendEmptyMessage(100);

			}
		}).start();
	}

	/**
	 * Written by the worker thread in loadAppInfo and read in messageHandler, which synchronizes
	 * on this list.
	 */
	private List<AppInfoModel> appInfoModels = new ArrayList<AppInfoModel>();
	private LinearLayout adContainer;
	private TextView adDesc;
	private TextView adTitle;
	private ImageView adIcon;
	private TextView useTime;
	private List<TextView> appNameViews = new ArrayList<TextView>();
	private List<TextView> wasteDegreeViews = new ArrayList<TextView>();
	private TextView appName1;
	private TextView appName2;
	private TextView appName3;
	private TextView wasteDegree1;
	private TextView wasteDegree2;
	private TextView wasteDegree3;
	private BottomScrollView scrollView;
	/**
	 * Starts true and becomes false the first time the scroll view reports reaching the bottom, so
	 * that branch runs once.
	 */
	private boolean bottomReached = true;
	private ImageView appIcon1;
	private ImageView appIcon2;
	private ImageView appIcon3;
	private ConnectivityManager connectivityManager;
	/**
	 * True until the first battery broadcast arrives. That broadcast runs the 0-to-level progress
	 * animation, and later broadcasts set the value directly.
	 */
	private volatile boolean progressAnimationPending = true;

	
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (appInfoModels) {
					if (msg.what == 100) {
						// Rows are filled only when exactly three models were loaded; with fewer
						// or more, all three rows keep their layout defaults.
						if(appInfoModels != null && appInfoModels.size() == 3) {
							for(int index = 0;index < 3;index++) {
								AppInfoModel model = appInfoModels.get(index);
								if(model != null) {
									appNameViews.get(index).setText(model.getAppName());
									appIconViews.get(index).setImageBitmap(model.getIcon());
									// Fake usage figure that falls with the row: nextInt(5) adds 0
									// to 4, so row 0 shows 30–34%, row 1 shows 20–24% and row 2
									// shows 10–14%.
									int degree = 10 * (3 - index) + new Random().nextInt(5);
									wasteDegreeViews.get(index).setText(degree + "%");
								}
							}
						}
					}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Releases every registered receiver before the superclass teardown.
		for (Releasable releasable : releasables) {
			releasable.release();
		}
		super.onDestroy();
	}

	@Override
	public void initListeners() {
		wifiContainer.setOnClickListener(this);
		bluetoothContainer.setOnClickListener(this);
		screenLightContainer.setOnClickListener(this);
		screenTimeoutContainer.setOnClickListener(this);
		volumeContainer.setOnClickListener(this);
		airplaneContainer.setOnClickListener(this);
		mobileDataContainer.setOnClickListener(this);
		gpsContainer.setOnClickListener(this);
		rotationContainer.setOnClickListener(this);
		vibrateContainer.setOnClickListener(this);
		batteryProgress.setOnClickListener(this);
		batteryProgress.setOnClickListener(this);
		wasteCheck.setOnClickListener(this);
		
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
				// Copies the seek bar position into the percentage label, so the animation started
				// on the first battery broadcast also animates this text.
				batteryDegree.setText(progress + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seek) {
			}

		});
		
		scrollView.setOnScrollToBottomListener(new BottomScrollView.ScrollToBottomListener(){
					@Override
					public void onBottomReached(boolean scrollToBottom) {
						// One-shot: only the first bottom-reached report while the flag is still
						// true clears it.
						if (scrollToBottom && bottomReached) {
							bottomReached = false;
						}
					}

					@Override
					public void onPositionChanged(int l, int t, int oldl, int oldt) {

					}
				});

		wifiToggler.setListener(new WifiToggler.StateListener() {
			@Override
			public void onStateChanged(Context context, Intent intent) {
				// Ignores the intent and re-reads the Wi-Fi state from WifiManager. This also
				// replaces the animation started in onClick.
				refreshWifiState();
			}
		});

		mobileDataReceiver.setListener(new MobileDataReceiver.MobileDataListener() {
			@Override
			public void onDataStateChanged(Context context, Intent intent, boolean enabled) {
				setMobileDataState(enabled);
			}
		});

		batteryReceiver.setListener(new BatteryReceiver.BatteryListener() {
			@Override
			public void onPowerConnected(Context context, Intent intent) {
			}
			@Override
			public void onPowerDisconnected(Context context, Intent intent) {
			}

			@Override
			public void onBatteryChanged(Context context, Intent intent, BatteryModel model) {
				// Caches the model so onResume and the page listener can redraw the use-time label
				// without waiting for a new broadcast.
				BatteryCache.saveBatteryModel(model);
				// Temperature arrives in tenths of a degree, for example 312 × 0.1 = 31.2℃.
				double tempScaled = model.getTemperature() * 0.1;
				temperature.setText(BatteryUtils.formatOneDecimal(tempScaled) + "℃");
				// Voltage arrives in millivolts: 4123 × 0.001 = 4.123, shown to two decimals with
				// a V suffix.
				double voltageScaled = model.getVoltage() * 0.001;
				powerVoltage.setText(BatteryUtils.formatTwoDecimals(voltageScaled) + "V");

				// Integer percentage, for example level 45 with scale 50 gives 4500 / 50 = 90. A
				// scale of 0 throws ArithmeticException.
				int degree = (model.getLevel() * 100) / model.getScale();
				batteryProgress.setProgress(degree);
				BatteryCache.saveLevel(degree);
				batteryDegree.setText(degree + "%");
				powerType.setText(model.getPowerType());

				// At 50%, (50 × 1440) / 100 = 720 in integer math, and × 0.85 gives 612 minutes.
				// While charging with degree > 0, this adds 1,440,000,000 / 50 / 1000 / 60 = 480,
				// for 1092 in total. The degree > 0 test prevents dividing by zero.
				int estimateTime = (int)((degree * 1440)/100 * 0.85);
				if(BatteryCache.isCharging() && degree > 0) {
					estimateTime += (int)((24 * 60000000/degree)/1000) /60;
				}
				// With 1092 minutes this gives 18 hours and 12 minutes.
				int hours = estimateTime / 60;
				int minutes = estimateTime % 60;

				updateUseTime(model);
				
				if (progressAnimationPending) {
					progressAnimationPending = false;
					// ObjectAnimator resolves "Progress" to each target's setProgress setter: the
					// float variant on the circular bar and the int variant on the seek bar. Both
					// run from 0 to the level over 3000 ms.
					ObjectAnimator.ofFloat(batteryProgress, "Progress", new float[]{0.0F, degree}).setDuration(3000).start();
					ObjectAnimator.ofInt(progressSeekBar, "Progress", new int[]{0, degree}).setDuration(3000).start();
				}

				// Shows the wave for charging and for unknown status, and hides it for every other
				// status.
				if(model.getStatus() == BatteryManager.BATTERY_STATUS_UNKNOWN || 
						model.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING){
					waterWaveView.setVisibility(View.VISIBLE);
				}else {
					waterWaveView.setVisibility(View.GONE);
				}
			}
		});

		bluetoothReceiver.setListener(new BluetoothReceiver.BluetoothListener() {
			@Override
			public void onStateChanged(Context context, Intent intent, boolean enabled) {
				setBluetoothState(enabled);
			}
		});

		airplaneReceiver.setListener(new AirplaneModeReceiver.AirplaneModeListener() {
			@Override
			public void onStateChanged(Context context, Intent intent, boolean enabled) {
				setAirplaneState(enabled);
			}
		});

		ringerModeReceiver.setListener(new RingerModeReceiver.RingerModeListener() {
			@Override
			public void onRingerModeChanged(Context context, Intent intent, int ringerMode) {
				setRingerState(ringerMode);
			}
		});

		gpsReceiver.setListener(new GpsReceiver.GpsListener() {
			@Override
			public void onGpsChanged(boolean enabled) {
				setGpsState(enabled);
			}
		});

		((MainActivity)getActivity()).setPageListener(new MainActivity.PageSelectListener() {
			@Override
			public void onPageIndexChanged(int index) {
				// Page 0 is treated as this screen; returning to it redraws the use time from the
				// last cached model.
				if(index == 0) {
					updateUseTime(BatteryCache.getLastBatteryModel());
				}
			}
		});
		
	}


	/**
	 * A null model leaves the label unchanged, which is the case before any battery broadcast has
	 * been cached.
	 */
	private void updateUseTime(BatteryModel model) {
		if(model != null) {
			useTime.setText(BatteryUtils.formatEstimate(model));
		}
	}

	/**
	 * Normal mode clears the silent toggle and silent mode sets it. Any other mode, such as
	 * vibrate, leaves the volume icon and checkbox as they were. The vibrate toggle is then
	 * re-read so it follows every ringer change.
	 */
	private void setRingerState(int ringerMode) {
		if(ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			volumeIcon.setImageResource(R.drawable.ring_mode_silent_off);
			volumeCheck.setChecked(false);
		}else if(ringerMode == AudioManager.RINGER_MODE_SILENT) {
			volumeIcon.setImageResource(R.drawable.ring_mode_silent_on);
			volumeCheck.setChecked(true);
		}

		setVibrateState(settingsHelper.isVibrateOn());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_container:
			// Shows a spinning placeholder while Wi-Fi changes. The cast requires this drawable to
			// be an AnimationDrawable. refreshWifiState replaces it once WifiToggler reports the
			// new state.
			wifiIcon.setImageResource(R.drawable.changebackground);
			((AnimationDrawable) wifiIcon.getDrawable()).start();
			wifiToggler.setWifiEnabled(!wifiToggler.isWifiEnabled());
			break;
		case R.id.bluetooth_container:
			BluetoothToggle.toggleBluetooth();
			break;
		case R.id.screen_light_container:
			toggleScreenBrightness();
			break;
		case R.id.screen_timeout_container:
			toggleScreenTimeout();
			break;
		case R.id.volume_container:
			toggleRingerMode();
			break;
		case R.id.vibrate_container:
			// Inverts the current vibrate flag. The icon update comes later, through the
			// ringer-mode receiver that calls setRingerState.
			settingsHelper.setRingerAndVibrate(!settingsHelper.isVibrateOn());
			break;
		case R.id.mobile_data_container:
			// Mobile data is not switched here; a settings screen opens instead. onResume re-reads
			// the state when the user comes back.
			SystemToggles.openDataRoamingSettings();
			break;
		case R.id.airplan_container:
			settingsHelper.setAirplaneMode(!settingsHelper.isAirplaneModeOn());
			break;
		case R.id.gps_container:
			settingsHelper.setGpsEnabled(!settingsHelper.isGpsEnabled());
			break;
		case R.id.rotation_container:
			boolean autoRotate = settingsHelper.isAutoRotateEnabled();
			// The icon and checkbox flip only if the write reports success, so a rejected write
			// leaves the UI matching the real setting.
			if (settingsHelper.setAutoRotate(!autoRotate)) {
				setRotationState(!autoRotate);
			}
			break;
			
		// Tapping the progress ring and tapping the waste-check view both open the same activity.
		case R.id.batter_progress:
			startActivity(new Intent(context,WasteCheckActivity.class));
			break;
		case R.id.waste_check:
			startActivity(new Intent(context,WasteCheckActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Snaps the current timeout to the nearest entry of RefreshIntervals.intervalsMs, then steps
	 * through 15 s, 30 s, 1 min, 2 min, 5 min and back to 15 s. The 15 s test stands alone, but
	 * its value matches none of the else-if values after it, so only one branch fires. A snapped
	 * value outside these five leaves both the setting and the icon unchanged and returns false.
	 */
	private boolean toggleScreenTimeout() {
		int timeoutMs = BatteryUtils.findClosestValue(
				settingsHelper.getScreenOffTimeout(),
				RefreshIntervals.intervalsMs);
		boolean ok = false;
		if (timeoutMs == 15000) {
			ok = settingsHelper.setScreenOffTimeout(30000);
			screenTimeoutIcon.setImageResource(R.drawable.screen_outtime30s);
		}
		if (timeoutMs == 30000) {
			ok = settingsHelper.setScreenOffTimeout(60000);
			screenTimeoutIcon.setImageResource(R.drawable.screen_outtime1m);
		}else if( timeoutMs == 60000) {
			ok = settingsHelper.setScreenOffTimeout(120000);
			screenTimeoutIcon.setImageResource(R.drawable.screen_outtime2m);
		}else if(timeoutMs == 120000) {
			ok = settingsHelper.setScreenOffTimeout(300000);
			screenTimeoutIcon.setImageResource(R.drawable.screen_outtime5m);
		}else if(timeoutMs == 300000) {
			ok = settingsHelper.setScreenOffTimeout(15000);
			screenTimeoutIcon.setImageResource(R.drawable.screen_outtime15s);
		}
		return ok;
	}

	/**
	 * Moves to the next brightness step and applies it in two places: the window attributes, so
	 * the change is visible immediately, and the system settings. Writing Settings.System requires
	 * the app to be allowed to modify system settings.
	 */
	private void toggleScreenBrightness() {
		int brightness = brightnessObserver.getBrightness();
		int[] levels = { 25, 125, 255, 0 };
		int nextBrightness = snapBrightness(brightness, levels);
		// 0 is the auto setting: the system's auto mode, and the window leaves the brightness to it
		boolean auto = nextBrightness == 0;
		WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
		// A manual step becomes a 0–1 fraction, for example 125 / 255 ≈ 0.49. Auto sets
		// BRIGHTNESS_OVERRIDE_NONE so the window follows the system value.
		lp.screenBrightness = auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : nextBrightness / 255.0F;
		((Activity) getContext()).getWindow().setAttributes(lp);
		Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, auto
				? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// In auto mode only the mode is written and the stored manual level stays as it was.
		if (!auto)
			Settings.System.putInt(getContext().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS,
					nextBrightness);
		setBrightnessUi(nextBrightness);

	}

	private void toggleRingerMode() {
		if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		refreshRingerIcon();
	}

	/**
	 * Maps raw brightness to an icon: 1–25 shows the 10 icon, 26–125 the 50 icon, 126–255 the 100
	 * icon, and 0 the auto icon with the checkbox cleared. Values outside 0–255 keep the current
	 * icon and leave the checkbox checked. The input is returned unchanged.
	 */
	protected int setBrightnessUi(int brightness) {
		boolean checked = true;
		if (brightness == 25
				|| (brightness > 0
						&& brightness < 25)) {
			screenLightIcon.setImageResource(R.drawable.screen_light10);
		} else if (brightness == 125
				|| (brightness > 25
						&& brightness < 125)) {
			screenLightIcon.setImageResource(R.drawable.screen_light50);
		} else if (brightness == 255
				|| (brightness > 125
						&& brightness < 255)) {
			screenLightIcon.setImageResource(R.drawable.screen_light100);
		} else if (brightness == 0) {
			screenLightIcon.setImageResource(R.drawable.screen_light_auto);
			checked = false;
		}
		screenLightCheck.setChecked(checked);
		return brightness;
	}

	// Steps the brightness through 25 -> 125 -> 255 -> 0 (auto) and back to 25
	private int snapBrightness(int brightness, int... options) {
		int result;
		if (brightness < 25) {
			result = 25;
		} else if (25 < brightness
				&& brightness < 125) {
			result = 125;
		} else if (125 < brightness
				&& brightness < 255) {
			result = 255;
		} else {
			if (brightness == 25) {
				result = 125;
			} else if (brightness == 125) {
				result = 255;
			} else if (brightness == 255) {
				result = 0;
			} else if (brightness == 0) {
				result = 25;
			} else {
				result = brightness;
			}
		}
		return result;
	}

	/**
	 * Only WIFI_STATE_ENABLED checks the box. Disabled, disabling and enabling all show the off
	 * icon. Any other state, such as unknown, leaves the current icon, possibly the click
	 * animation, but still clears the checkbox.
	 */
	protected void refreshWifiState() {
		int wifiState = wifiManager.getWifiState();
		boolean checked = false;
		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			wifiIcon.setImageResource(R.drawable.wifi_off);
		} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			wifiIcon.setImageResource(R.drawable.wifi_on);
			checked = true;
		} else if (wifiState == WifiManager.WIFI_STATE_DISABLING
				|| wifiState == WifiManager.WIFI_STATE_ENABLING) {
			wifiIcon.setImageResource(R.drawable.wifi_off);
		}
		wifiCheck.setChecked(checked);
	}

	/**
	 * Updates only the icon, not the checkbox. Vibrate mode matches neither branch and keeps the
	 * previous icon.
	 */
	protected void refreshRingerIcon() {
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			volumeIcon.setImageResource(R.drawable.ring_mode_silent_off);
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			volumeIcon.setImageResource(R.drawable.ring_mode_silent_on);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws values that may have changed while the user was in another screen, such as the
		// mobile data settings page that onClick opens.
		updateUseTime(BatteryCache.getLastBatteryModel());
		refreshMobileDataState();
		setGpsState(settingsHelper.isGpsEnabled());
	}

	private void refreshMobileDataState() {
		boolean mobileDataEnabled = NetworkUtils.isMobileDataEnabled(connectivityManager);
		// Skips the UI update when the views have not been bound yet, while still querying the
		// current state.
		if(mobileDataIcon != null) {
			setMobileDataState(mobileDataEnabled);
		}
	}

}
