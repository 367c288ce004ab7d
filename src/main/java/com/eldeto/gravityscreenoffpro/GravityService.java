/*
 * Runs in the background and turns the screen off from accelerometer and proximity readings, and
 * lets the screen back on. onCreate loads the "settings" preferences, finds the sensors, registers
 * broadcast receivers for notification taps, alarms, headset plugs, screen state and the no-lock
 * actions, and then registers whichever sensor listeners the current mode needs. The listener and
 * receiver classes get this service and work through its shared fields and methods: refreshSensors
 * to pick listeners, turnOffScreen to lock the device or shorten the timeout, and the notification
 * methods to show the running or paused state. The system screen timeout saved in onCreate is put
 * back in onDestroy.
 */
package com.eldeto.gravityscreenoffpro;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Handling service stuff here.
 */
public class GravityService extends Service {

    /**
     * Direction angles in degrees, read from preferences by restoreDirectionSettings (defaults 70
     * and 45) and turned into gravityThresholdXy and gravityThresholdXz by applyDirectionSettings.
     */
    public static int gravityXyProgress = 0;
    public static int gravityXzProgress = 0;
    public static int spareIntA = 0;
    public static int spareIntB = 0;
    public static int spareIntC = 0;
    public static int spareIntD = 0;
    public static int spareIntE = 0;
    public static int spareIntF = 0;
    public static int spareIntG = 0;
    public static boolean spareFlagAb = false;

    /**
     * Alarm and timer alert actions of known clock apps.
     */
    static final String[] alarmActions = {"com.android.deskclock.ALARM_ALERT", "com.android.alarmclock.ALARM_ALERT",
            "com.android.deskclock.ALARM_ALERT", "com.android.alarmclock.TIMER_ALERT",
            "com.android.deskclock.TIMER_ALERT", "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
            "com.samsung.sec.android.clockpackage.alarm.TIMER_ALERT", "com.htc.android.worldclock.ALARM_ALERT",
            "com.htc.android.alarmclock.TIMER_ALERT", "com.htc.worldclock.ALARM_ALERT",
            "com.htc.worldclock.TIMER_ALERT", "com.sonyericsson.alarm.ALARM_ALERT",
            "com.sonyericsson.alarm.TIMER_ALERT", "zte.com.cn.alarmclock.ALARM_ALERT",
            "zte.com.cn.alarmclock.TIMER_ALERT", "com.motorola.blur.alarmclock.ALARM_ALERT",
            "com.motorola.blur.alarmclock.TIMER_ALERT", "com.lge.alarm.alarmclocknew.ALARM_ALERT",
            "com.lge.alarm.alarmclocknew.TIMER_ALERT", "com.adnfxmobile.wakevoice.ALARM_ALERT",
            "com.adnfxmobile.wakevoice.lite.ALARM_ALERT", "com.ihandysoft.alarmclock.ALARM_ALERT",
            "com.ihandysoft.alarmclockpro.ALARM_ALERT", "com.anglelabs.alarmclock.xtreme.free.ALARM_ALERT",
            "com.anglelabs.alarmclock.xtreme.ALARM_ALERT", "com.urbandroid.sleep.alarmclock.ALARM_ALERT",
            "com.splunchy.android.alarmclock.ALARM_ALERT", "com.mobitobi.android.gentlealarmtrial.ALARM_ALERT",
            "com.mobitobi.android.gentlealarm.ALARM_ALERT"};

    /**
     * Motorola models whose proximity sensor needs a covered distance of 3.
     */
    private static final String[] motorolaModels = new String[]{"XT890", "XT925", "XT907", "XT910", "XT912", "M040", "MOTOROLA ELECTRIFY", "DROID RAZR HD", "MOTOROLA RAZR I", "MB886", "DROID RAZR", "MB525"};

    int sdkVersion;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor settingsEditor;
    private SensorManager sensorManager;
    private Sensor gravitySensor;
    private PowerManager powerManager;
    KeyguardManager keyguardManager;
    AudioManager audioManager;
    PackageManager packageManager;
    /**
     * Cosines of the direction angles; each is overwritten by applyDirectionSettings, so these
     * starting values last only until onCreate calls it.
     */
    public float gravityThresholdXy = 0.2F;
    public float gravityThresholdXz = 0.2F;
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;
    IntentFilter alarmIntentFilter;

