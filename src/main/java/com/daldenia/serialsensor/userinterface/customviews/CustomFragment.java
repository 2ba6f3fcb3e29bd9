package com.daldenia.serialsensor.userinterface.customviews;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A page of the calibration wizard. A pending page holds the wizard's pager on itself; once its
 * step has passed, the user may swipe on.
 */
public abstract class CustomFragment extends Fragment {

    /**
     * The activity that shows the wizard.
     */
    public interface CalibrationHost {
        void onCalibrationLoaded();

        void onDialogClosed();
    }

    /**
     * The page's link to its host.
     */
    public static class Controller {
        private CalibrationHost host;

        Controller(CalibrationHost host) {
            this.host = host;
        }

        /**
         * Closes the wizard.
         */
        public void cancel() {
            if (host != null) {
                host.onDialogClosed();
            }
        }

        /**
         * Drops the host, so a page that is gone closes nothing.
         */
        public void release() {
            host = null;
        }
    }

    private Controller controller;

    /**
     * Stops whatever the page runs; called when the wizard closes and when the page is destroyed.
     */
    public abstract void onPageStop();

    public Controller getController() {
        if (controller == null) {
            controller = new Controller((CalibrationHost) getActivity());
        }
        return controller;
    }

    protected void showPendingState() {
        setSwipeEnabled(false);
    }

    protected void showPassedState() {
        setSwipeEnabled(true);
    }

    private void setSwipeEnabled(boolean enabled) {
        View view = getView();
        if (view != null && view.getParent() instanceof FixedViewPager) {
            ((FixedViewPager) view.getParent()).setSwipeEnabled(enabled);
        }
    }
}
