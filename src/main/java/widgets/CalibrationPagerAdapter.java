/*
 * Feeds a ViewPager from two lists kept in step, one of fragments and one of titles. Tabs come in
 * through addTab and wizard steps through addPage, and their order of adding is the order of
 * pages. Lookups go through getItem, which returns the fragment the fragment manager holds for a
 * position when there is one, so refresh and outside callers reach the page actually on screen
 * after a re-creation.
 */
package widgets;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.calibration.AccelerometerCalibrationFragment;
import app.calibration.CalibrationInfoFragment;
import app.calibration.CalibrationPatternFragment;
import app.calibration.CameraCalibrationFragment;
import app.calibration.GyroscopeCalibrationFragment;
import app.calibration.MountingHeightFragment;
import app.calibration.OnboardingFragment;
import app.calibration.TutorialFragment;
import steps.CalibrationStep;
import tabs.SensorTab;
import tabs.TabFragment;

/**
 * Pages of a pager: the main screen's tabs, or the steps of the calibration wizard.
 */
public class CalibrationPagerAdapter extends FragmentPagerAdapter {
    private final ViewPager viewPager;
    private final FragmentManager fragmentManager;
    /**
     * Parallel to titles: index i of both lists describes page i, so every add must append to
     * both.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public CalibrationPagerAdapter(ViewPager viewPager, FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
        this.viewPager = viewPager;
        this.fragmentManager = fragmentManager;
    }

    /**
     * The tab's title comes from its string resource, read through the pager's context.
     */
    public void addTab(SensorTab tab) {
        pages.add(TabFragment.newInstance(tab));
        titles.add(viewPager.getContext().getString(tab.getTitleResId()));
    }

    /**
     * Adds the page of a wizard step; the page added last is marked as the last one.
     */
    public void addPage(String stepKey, boolean passed) {
        Fragment page;
        // CalibrationStep.valueOf throws IllegalArgumentException for a key that names no step, so
        // the key must match a constant's name exactly.
        switch (CalibrationStep.valueOf(stepKey)) {
            case Prerequisite:
                page = new TutorialFragment();
                break;
            case Gyroscope:
                page = new GyroscopeCalibrationFragment();
                break;
            case Acceleration:
                page = new AccelerometerCalibrationFragment();
                break;
            case CameraHowTo:
                page = new OnboardingFragment();
                break;
            case CameraPattern:
                page = new CalibrationPatternFragment();
                break;
            case Camera:
                page = new CameraCalibrationFragment();
                break;
            case MountingHeight:
                page = new MountingHeightFragment();
                break;
            default:
                // CameraPatternOptions and CameraHeight only tell what to do.
                page = new CalibrationInfoFragment();
                break;
        }
        // Only the newest page keeps isLastFragment true: adding steps A, B and C in turn leaves A
        // and B with false and C with true. This relies on the previous page holding an arguments
        // bundle, which addPage gives every page it adds.
        if (!pages.isEmpty()) {
            pages.get(pages.size() - 1).requireArguments().putBoolean("isLastFragment", false);
        }
        // Each step page gets a fresh bundle with its passed state and the last-page flag.
        Bundle args = new Bundle();
        args.putBoolean("persistentVariableIsStepPassed", passed);
        args.putBoolean("isLastFragment", true);
        page.setArguments(args);
        pages.add(page);
        titles.add(stepKey);
    }

    /**
     * Lets the tab pages show the stored choices again.
     */
    public void refresh() {
        // Goes through getItem rather than the list, so the fragments that are shown, restored
        // ones included, are refreshed.
        for (int i = 0; i < getCount(); i++) {
            Fragment page = getItem(i);
            if (page instanceof TabFragment) {
                ((TabFragment) page).refresh();
            }
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * The page the pager shows at this position: after a re-creation, the one the fragment
     * manager restored.
     */
    @Override
    public Fragment getItem(int position) {
        // This tag has the form FragmentPagerAdapter gives its fragments when the item id is the
        // position, which holds here because getItemId is not overridden; a fragment restored
        // under it takes precedence over the new instance in pages.
        Fragment restored = fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        return restored != null ? restored : pages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