    TelephonyManager telephonyManager;
    Notification.Builder notificationBuilder;

    BroadcastReceiver screenStateReceiver;
    KeyguardManager.KeyguardLock keyguardLock;
    BroadcastReceiver noLockReceiver;
    BroadcastReceiver notificationReceiver;
    GravitySensorListener gravityListener;

    /**
     * Created in onCreate on the thread that runs it; setShortScreenTimeout clears every pending
     * callback and message on mainHandler.
     */
    Handler mainHandler;
    Handler backgroundHandler;
    Handler delayHandler;

    protected final int spareIntDefault = 0;
    protected boolean spareFlagB = false;

    /**
     * Check if any direction feature are enabled.
     */
    protected boolean anyDirectionEnabled = false;

    /**
     * Set while the proximity listener or the proximity wake lock is active.
     */
    protected boolean proximityActive = false;

    /**
     * Check turn screen off by proximity switch state
     */
    protected boolean turnOffByProximity = true;

    /**
     * Turn screen On by proximity sensor
     */
    protected boolean turnOnByProximity = true;
    protected boolean proximityAlternative = true;

    /**
     * Check if never lock feature are enabled.
     */
    protected boolean noLockEnabled = false;
    protected boolean showNotification = true;

    /**
     * If true low priority notification will be shown
     */
    protected boolean notificationLowPriority = true;
    protected boolean spareFlagK = true;
    protected boolean paused = false;

    /**
     * Flag indicates that the gravity listener was registered.
     */
    protected boolean gravityRegistered = false;
    protected boolean proximityListening = false;
    protected boolean gravityStarted = true;
    protected boolean falseTurnOnProtection = false;
    protected boolean alarmRinging = false;
    protected boolean falseTurnOnProtectionInHandAndCar = false;
    protected boolean spareFlagS = false;
    protected boolean screenOffInProgress = false;

    /**
     * Each wake lock here is created lazily and set not reference counted, so a single release
     * frees it however many times it was acquired.
     */
    PowerManager.WakeLock partialWakeLock = null;
    PowerManager.WakeLock screenWakeLock = null;
    PowerManager.WakeLock auxWakeLock = null;
    private PowerManager.WakeLock proximityWakeLock = null;
    PowerManager.WakeLock gravityWakeLock = null;
    PowerManager.WakeLock proximityHeldWakeLock = null;
    PowerManager.WakeLock spareWakeLockAp = null;

    /**
     * Cleared when the screen is locked through {@link DevicePolicyManager#lockNow()}.
     */
    boolean screenOffAllowed = true;
    boolean proximityFlagR = false;
    boolean proximityFlagS = false;

    private final IBinder binder = new ServiceBinder(this);

    int spareIntAU = 100;
    int spareIntAV = 4000;
    /**
     * Replaced in loadSettings by progressToMillis of the stored seekbar progress, so it holds
     * milliseconds from then on.
     */
    public int motionTimeout = 10;
    private final int spareFinalAW = 50;
    private final int spareFinalAX = 10;
    public boolean keepScreenBooster = false;
    private final int spareFinalAY = 410;
    public float keepScreenSensitivity = 50.0F;
    /**
     * Loaded as raw seekbar progress values (defaults 25 and 15) and stored here as floats without
     * scaling.
     */
    public float turnOnSensitivity = 5.0F;
    private float spareFloatAZ = 1.0F;
    private float spareFloatBa = 1.0F;
    float spareFloatBb = 0.7F;
    public boolean keepScreenOnByMotion = true;
    public boolean turnOnByMotion = true;
    public boolean headsetMode = false;

    /**
     * Checked if wired headset was plugged in and not unplugged.
     */
    public boolean wiredHeadsetOn = false;
    public boolean turnOnByProximityHeadset = true;
    public boolean turnOffByProximityHeadset = true;
    /**
     * The three timeouts are chosen from in loadSettings and onCreate: anyDirectionTimeout in
     * any-direction mode, headsetTimeout in headset mode, defaultTimeout otherwise, copied into
     * activeTimeout.
     */
    long headsetTimeout = 1500L;
    public boolean proximityPending;

