/*
 * Runs the main screen: a pager of sensor tabs, a setup button that opens a loading dialog once
 * its checks pass, and a bound ComponentService that does the calibrating and sensor work. Taps on
 * the setup button check the notification permission, the sensor selection and the connection,
 * then either open the loading dialog or report why not. EventBus events drive most later changes:
 * Bluetooth popups, permission requests, camera preview frames and numeric system codes that show
 * snackbars, dismiss dialogs or refresh tabs. loadingDialog, componentService, previewPending and
 * previewTexture are shared by the click path, the dialog listener and the event handlers. onStart
 * binds the service and registers for events, onResume binds again only when not bound, and onStop
 * undoes both.
 */
package com.daldenia.serialsensor;

import base.BaseActivity;

import widgets.CalibrationPagerAdapter;
import widgets.LoadingDialog;
import widgets.RetryDialog;

import tabs.SensorTab;

import app.config.CalibrationKey;
import app.config.SensorConfig;

import app.calibration.CalibrationDialogFragment;
import app.camera2.ActivityPrefs;
import app.camera2.CalibrationStore;
import app.camera2.SelectionHelper;
import app.ui.ContentAnalytics;
import app.ui.DebouncedClickListener;
import app.ui.DialogConfig;
import app.ui.DialogUtils;
import app.ui.PreviewHolder;
import app.ui.ViewRotationUtils;

import versioncheck.VersionDialogs;

import events.BluetoothEvent;
import events.PermissionRequestEvent;
import events.PreviewEvent;
import events.SystemEvent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.daldenia.serialsensor.framework.ComponentService;
import com.daldenia.serialsensor.framework.ServiceBinder;
import com.daldenia.serialsensor.userinterface.activities.HelpActivity;
import com.daldenia.serialsensor.userinterface.activities.SensorCalibrationActivity;
import com.daldenia.serialsensor.userinterface.customviews.ConnectionStatus;
import com.daldenia.serialsensor.userinterface.customviews.CustomFragment;
import com.daldenia.serialsensor.userinterface.customviews.FixedViewPager;
import com.daldenia.serialsensor.userinterface.intro.Intro;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MainActivity creates sensor setup dialog
 */
public class MainActivity extends BaseActivity implements CustomFragment.CalibrationHost {
    /**
     * Registered in onCreate and launched by system code 8; its result goes to
     * onActivityResultReceived, which ignores it.
     */
    private ActivityResultLauncher<Intent> enableBluetoothLauncher;
    private ActivityResultLauncher<String> permissionLauncher;
    /**
     * Callback from the latest PermissionRequestEvent; it runs once, when the permission is
     * granted, and is then cleared. A denial leaves it stored until the next request replaces it.
     */
    private PermissionRequestEvent.Callback pendingPermissionGrant;

