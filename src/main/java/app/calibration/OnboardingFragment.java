/*
 * Shows an onboarding pager that flips between two images on its own, and uses it to obtain the
 * camera permission that passes this step. onResume posts AutoScrollTask on a main-thread handler.
 * The task switches pages every few seconds and asks for the permission on its second run. A
 * horizontal swipe on the pager also asks for the permission and stops the auto-scrolling. A
 * granted permission, whether already held or returned to the launcher callback, marks the step
 * passed, and onPause removes pending runs of the task.
 */
package app.calibration;

import com.daldenia.serialsensor.R;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class OnboardingFragment extends BaseCalibrationFragment {
	private ActivityResultLauncher<String> requestPermissionLauncher;
	private ViewPager pager;
	/**
	 * Holds the page the next auto-scroll moves to; run alternates it between 1 and 0, so the
	 * first run shows the second image.
	 */
	private int currentPage = 1;
	/**
	 * Holds the X position of the last ACTION_DOWN, the baseline for detecting a swipe.
	 */
	private float startScroll = 0;
	private Handler handler;
	private AutoScrollTask scrollTask;

	private void onPermissionResult(Boolean result) {
		if (Boolean.TRUE.equals(result)) {
			if (!isStepPassed()) {
				setStepPassed(true);
				showPassedState();
			}
		}
	}

	private boolean onPagerTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			startScroll = e.getX();
		}
		// A move more than 50 px from the touch-down point counts as a swipe; for example, down at
		// 300 and a move to 240 gives 60.
		if (e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(startScroll - e.getX()) > 50) {
			if (!isStepPassed()) {
				if (ContextCompat.checkSelfPermission(requireContext(),
					Manifest.permission.CAMERA) !=
					PackageManager.PERMISSION_GRANTED) {
					requestPermissionLauncher.
						launch(Manifest.permission.CAMERA);
				} else {
					setStepPassed(true);
					showPassedState();
				}
			}
			// Stops auto-scrolling once the user swipes; the next onResume starts it again.
			scrollTask.cancel();
		}
		// Returning false leaves the event to the ViewPager, so the swipe still turns the page.
		return false;
	}

	@Override
	public void onPageStop() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_calibration_onboarding,
			container, false);
		AppCompatImageView illustration = root.findViewById(R.id.everything);
		setIllustration(illustration);

		requestPermissionLauncher =
			registerForActivityResult(new RequestPermission(), isGranted -> {
				onPermissionResult(isGranted);
			});

		pager = root.findViewById(R.id.viewPager1);
		pager.setOnTouchListener((v, e) -> onPagerTouch(v, e));
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		pager.setAdapter(adapter);
		// Bound to the main looper, so the task's page changes and permission requests run on the
		// UI thread, the same thread as the touch listener.
		handler = new Handler(Looper.getMainLooper());
		scrollTask = new AutoScrollTask();
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		scrollTask.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isStepPassed()) {
			showPendingState();
		} else {
			showPassedState();
		}
		// The first auto-scroll comes 6 s after resume; run then reposts itself every 4 s.
		handler.postDelayed(scrollTask, 6000);
	}

	class AutoScrollTask implements Runnable {
		int tick = 0;

		/**
		 * Removes any pending posts of this task, which ends the self-reposting chain until
		 * onResume posts it again.
		 */
		synchronized void cancel() {
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			// tick is never reset, so only the second run asks for the permission (or passes the
			// step when it is granted); a swipe asks again.
			tick++;
			if (tick == 2) {
				if (ContextCompat.checkSelfPermission(requireContext(),
					Manifest.permission.CAMERA) !=
					PackageManager.PERMISSION_GRANTED) {
					requestPermissionLauncher.
						launch(Manifest.permission.CAMERA);
				} else {
					setStepPassed(true);
					showPassedState();
				}
			}
			// Animates to currentPage and then flips it, so successive runs show pages 1, 0, 1 and
			// so on.
			pager.setCurrentItem(currentPage, true);
			if (currentPage == 1) {
				currentPage = 0;
			} else {
				currentPage = 1;
			}
			handler.postDelayed(this, 4000);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private final int[] images = {
			R.drawable.onboarding02,
			R.drawable.onboarding03
		};

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView)object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getContext());
			int padding = requireContext().getResources().getDimensionPixelSize(R.dimen.xsmall_padding);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageResource(images[position]);
			// The page view itself is returned as the page key, which isViewFromObject matches by
			// identity and destroyItem removes.
			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