    /**
     * Checks if device has proximity sensor, on app startup.
     */
    boolean hasProximitySensor;

    float spareFloatBc;
    float spareFloatBd;
    float spareFloatBe;
    float spareFloatBf;
    float spareFloatBg;
    float spareFloatBh;
    float spareFloatBi;
    long spareLongBj;

    private Sensor proximitySensor;

    /**
     * Whether proximity dialog was shown already.
     */
    public boolean proximityDialogShown = false;
    long spareLongAm = 0L;
    long spareLongAn = 0L;
    long spareLongAo = 0L;
    long activeTimeout = 0L;
    long defaultTimeout = 0L;
    /**
     * Set to 3 by detectMotorolaModel for listed Motorola models when no value is stored,
     * otherwise read from PROXIMITY_COVERED_DISTANCE.
     */
    int proximityCoveredDistance = 0;
    /**
     * Truncated to int from the sensor's float range, so a 5.0 range gives 5 and anything below
     * 1.0 gives 0; stays 0 when no proximity sensor is found.
     */
    int proximityMaxRange = 0;
    int proximityMinimumDistance = 1000;
    int spareIntAr = 2000;
    boolean spareFlagAs = false;
    boolean spareFlagAt = false;

    /**
     * Preventing the sensors to turn screen off if the phone lies on the table face up.
     */
    boolean turnOffIfFaceUp = true;
    int spareIntAv = 60000;
    long spareLongAw = 1500L;
    /**
     * Cleared by unregisterSensors so no queued turn-off runs after the listeners are gone.
     */
    Handler timeoutHandler = new Handler();
    int spareIntAy = 0;
    long anyDirectionTimeout = 1500L;

    /**
     * Turns the screen off by shortening the system screen timeout instead of locking the device.
     */
    protected boolean screenTimeoutAlternative = false;
    /**
     * userScreenOffTimeout keeps the user's system timeout, while currentScreenOffTimeout tracks
     * what is currently written; the value 1000 marks the short timeout set by
     * setShortScreenTimeout.
     */
    int userScreenOffTimeout = 15000;
    int currentScreenOffTimeout = 15000;
    protected boolean vibrationEnabled = false;

