/*
 * Hosts the calibration wizard as a non-cancelable dialog. It builds a pager of step pages chosen
 * by a mode number in its arguments, ties a tab bar to that pager, and resizes itself to 90% of
 * the usable window each time it resumes. Taps on tabs are swallowed so they cannot switch pages,
 * and closing is reported to the host through CalibrationHost.onDialogClosed when the cancel icon
 * is tapped. When the view is destroyed or the fragment detaches, each page gets onPageStop.
 */
package app.calibration;

import widgets.CalibrationPagerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.userinterface.customviews.CustomFragment;
import com.daldenia.serialsensor.userinterface.customviews.FixedViewPager;

import java.util.ArrayList;
import java.util.Objects;

import app.config.CalibrationKey;
import steps.CalibrationStep;

/**
 * Main calibration dialog contains the title of the dialog and the tabs.
 */
public class CalibrationDialogFragment extends DialogFragment {

    /**
     * A reference to the host activity, notified when the dialog is closed.
     */
    private CustomFragment.CalibrationHost hostListener;
    /**
     * The adapter for calibration pages.
     */
    private CalibrationPagerAdapter pagerAdapter;

    /**
     * Casts each adapter item to CustomFragment. The null check turns a second call after the
     * adapter is cleared into a no-op, which matters because both onDestroyView and onDetach call
     * this method.
     */
    private void stopAllPages() {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                CustomFragment frag = (CustomFragment) pagerAdapter.getItem(i);
                frag.onPageStop();
            }
        }
    }

    /**
     * Uses mode 129 with an empty list. The switch in onCreateView gives this mode the full
     * sequence from Prerequisite to MountingHeight, with no page marked passed.
     */
    public static CalibrationDialogFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("calibMode", 129);
        args.putStringArrayList("notCalibItems", new ArrayList<String>());
        CalibrationDialogFragment fragment = new CalibrationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any mode that the switch in onCreateView does not handle leaves the pager with no pages.
     */
    public static CalibrationDialogFragment newInstance(int calibMode) {
        Bundle args = new Bundle();
        args.putInt("calibMode", calibMode);
        args.putStringArrayList("notCalibItems", new ArrayList<String>());
        CalibrationDialogFragment fragment = new CalibrationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses mode 133, where a key found in the list marks the matching sensor page as passed. The
     * entries are read back as strings in onCreateView.
     */
    public static CalibrationDialogFragment newInstance(ArrayList notCalibItem) {
        Bundle args = new Bundle();
        args.putInt("calibMode", 133);
        args.putStringArrayList("notCalibItems", notCalibItem);
        CalibrationDialogFragment fragment = new CalibrationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When a tab is touched the touch event is consumed so that the user cannot change the page by tapping the tab bar.
     *
     * @param view The view that received the touch event.
     * @param event The motion event.
     *
     * @return true always to consume the touch event.
     */
    private static boolean consumeTouch(final View view, final MotionEvent event) {
        return true;
    }

    /**
     * If the user clicks the cancel icon, we cancel the wizard.
     *
     * @param view Not needed.
     */
    private void onCloseClick(final View view) {
        // notify host that user cancelled calibration
        hostListener.onDialogClosed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity must implement CalibrationHost, or attaching throws ClassCastException.
        hostListener = (CustomFragment.CalibrationHost)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);
        // Back presses and outside taps do not close the wizard, so the cancel icon is the only
        // exit handled here.
        setCancelable(false);

        View rootView = inflater.inflate(R.layout.fragment_calibration_dialog, container, false);

        ConstraintLayout topBar = rootView.findViewById(R.id.top_bar);
        topBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.mainColor));

        // Get a reference to the view pager in the layout
        FixedViewPager pager = rootView.findViewById(R.id.calibration_pager);

        // create a pager adapter using the view pager
        pagerAdapter = new CalibrationPagerAdapter(pager, getChildFragmentManager(), 1);

        // Both arguments come from one of the newInstance factories, and requireArguments throws
        // if the fragment was created without arguments.
        int calibMode = requireArguments().getInt("calibMode");
        // Only mode 133 reads this list.
        ArrayList<String> notCalibList = requireArguments().getStringArrayList("notCalibItems");
        switch (calibMode) {
            // The order of the addPage calls is the page order: prerequisite, the two sensor
            // steps, the five camera steps, then mounting height, each added with false.
            case 129:
                // Add pages to the pager adapter
                pagerAdapter.addPage(CalibrationStep.Prerequisite.getKey(),false);

                pagerAdapter.addPage(CalibrationStep.Gyroscope.getKey(), false);
                pagerAdapter.addPage(CalibrationStep.Acceleration.getKey(), false);

                pagerAdapter.addPage(CalibrationStep.CameraHowTo.getKey(), false);
                pagerAdapter.addPage(CalibrationStep.CameraPatternOptions.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.CameraPattern.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.CameraHeight.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.Camera.getKey(), false);

                pagerAdapter.addPage(CalibrationStep.MountingHeight.getKey(), false);

                break;

            // Modes 130 and 131 each hold a single sensor page, and mode 132 holds only the five
            // camera pages.
            case 130:
                pagerAdapter.addPage(CalibrationStep.Acceleration.getKey(), false);
                break;

            case 131:
                pagerAdapter.addPage(CalibrationStep.Gyroscope.getKey(), false);
                break;

            case 132 :
                pagerAdapter.addPage(CalibrationStep.CameraHowTo.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.CameraPatternOptions.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.CameraPattern.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.CameraHeight.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.Camera.getKey(), false);
                break;

            // Here Prerequisite and MountingHeight are added with true, and the two sensor pages
            // depend on the list.
            case 133 :
                pagerAdapter.addPage(CalibrationStep.Prerequisite.getKey(), true);
                boolean gyroscopePassed = false;
                boolean accelerometerPassed = false;

                // The presence of a key is what marks a page. For example, a list holding only the
                // gyroscope key gives Gyroscope true and Acceleration false. Duplicates change
                // nothing, and an empty list leaves both false.
                for (String s : notCalibList) {
                    if (s.equals(CalibrationKey.GyroscopeCalibrated_Internal.getKey())) {
                        gyroscopePassed = true;
                    }
                    if (s.equals(CalibrationKey.AccelerometerCalibrated_Internal.getKey())) {
                        accelerometerPassed = true;
                    }
                }
                pagerAdapter.addPage(CalibrationStep.Gyroscope.getKey(), gyroscopePassed);
                pagerAdapter.addPage(CalibrationStep.Acceleration.getKey(), accelerometerPassed);

                pagerAdapter.addPage(CalibrationStep.CameraHowTo.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.CameraPatternOptions.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.CameraPattern.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.CameraHeight.getKey(),false);
                pagerAdapter.addPage(CalibrationStep.Camera.getKey(), false);
                pagerAdapter.addPage(CalibrationStep.MountingHeight.getKey(), true);
                break;

            // Unknown modes add no pages, so the tab bar below gets no tabs.
            default:
                break;

        }

        // set the pager adapter
        pager.setAdapter(pagerAdapter);

        // Get a reference to the tab layout and add a view pager to it.
        TabLayout tabBar = rootView.findViewById(R.id.calibration_tab_layout);
        // Tabs are built from the adapter's pages in this call, so the pages must be added before
        // it and the touch loop must run after it.
        tabBar.setupWithViewPager(pager);
        tabBar.setTabRippleColorResource(android.R.color.transparent);

        // The tab bar should be swipeable but not reactive to touch, so an ontouch listener is added on each of its elements.
        LinearLayout bar = (LinearLayout) tabBar.getChildAt(0);
        // Child 0 of the TabLayout holds one view per tab. Each tab gets the consuming listener,
        // so a tap never selects a tab, while the tab selection still follows the pager.
        for (int index = 0; index < bar.getChildCount(); index++) {
            bar.getChildAt(index).setOnTouchListener(CalibrationDialogFragment::consumeTouch);
        }

        // transparent dialog background without a title bar.
        Dialog dialog = getDialog();
        Objects.requireNonNull(dialog).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

        AppCompatImageView cancelIcon = rootView.findViewById(R.id.cancel_icon);
        cancelIcon.setOnClickListener(this::onCloseClick);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pages are stopped before the adapter is dropped. onDetach repeats this, finds null and
        // skips it.
        stopAllPages();
        pagerAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopAllPages();
        pagerAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        int appW = 0;
        int appH = 0;

        // On API 30 and later, the size is the window bounds minus the system-bar insets, whether
        // or not the bars are visible. Older versions use the display metrics from the dialog
        // window's manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = requireActivity().getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().
                    getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            appW = windowMetrics.getBounds().width() -insets.left-insets.right;
            appH = windowMetrics.getBounds().height() - insets.top - insets.bottom;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            Objects.requireNonNull(this.getDialog()).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            appW = metrics.widthPixels;
            appH = metrics.heightPixels;
        }

        // For example, bounds of 1080x2400 with a top inset of 80 and a bottom inset of 120 give
        // 1080x2200, so the dialog becomes 972x1980. The int cast truncates any fraction.
        Objects.requireNonNull(this.getDialog()).getWindow().setLayout((int)(appW * 0.9), (int) (appH*0.9));
    }
}