    /**
     * Holds only the popup opened for a "connectDevice" Bluetooth event; the feedback popup in
     * onOptionsItemSelected is a local variable and is never stored here.
     */
    private PopupWindow popupWindow = null;
    private ImageView actionButton;
    /**
     * Non-null while the setup dialog is open; updateStatus and promptReview do nothing while it
     * is set. It is cleared on cancel, in onStop and on system codes 4, 5, 11 and 13.
     */
    private LoadingDialog loadingDialog = null;
    private CalibrationPagerAdapter pagerAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The binder handed over must be a ServiceBinder, since it is cast to one to reach the
     * service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            serviceBound = true;
            componentService = ((ServiceBinder) service).getService();
            // Status is refreshed as soon as the service arrives, because binding finishes
            // asynchronously after onStart or onResume.
            updateStatus();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            serviceBound = false;
            componentService = null;
            // Posts code 0, the same code the setup dialog posts when it is cancelled.
            EventBus.getDefault().post(new SystemEvent(0));
        }
    };
    private ComponentService componentService = null;
    private Dialog alertDialog = null;
    /**
     * Set by showSensorSetup when a sensor item is enabled and cleared by a camera PreviewEvent.
     * While it is true the dialog's onStart does not start the service, so the start waits for
     * onPreviewEvent.
     */
    private boolean previewPending = false;
    /**
     * Texture captured from the camera preview and handed to the service on system code 2; dropped
     * in onStop and on code 11.
     */
    private SurfaceTexture previewTexture = null;
    /**
     * Alternates between 0 and 1 on failed setup taps: the first failure shows a snackbar and sets
     * it to 1, the second shows the RetryDialog and sets it back to 0.
     */
    private int errorCount = 0;
    private boolean serviceBound = false;

    /**
     * Updates the connection status and reopens the setup while the service is calibrating
     */
    private void updateStatus() {
        // The service is null until the connection callback has run.
        if (componentService != null) {
            ConnectionStatus.setStatus(this, getResources().getString(R.string.status_connecting), false);
            final boolean isLinked = componentService.isLinked();
            ConnectionStatus.setConnected(this, isLinked);

            // Reopens the setup by clicking the button only when no loading dialog exists, the
            // service is calibrating and no alert is showing. The click runs through the same
            // checks as a tap by the user.
            if (loadingDialog == null && componentService.isCalibrating() && (alertDialog == null || !alertDialog.isShowing())) {
                actionButton.performClick();
            }
        }
    }

    private static void onActivityResultReceived(final ActivityResult result) {
        // The result is not needed
    }

    private void onPermissionGranted(final Boolean granted) {
        // Boolean.TRUE.equals treats a null result the same as a denial.
        if (Boolean.TRUE.equals(granted) && pendingPermissionGrant != null) {
            pendingPermissionGrant.run();
            pendingPermissionGrant = null;
        }
    }

    private void promptReview(final Activity activity, final int appCount) {
        // Runs two seconds after onCreate, and is skipped while the setup dialog is open so the
        // prompt never covers it.
        if (loadingDialog == null) {
            ActivityPrefs.promptReviewIfEligible(activity, appCount);
        }
    }

    private static void dismissPopup(final PopupWindow popup, final View view) {
        popup.dismiss();
    }

    private void sendFeedbackEmail(final View view) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO finds the e-mail apps through the mailto: scheme.
        intent.setData(Uri.parse("mailto:"));
        final String to = getResources().getString(R.string.eMailAddr);
        // EXTRA_EMAIL expects a String array, so the single recipient is wrapped in one.
        final String[] email = {to};
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        final String title = getResources().getString(R.string.actionEmail);
        final Intent chooser = Intent.createChooser(intent, title);
        startActivity(chooser);
    }

    private static void onCalibrationDialogCancelled(final DialogInterface dialogInterface, final int i) {
    }

    private void onCalibrateClicked(final DialogInterface dialogInterface, final int i) {
        showDiagnosticsDialog();
    }

    private void onPermissionDialogConfirmed(final PermissionRequestEvent permissionRequestEvent, final DialogInterface dialogInterface, final int i) {
        // After the rationale is confirmed, the system request is launched for the permission the
        // event named.
        permissionLauncher.launch(permissionRequestEvent.getPermission());
    }

    private static void onBluetoothWarningDismissed(final DialogInterface dialogInterface, final int i) {
    }

    private void onCalibrateRetry(final DialogInterface dialogInterface, final int i) {
        showDiagnosticsDialog();
    }

    /**
     * Method dismisses the bluetooth popup
     */
    private void dismissBluetoothPopup() {
        // The field is nulled after dismissal, so a second call does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Method sets up floating action button
     */
    private void setupActionButton() {
        actionButton = findViewById(R.id.setup);
        actionButton.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.selector_fab_selector));
        // Every check lives in onDebouncedClick; the listener is built with 1000L.
        actionButton.setOnClickListener(new DebouncedClickListener(1000L) {
            // Clicks the button again so that, once the permission is granted, the whole check
            // runs from the start.
            private void clickActionButton() {
                actionButton.performClick();
            }

            private void requestNotificationPermission(final DialogInterface dialogInterface, final int i) {
                // The lambda becomes pendingPermissionGrant in onPermissionRequest and runs only
                // after the grant.
                EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.POST_NOTIFICATIONS, () -> clickActionButton()));
            }

            private static void ignore(final DialogInterface dialogInterface, final int i) {
            }

            @Override
            protected void onDebouncedClick(final View view) {
                // Notification permission is a runtime grant only from API 33 (TIRAMISU); on older
                // versions this branch is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.showAlert(
                            MainActivity.this,
                            getResources().getString(R.string.permissionNotificationsTitle),
                            getResources().getString(R.string.dialogDismiss),
                            (dialogInterface, i) -> requestNotificationPermission(dialogInterface, i),
                            null,
                            null
                    );
                    ContentAnalytics.logSelectContent(getApplicationContext(), "NotificationPermissionNeeded", getResources().getString(R.string.contentAnalytics));
                } else {
                    final List<CalibrationKey> enabledItems = SelectionHelper.getItemsWithEnabledChildren();
                    final boolean hasSelected = SelectionHelper.hasSelectedChild();
                    // Items have enabled children but nothing is selected: an alert is shown and
                    // setup stops here.
                    if (!enabledItems.isEmpty() && !hasSelected) {
                        DialogUtils.showAlert(
                                MainActivity.this,
                                getResources().getString(R.string.dialogSensorSettingsTitle),
                                getResources().getString(R.string.dialogDismiss),
                                (dialogInterface, i) -> ignore(dialogInterface, i),
                                null,
                                null
                        );
                        ContentAnalytics.logSelectContent(getApplicationContext(), "CalibrationNeeded", getResources().getString(R.string.contentAnalytics));
                        return;
                    }
                    final boolean hasUsableItem = SelectionHelper.hasUsableItems();
                    // && binds tighter than ||, so this is true when CSV and Network are both
                    // enabled with exactly 2 active items, or when either one is enabled with
                    // exactly 1 active item. Example: only CSV active gives count 1, which is
                    // true; CSV, Network and one more active gives count 3, which is false. When
                    // it is true, setup may go on without a connection.
                    final boolean singleEnabledNetwork = (SelectionHelper.isItemEnabled(CalibrationKey.CSV) && SelectionHelper.isItemEnabled(CalibrationKey.Network))
                            && SelectionHelper.countActiveItems() == 2 || (SelectionHelper.isItemEnabled(CalibrationKey.CSV) || SelectionHelper.isItemEnabled(CalibrationKey.Network))
                            && SelectionHelper.countActiveItems() == 1;
                    // Setup needs a usable item and either a live connection or the network-only
                    // case above.
                    if (hasUsableItem && (ConnectionStatus.isConnected() || singleEnabledNetwork)) {
                        ContentAnalytics.logSelectContent(getApplicationContext(), "Successful", getResources().getString(R.string.contentAnalytics));
                        showSensorSetup(enabledItems);
                        return;
                    }
                    ContentAnalytics.logSelectContent(getApplicationContext(), "NoSensorOrConnection", getResources().getString(R.string.contentAnalytics));
                    if (errorCount > 0) {
                        errorCount = 0;
                        // If building or showing the RetryDialog throws, the same snackbar is
                        // shown in its place.
                        try {
                            final RetryDialog dialog = new RetryDialog(MainActivity.this);
                            dialog.show();
                        } catch (final Exception ignored) {
                            Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.snackNoConnection), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        errorCount = errorCount + 1;
                        Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.snackNoConnection), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private CalibrationPagerAdapter setupPager(final ViewPager viewPager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment reaches the
        // resumed state.
        final CalibrationPagerAdapter adapter = new CalibrationPagerAdapter(viewPager, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // One tab is added for each SensorTab constant, in enum order.
        for (final SensorTab tab : SensorTab.values()) {
            adapter.addTab(tab);
        }
        viewPager.setAdapter(adapter);
        return adapter;
    }

    /**
     * Method that creates CalibrationDialogFragment
     */
    private void showDiagnosticsDialog() {
        final ArrayList<String> suffixList = SelectionHelper.getFilteredNames();
        // With an empty name list the no-argument factory is used instead of passing an empty
        // list.
        final CalibrationDialogFragment dialog = suffixList.isEmpty()
                ? CalibrationDialogFragment.newInstance()
                : CalibrationDialogFragment.newInstance(suffixList);
        // onDialogClosed finds this fragment by the "diagFragTag" tag and dismisses it, and it
        // also releases the busy state set on the next line.
        dialog.show(getSupportFragmentManager(), "diagFragTag");
        setBusy(true);
    }

    /**
     * Method shows the sensor setup dialog
     *
     * @param enabledItems selected sensor keys
     */
    private void showSensorSetup(final List<CalibrationKey> enabledItems) {
        // Busy stays set until the dialog is cancelled or system code 11 arrives.
        setBusy(true);
        int cameraOrientation = 0;
        if (!enabledItems.isEmpty()) {
            previewPending = true;
            // The first enabled item's SensorConfig value is read as the camera id, so that value
            // must be an Integer. With an empty list the orientation stays 0 and previewPending
            // keeps its old value.
            final int cameraId = (Integer) SelectionHelper.lookupValue(enabledItems.get(0), key -> ((SensorConfig) key).getValue());
            cameraOrientation = ViewRotationUtils.getCameraOrientation(this, cameraId);
        }

        // Kept so the anonymous listener can build the service Intent against this activity.
        final MainActivity activity = this;
        final LoadingDialog.Listener listener = new LoadingDialog.Listener() {
            @Override
            public void onStart() {
                // A service not bound yet is not calibrating for this screen: it is started.
                if ((componentService == null || !componentService.isCalibrating()) && !previewPending) {
                    ContextCompat.startForegroundService(
                            getApplicationContext(),
                            new Intent(activity, ComponentService.class)
                    );
                }
            }

            @Override
            public void onCancel() {
                // Other subscribers learn that the setup was cancelled, and the busy state set in
                // showSensorSetup is released. The cancelled dialog is dropped, so updateStatus can
                // reopen the setup and the review prompt can show.
                EventBus.getDefault().post(new SystemEvent(0));
                setBusy(false);
                loadingDialog = null;
            }
        };
        // The dialog is laid out for the camera orientation found above, which is 0 when no item
        // was enabled.
        loadingDialog = DialogUtils.showCustomDialog(activity, R.layout.fragment_progress_dialog, listener, cameraOrientation);
        // A service that is already calibrating starts the dialog at once instead of waiting for
        // system code 10.
        if (componentService != null && componentService.isCalibrating()) {
            loadingDialog.start();
        }
    }

    @Override
    public void onCalibrationLoaded() {
    }

    @Override
    public void onDialogClosed() {
        // The diagnostics fragment is looked up by the tag used in showDiagnosticsDialog and may
        // already be gone.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("diagFragTag");
        if (fragment != null) {
            ((DialogFragment) fragment).dismiss();
        }
        setBusy(false);
        // Clearing the alert lets updateStatus reopen the setup again.
        alertDialog = null;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBluetoothEvent(final BluetoothEvent bluetoothEvent) {
        // Only the "connectDevice" action is handled; the popup is stored so that system codes 3
        // to 6 and 13 can dismiss it.
        if (bluetoothEvent.getAction().equals("connectDevice")) {
            popupWindow = DialogUtils.showPopupWindow(getLayoutInflater(), R.layout.bluetooth_popup, coordinatorLayout);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both launchers are registered in onCreate, because the Activity Result API requires
        // registration before the activity is started.
        enableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), MainActivity::onActivityResultReceived);
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionGranted);

        setContentView(R.layout.activity_main);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        VersionDialogs.showOutdatedDialog(this, coordinatorLayout);

        final FixedViewPager viewPager = findViewById(R.id.pager);
        // Swiping is turned off, so tabs change only through the TabLayout.
        viewPager.disableSwipe();
        pagerAdapter = setupPager(viewPager);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupActionButton();

        final int appCount = ActivityPrefs.incrementLaunchCount(this);
        // The intro screen opens only when the returned launch count is 0.
        if (appCount == 0) {
            final Intent intent = new Intent(getApplicationContext(), Intro.class);
            startActivity(intent);
        }

        final Activity activity = this;
        // Posted on the layout with a 2000 ms delay, which gives the intro or the setup dialog
        // time to appear before promptReview checks loadingDialog.
        coordinatorLayout.postDelayed(() -> promptReview(activity, appCount), 2000L);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The diagnostics entry is hidden unless at least one active item is marked.
        final boolean hasActiveItem = SelectionHelper.containsMarked(SelectionHelper.getActiveItems());
        if (!hasActiveItem) {
            menu.findItem(R.id.action_diag).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (R.id.action_send_feedback == menuItem.getItemId()) {
            final View customView = getLayoutInflater().inflate(R.layout.custom_popup_window, coordinatorLayout, false);
            // This local popup is separate from the Bluetooth popup field; only its own exit
            // button closes it.
            final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            customView.setElevation(5.0f);

            ImageView buttonPopup = customView.findViewById(R.id.exit_popup_btn);
            buttonPopup.setClickable(true);
            buttonPopup.setOnClickListener(v -> dismissPopup(popupWindow, v));

            AppCompatTextView buttonSendFeedback = customView.findViewById(R.id.send_feedback_text);
            buttonSendFeedback.setOnClickListener(view -> sendFeedbackEmail(view));

            popupWindow.showAtLocation(coordinatorLayout, Gravity.CENTER, 0, 0);
            // The background is dimmed after the popup is shown.
            DialogUtils.dimBackground(popupWindow);
        } else if (R.id.action_diag == menuItem.getItemId()) {
            // When already calibrated, an alert asks for confirmation and its second button opens
            // the diagnostics dialog; otherwise the calibration screen opens.
            if (CalibrationStore.isCalibrated()) {
                DialogUtils.showAlert(
                        this,
                        getResources().getString(R.string.dialogCalibrationTitle),
                        getResources().getString(R.string.dialogCancel),
                        (dialogInterface, i) -> onCalibrationDialogCancelled(dialogInterface, i),
                        getResources().getString(R.string.action_calibrate),
                        (dialogInterface, i) -> onCalibrateClicked(dialogInterface, i)
                );
            } else {
                final Intent intent = new Intent(getApplicationContext(), SensorCalibrationActivity.class);
                startActivity(intent);
            }
        } else if (R.id.menu_action_help == menuItem.getItemId()) {
            final Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
            startActivity(intent);
        } else if (R.id.menu_action_github == menuItem.getItemId()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_github_url)));
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.menu_action_view_with)));
        }
        // Returns true for every item, the unknown ones included.
        return true;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPermissionRequest(final PermissionRequestEvent permissionRequestEvent) {
        // A rationale alert comes first only for the camera permission when a callback is
        // attached; any other request is launched at once.
        final boolean shouldShowRationale = permissionRequestEvent.getPermission().equals(Manifest.permission.CAMERA)
                && permissionRequestEvent.getCallback() != null;

        if (shouldShowRationale) {
            DialogUtils.showAlertWithResource(
                    MainActivity.this,
                    getResources().getString(R.string.permissionCameraTitle),
                    getResources().getString(R.string.dialogDismiss),
                    (dialogInterface, i) -> onPermissionDialogConfirmed(permissionRequestEvent, dialogInterface, i),
                    null,
                    null
            );
        } else {
            permissionLauncher.launch(permissionRequestEvent.getPermission());
        }
        // The callback is stored on both paths, and also when it is null, which drops any earlier
        // pending callback. The grant arrives asynchronously, so storing it after the launch still
        // comes before onPermissionGranted.
        pendingPermissionGrant = permissionRequestEvent.getCallback();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPreviewEvent(final PreviewEvent previewEvent) {
        // Only camera previews count: they end the wait set by showSensorSetup and start the
        // service that the dialog's onStart held back.
        if (previewEvent.getSource().equals(PreviewEvent.Source.Camera)) {
            previewPending = false;
            if (previewEvent.getPayload() != null) {
                // A non-null payload must be a PreviewHolder; its texture is kept for system code
                // 2.
                final PreviewHolder previewHolder = (PreviewHolder) previewEvent.getPayload();
                previewTexture = previewHolder.getTextureView().getSurfaceTexture();
            }
            ContextCompat.startForegroundService(getApplicationContext(), new Intent(this, ComponentService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding again is skipped once connected; the status is refreshed instead.
        if (!serviceBound) {
            final Intent bindIntent = new Intent(this, ComponentService.class);
            bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            updateStatus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Intent bindIntent = new Intent(this, ComponentService.class);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        // Events reach this activity only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering first keeps events from arriving during the teardown below.
        EventBus.getDefault().unregister(this);
        previewTexture = null;
        ConnectionStatus.reset();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // A setup dialog still open at stop is dismissed, and code 0 is posted only when items
        // with enabled children exist.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            if (SelectionHelper.hasItemsWithEnabledChildren()) {
                EventBus.getDefault().post(new SystemEvent(0));
            }
        }
        ConnectionStatus.reset();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSystemEvent(final SystemEvent systemEvent) {
        // Reacts to the numeric system event codes
        switch (systemEvent.getType()) {
            case 2:
                // Passes the texture from the last camera PreviewEvent, or null after onStop or
                // code 11, to the service.
                componentService.setPreviewTexture(previewTexture);
                break;
            case 3:
                // The snackbar and status change happen only on a change from disconnected, so a
                // repeated code 3 stays quiet.
                if (!ConnectionStatus.isConnected()) {
                    Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.snackBluetoothConnected), Snackbar.LENGTH_LONG).show();
                    ConnectionStatus.setConnected(this, true);
                }
                dismissBluetoothPopup();
                break;
            // Codes 4 and 5 do the same work, except that 4 also refreshes the tabs.
            case 4:
                ConnectionStatus.setConnected(this, false);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.snackBluetoothDisconnected), Snackbar.LENGTH_LONG).show();
                dismissBluetoothPopup();
                pagerAdapter.refresh();
                break;
            case 5:
                ConnectionStatus.setConnected(this, false);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.snackBluetoothDisconnected), Snackbar.LENGTH_LONG).show();
                dismissBluetoothPopup();
                break;
            case 6:
                Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.snackBluetoothNoDevice), Snackbar.LENGTH_LONG).show();
                dismissBluetoothPopup();
                break;
            case 7: {
                // Its second button reopens the diagnostics dialog through onCalibrateRetry.
                DialogUtils.showAlert(
                        this,
                        getResources().getString(R.string.dialogBluetoothTitle),
                        getResources().getString(R.string.dialogCancel),
                        (dialogInterface, i) -> onBluetoothWarningDismissed(dialogInterface, i),
                        getResources().getString(R.string.action_calibrate),
                        (dialogInterface, i) -> onCalibrateRetry(dialogInterface, i)
                );
                break;
            }
            case 8:
                // The result comes back to onActivityResultReceived, which ignores it.
                enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                break;
            case 9:
                pagerAdapter.refresh();
                break;
            case 10:
                // Starts the setup dialog that showSensorSetup opened without starting it.
                if (loadingDialog != null) {
                    loadingDialog.start();
                }
                break;
            case 11:
                // Ends a setup: drops the texture, releases the busy state and closes the dialog.
                previewTexture = null;
                setBusy(false);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                break;
            case 12:
            case 14:
                // The payload of codes 12 and 14 must be a DialogConfig.
                DialogUtils.showAlertFromResources(this, (DialogConfig) systemEvent.getPayload());
                break;
            case 13:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.snackBluetoothRegistrationDialog), Snackbar.LENGTH_LONG).show();
                dismissBluetoothPopup();
                pagerAdapter.refresh();
                break;
            // Code 0 and any other code are ignored here.
            default:
                break;
        }
    }
}