    /**
     * extraReceiver listens for the alarm actions, headsetReceiver for headset plugs and
     * phoneStateListener for call state; all are registered in onCreate and dropped in onDestroy.
     */
    BroadcastReceiver extraReceiver = new ExtraScreenReceiver(this);
    private BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);
    SensorEventListener proximityListener = new ProximitySensorListener(this);
    private PhoneStateListener phoneStateListener = new PhoneStateHandler(this);

    /**
     * Converts a timeout seekbar progress into milliseconds.
     */
    static int progressToMillis(int progress) {
        // Progress 0 maps to 1.5 seconds.
        if (progress == 0) {
            return 1500;
        }

        //1...15 : 1min ... 15min, 1min step
        if (progress > 0 && progress <= 15) {
            // 5 gives 5 * 60000 = 300000 ms.
            return progress * 1000 * 60;
        }

        //16...45 : 30min ... 7h 45min, 15min step
        else if (15 < progress && progress <= 45) {
            // 16 gives (16 - 14) * 900000 = 1800000 ms, 30 minutes; 45 gives 31 * 15 = 465
            // minutes.
            return (progress - 14) * 1000 * 60 * 15;
        }

        //46...54 : 8h ... 16h, 1h step
        else if (45 < progress && progress < 55) {
            // 46 gives (46 - 38) * 3600000 = 28800000 ms, 8 hours; 54 gives 16 hours, which still
            // fits in an int.
            return (progress - 38) * 1000 * 60 * 60;
        }

        //55 : infinite
        else if (55 == progress) {
            // Only progress 55 reaches this value.
            return 2147463647;
        }
        // Negative progress and anything above 55 fall back to the same 1.5 seconds as progress 0.
        return 1500;
    }

    /**
     * Installs gravity sensor with {@link SensorManager#getDefaultSensor(int)}.
     */
    private void setupGravitySensor() {
        // Without an accelerometer, gravitySensor stays null and only the broadcast tells the rest
        // of the app.
        if (!packageManager.hasSystemFeature("android.hardware.sensor.accelerometer")) {
            sendBroadcast(new Intent("com.eldeto.gravityscreenoffpro.NO_GRAVITY_SENSOR_FOUND"));
        } else {
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    /**
     * Installs the proximity sensor and reads its maximum range.
     */
    private void setupProximitySensor() {
        // Check if device has a proximity sensor.
        hasProximitySensor = packageManager.hasSystemFeature("android.hardware.sensor.proximity");
        // The broadcast goes out once: the committed flag is read back into proximityDialogShown
        // by loadSettings on later starts.
        if (!hasProximitySensor) {
            if (!proximityDialogShown) {
                sendBroadcast(new Intent("com.eldeto.gravityscreenoffpro.NO_PROXIMITY_SENSOR_FOUND"));
                proximityDialogShown = true;

                // Write a flag that the dialog box was showed
                settingsEditor.putBoolean("FLAG_NO_PROXIMITY_SENSOR_FOUND_DIALOG_SHOWED", true);
                settingsEditor.commit();
            }
        }
        // If getDefaultSensor returns null despite the reported feature, the NullPointerException
        // is caught here and proximityMaxRange keeps its previous value.
        try {
            if (hasProximitySensor) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                proximityMaxRange = (int) proximitySensor.getMaximumRange();
            }
        } catch (final NullPointerException exception) {
            System.out.println("Just caught an NullPointerException at mProximitySensor.getMaximumRange()..." + exception.getMessage());
        }
    }

    /**
     * Turns the screen off, either by locking the device or by shortening the screen timeout.
     */
    final void turnOffScreen() {

        // Mark that the screen just was turned off.
        screenOffInProgress = true;

        // partialWakeLock is created on first use and reused on every later turn-off.
        if (partialWakeLock == null) {
            partialWakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLockPartialAtTurnOff");
            // Not reference counted, so the timed acquire below and in setShortScreenTimeout
            // simply restart the 1100 ms hold instead of stacking.
            partialWakeLock.setReferenceCounted(false);
        }

        // Keep the CPU running shortly while the screen is being turned off
        partialWakeLock.acquire(1100L);

        // The screen-keeping wake locks are released whether or not the screen is then actually
        // turned off below.
        if (proximityHeldWakeLock != null && proximityHeldWakeLock.isHeld()) {
            proximityHeldWakeLock.release();
        }

        if (gravityWakeLock != null && gravityWakeLock.isHeld()) {
            gravityWakeLock.release();
        }

        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }

        if (partialWakeLock == null) {
            partialWakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLockParitalAtTurnOff");
            partialWakeLock.setReferenceCounted(false);
        }

        // While paused or while an alarm rings, only the wake locks above are changed and the
        // screen is left on.
        if (!paused && !alarmRinging) {
            // The timeout path relies on partialWakeLock existing, which the checks above
            // guarantee before setShortScreenTimeout acquires it.
            if (screenTimeoutAlternative) {
                setShortScreenTimeout();
            } else {
                // Cleared before lockNow and also when the admin is missing, so screenOffAllowed
                // is false after every locking attempt.
                screenOffAllowed = false;
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    devicePolicyManager.lockNow();
                } else {
                    Toast.makeText(this, "Please, restart the app. Error: Device Administrator was not accepted", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Registers the gravity listener unless it is already registered or the service is paused.
     */
    public void registerGravityListener() {
        // gravityStarted is set only on a real registration, never by a repeated call while
        // already registered.
        if (!gravityRegistered && !paused) {
            sensorManager.registerListener(gravityListener, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            gravityRegistered = true;
            gravityStarted = true;
            Log.d("GravityService", "registeredGravitySensorEventListener");
        }
    }

    /**
     * Registers the proximity listener if the device has a proximity sensor.
     */
    public void registerProximityListener() {
        // The proximity state flags are reset on each call with a sensor present, even when the
        // listener is already registered.
        if (hasProximitySensor) {
            this.proximityActive = true;
            proximityFlagR = false;
            this.proximityPending = false;
            // While paused, the flags above still mark proximity as active although no listener is
            // registered.
            if (!proximityListening && !paused) {
                sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                proximityListening = true;
                Log.d("GravityService", "registeredProximitySensorEventListener");
                // In headset mode only the listener is used; otherwise the alternative screen-off
                // wake lock is added when enabled.
                if (proximityAlternative && !headsetMode) {
                    registerProximityAlternative();
                }
            }
        }
    }

    /**
     * Holds a proximity screen-off wake lock so the system itself turns the screen off while the sensor is covered.
     */
    public void registerProximityAlternative() {
        // Created once and not reference counted, so repeated calls keep at most one hold and one
        // release frees it.
        if ( proximityWakeLock == null) {
            proximityWakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "registerProximitySensorAlternativeWay");
            proximityWakeLock.setReferenceCounted(false);
        }
        if(!proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
        }
        this.proximityActive = true;
    }

    /**
     * Turn off background listening
     */
    public void unregisterGravityListener() {
        // The gravityRegistered flag keeps unregistering idempotent and lets
        // registerGravityListener register again later.
        if (gravityRegistered) {
            sensorManager.unregisterListener(gravityListener);
            gravityRegistered = false;
            Log.d("GravityService", "unregisteredGravitySensorEventListener");
        }
    }

    /**
     * Unregisters the proximity listener.
     */
    public void unregisterProximityListener() {
        // The flags and the proximity wake lock below are reset on every call, even when no
        // listener was registered.
        if (proximityListening) {
            sensorManager.unregisterListener(proximityListener);
            proximityListening = false;
            Log.d("GravityService", "unregisteredProximitySensorEventListener");
        }
        this.proximityActive = false;
        proximityFlagR = false;
        this.proximityPending = false;
        releaseProximityWakeLock();
    }

    /**
     * Releases the proximity screen-off wake lock if it is held.
     */
    public void releaseProximityWakeLock() {
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
        }
    }

    /**
     * Registers what the current mode needs and drops the rest: the gravity listener unless in
     * headset mode, the proximity listener in headset or any-direction mode.
     */
    public void refreshSensors() {
        // Headset mode uses proximity only; every other mode keeps the gravity listener.
        if (headsetMode) {
            unregisterGravityListener();
        } else {
            registerGravityListener();
        }
        // Modes: headset gives proximity only, any-direction gives gravity plus proximity, neither
        // gives gravity only.
        if (headsetMode || anyDirectionEnabled) {
            registerProximityListener();
        } else {
            unregisterProximityListener();
        }
    }

    /**
     * Stops turning the screen off: pending turn-offs are removed and both listeners unregistered.
     */
    void unregisterSensors() {
        // Passing null removes every callback and message queued on timeoutHandler.
        timeoutHandler.removeCallbacksAndMessages(null);
        unregisterGravityListener();
        unregisterProximityListener();
    }

    /**
     * Whether uncovering the proximity sensor turns the screen on in the current mode.
     */
    boolean turnsOnByProximity() {
        // Headset mode has its own switch, so the two settings are independent.
        return headsetMode ? turnOnByProximityHeadset : turnOnByProximity;
    }

    /**
     * Reads the direction angles back from the preferences.
     */
    public void restoreDirectionSettings() {
        // Defaults are 70 and 45 degrees when nothing is stored.
        gravityXyProgress = settingsPrefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 70);
        gravityXzProgress = settingsPrefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 45);
    }

    /**
     * Turns the direction angles, in degrees, into the gravity thresholds and refreshes the sensors.
     */
    public void applyDirectionSettings() {
        // With the defaults, cos 70° is about 0.342 and cos 45° about 0.707; larger angles give
        // smaller thresholds, and 90° gives about 0.
        gravityThresholdXy = (float) Math.cos(Math.toRadians(gravityXyProgress));
        gravityThresholdXz = (float) Math.cos(Math.toRadians(gravityXzProgress));
        refreshSensors();
    }

    /**
     * Shows running notification
     */
    public void showRunningNotification() {
        // A new builder is made each time, so the notificationBuilder field is not used here.
        final Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.icon_notification_running)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentText(getString(R.string.notification_running_clickable))
                .setTicker(getString(R.string.notification_running_start))
                .setOngoing(true);

        // Tapping the running notification broadcasts the pause action, which
        // NotificationActionReceiver is registered for in onCreate.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0, new Intent("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_PAUSE"), 0);
        notificationBuilder.setContentIntent(pendingIntent);

        // Priority ends as MIN when low priority is set, otherwise DEFAULT from the builder chain
        // above.
        if (notificationLowPriority) {
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        }
        final Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // With notifications turned off the notification is built but the service is not moved to
        // the foreground here.
        if (showNotification) {
            stopForeground(true);
            startForeground(1, notification);
        }
    }

    /**
     * Shows paused notification
     */
    public void showPausedNotification() {
        final Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.icon_notification_paused)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_paused_clickable))
                .setTicker(getString(R.string.notification_paused_stopped))
                .setOngoing(true);

        // Unlike the running notification, the paused one is always shown at MAX priority.
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        // Tapping the paused notification broadcasts the start action, so the two notifications
        // toggle each other.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0, new Intent("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_START"), 0);
        notificationBuilder.setContentIntent(pendingIntent);
        final Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Both notifications use id 1, so stopForeground followed by startForeground swaps one for
        // the other.
        stopForeground(true);
        startForeground(1, notification);
    }

    /**
     * Try to detect motorola model, unless the user stored a covered distance
     */
    void detectMotorolaModel() {
        // A stored covered distance always wins over model detection.
        if (settingsPrefs.contains("PROXIMITY_COVERED_DISTANCE")) {
            return;
        }
        final String model = Build.MODEL;
        // An empty or missing model name falls back to distance 0.
        if (model == null || model.length() == 0) {
            proximityCoveredDistance = 0;
            return;
        }
        // The model is upper-cased and trimmed, so " xt925" matches "XT925" and gets distance 3;
        // list entries must therefore be upper case.
        if (Arrays.asList(motorolaModels).contains(model.toUpperCase().trim())) {
            proximityCoveredDistance = 3;
        } else {
            proximityCoveredDistance = 0;
        }
    }

    /**
     * Sets the system screen timeout to one second so the screen goes off shortly.
     */
    void setShortScreenTimeout() {
        // Holds the CPU 1100 ms while the one-second timeout takes effect; removing mainHandler
        // work keeps queued tasks from running meanwhile.
        partialWakeLock.acquire(1100L);
        mainHandler.removeCallbacksAndMessages(null);
        // Writes the system setting, which requires the app to be allowed to change system
        // settings.
        Settings.System.putInt(getContentResolver(), "screen_off_timeout", 1000);
        currentScreenOffTimeout = 1000;
    }

    /**
     * Restores user-defined screen timeout.
     */
    void restoreScreenTimeout() {
        if (screenTimeoutAlternative) {  //restore user screen timeout only if we've change timeout
            // Restores only when the current value is the 1000 ms marker, so a timeout set by the
            // user is never overwritten.
            if (currentScreenOffTimeout == 1000) {
                Settings.System.putInt(getContentResolver(), "screen_off_timeout", userScreenOffTimeout);
                currentScreenOffTimeout = userScreenOffTimeout;
            }
        }
    }

    /**
     * Loads from preferences file user set values, and sets up some other variables.
     */
    protected void loadSettings() {
        // Uses the mode flags as they were before this call, since anyDirectionEnabled and
        // headsetMode are read further down; on first load from onCreate both are false, so
        // defaultTimeout is chosen.
        if (anyDirectionEnabled) {
            activeTimeout = anyDirectionTimeout;
        } else if (headsetMode) {
            activeTimeout = headsetTimeout;
        } else {
            activeTimeout = defaultTimeout;
        }

        // Reassigned here so the method works on its own; onCreate already set the same
        // preferences.
        settingsPrefs = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();

        showNotification = settingsPrefs.getBoolean("NOTIFICATION_CHK_BOX_SET", true);
        notificationLowPriority = settingsPrefs.getBoolean("FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", true);
        // paused must be read before showRunningNotification, which only looks at showNotification
        // and notificationLowPriority.
        paused = settingsPrefs.getBoolean("IS_PAUSED", false);
        showRunningNotification();

        turnOffIfFaceUp = settingsPrefs.getBoolean("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", true);
        turnOnByProximity = settingsPrefs.getBoolean("TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true);
        proximityAlternative = settingsPrefs.getBoolean("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true);
        screenTimeoutAlternative = settingsPrefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_SCREEN_TIMEOUT_ALTERNATIVELY", false);
        vibrationEnabled = settingsPrefs.getBoolean("FLAG_VIBRATION", false);

        // Defaults to true here; onCreate reads the same key again later with default false, and
        // that value is the one kept after onCreate.
        anyDirectionEnabled = settingsPrefs.getBoolean("ANY_DIRECTION_CHK_BOX_SET", true);
        turnOffByProximity = settingsPrefs.getBoolean("TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true);

        noLockEnabled = settingsPrefs.getBoolean("NO_LOCK_CHK_BOX_SET", false);
        restoreDirectionSettings();

        // commit writes synchronously, so the later read of IS_PAUSED returns false and paused
        // ends up false after every load.
        settingsEditor.putBoolean("IS_PAUSED", false);
        settingsEditor.commit();
        turnOnByMotion = settingsPrefs.getBoolean("TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true);
        // Stored progress defaults to 1, which gives one minute in milliseconds.
        motionTimeout = progressToMillis(settingsPrefs.getInt("TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 1));
        // Raw progress values are stored as floats without conversion.
        turnOnSensitivity = settingsPrefs.getInt("TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 25);
        keepScreenSensitivity = settingsPrefs.getInt("KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 15);
        keepScreenOnByMotion  = settingsPrefs.getBoolean("KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false);
        keepScreenBooster     = settingsPrefs.getBoolean("KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", false);

        falseTurnOnProtection = settingsPrefs.getBoolean("FALSE_TURN_ON_PROTECTION", false);
        falseTurnOnProtectionInHandAndCar = settingsPrefs.getBoolean("FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false);

        paused = settingsPrefs.getBoolean("IS_PAUSED", false);

        turnOnByProximityHeadset = settingsPrefs.getBoolean("FLAG_TURN_SCREEN_ON_BY_PROXIMITY_IN_HEADSET_MODE", true);
        turnOffByProximityHeadset = settingsPrefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_PROXIMITY_IN_HEADSET_MODE", true);
        proximityDialogShown = settingsPrefs.getBoolean("FLAG_NO_PROXIMITY_SENSOR_FOUND_DIALOG_SHOWED", false);
        // detectMotorolaModel runs after this in onCreate, so its model-based value is not
        // overwritten by the default 0.
        proximityCoveredDistance = settingsPrefs.getInt("PROXIMITY_COVERED_DISTANCE", 0);
        proximityMinimumDistance = settingsPrefs.getInt("PROXIMITY_MINIMUM_DISTANCE", 1000);

    }


    @Override
    public IBinder onBind(final Intent intent) {
        // Returns the same binder for every bind.
        return binder;
    }

    @Override
    public void onCreate() {
        // Handlers created here attach to the thread running onCreate.
        mainHandler = new Handler();
        backgroundHandler = new Handler();
        delayHandler = new Handler();

        Log.d("GravityService", "onCreate");

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Used by turnOffScreen to check that device administration was granted before calling
        // lockNow.
        adminComponent = new ComponentName(this, DeviceManagerReceiver.class);
        sdkVersion = Build.VERSION.SDK_INT;
        settingsPrefs = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();

        notificationReceiver = new NotificationActionReceiver(this);
        notificationBuilder = new Notification.Builder(this);

        final IntentFilter notificationFilters = new IntentFilter("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_PAUSE");
        notificationFilters.addAction("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_START");
        notificationFilters.addAction("com.eldeto.gravityscreenoffpro.NOTIFICATION_CANCEL");
        // Receives the pause and start broadcasts sent by both notifications and by FireReceiver.
        registerReceiver(notificationReceiver, notificationFilters);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Listening for call state here requires onDestroy to call listen again with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        alarmIntentFilter = new IntentFilter();
        // The array contains a repeated action; IntentFilter accepts it and the filter still
        // matches each action.
        for (String action : alarmActions) {
            alarmIntentFilter.addAction(action);
        }
        // The alarm receiver is registered before loadSettings, so an alarm broadcast can arrive
        // while the settings are still defaults.
        registerReceiver(extraReceiver, alarmIntentFilter);

        // Loads the user prefs
        loadSettings();

        // Try to find out, may be we running on some Motorola phone
        detectMotorolaModel();

        // sensorManager and packageManager must be set before the setup methods, which both use
        // them.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        packageManager = getPackageManager();
        setupGravitySensor();
        setupProximitySensor();

        gravityListener = new GravitySensorListener(this);

        // Needs gravityListener from the previous line; does nothing if IS_PAUSED was stored as
        // true, though loadSettings leaves it false.
        registerGravityListener();

        // Setup headset status listener
        final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);

        // Checks for wiredHeadsetOn is already on
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.d("am.isWiredHeadsetOn()", String.valueOf(audioManager.isWiredHeadsetOn()));
        wiredHeadsetOn = audioManager.isWiredHeadsetOn();

        // Headset mode starts only with a headset already plugged in, the headset option on and
        // proximity turn-off in headset mode allowed.
        if (wiredHeadsetOn && settingsPrefs.getBoolean("HEADSET_CHK_BOX_SET", false)) {
            if (turnOffByProximityHeadset) {
                headsetMode = true;
                unregisterGravityListener();
                registerProximityListener();
                activeTimeout = headsetTimeout;
            }
        }

        // This read replaces the one in loadSettings; any-direction mode then also registers the
        // proximity listener and takes precedence for activeTimeout.
        anyDirectionEnabled = settingsPrefs.getBoolean("ANY_DIRECTION_CHK_BOX_SET", false);
        if(anyDirectionEnabled) {
            this.activeTimeout = anyDirectionTimeout;
            registerProximityListener();
        }
        // Computes the thresholds and calls refreshSensors, which settles the listener set for the
        // mode chosen above.
        applyDirectionSettings();

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock is only created here, not disabled.
        keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);


        final IntentFilter noLockFilter = new IntentFilter("com.eldeto.gravityscreenoffpro.NO_LOCK_ON");
        noLockFilter.addAction("com.eldeto.gravityscreenoffpro.NO_LOCK_OFF");
        noLockReceiver = new NoLockReceiver(this);
        registerReceiver(noLockReceiver, noLockFilter);

        final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new ScreenStateReceiver(this);
        registerReceiver(screenStateReceiver, screenStateFilter);

        //Save userset timeout or set up ours value and save it for further restoration
        userScreenOffTimeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout", 15000);
        // Both values start equal, so restoreScreenTimeout has nothing to write until
        // setShortScreenTimeout changes the setting.
        currentScreenOffTimeout = userScreenOffTimeout;

        // A stored value of 1000 cannot be told apart from this service's short timeout, so it is
        // replaced with 30000 and written back.
        if (userScreenOffTimeout == 1000) {
            userScreenOffTimeout = 30000;
            Settings.System.putInt(getContentResolver(), "screen_off_timeout", userScreenOffTimeout);
            currentScreenOffTimeout = userScreenOffTimeout;
        }

    }

    @Override
    public void onDestroy() {
        Log.d("GravityService", "Gravity service onDestroy");

        unregisterGravityListener();
        unregisterProximityListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // An IllegalArgumentException from any unregisterReceiver call is caught and logged, and
        // the calls after it in this block are not made.
        try {
            unregisterReceiver(screenStateReceiver);
            unregisterReceiver(notificationReceiver);
            unregisterReceiver(noLockReceiver);
            unregisterReceiver(extraReceiver);
            unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException e) {
            System.out.println("Just caught an IllegalArgumentException..." + e.getMessage());
        }

        // Removes the foreground notification before the system timeout is put back.
        stopForeground(true);
        restoreScreenTimeout();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d("GravityService", "onStart");
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public boolean stopService(final Intent name) {
        Log.d("GravityService", "Gravity service stopService");
        return super.stopService(name);
    }
}
