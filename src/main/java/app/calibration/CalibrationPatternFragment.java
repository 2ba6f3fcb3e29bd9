/*
 * Lets the user pick the calibration pattern size from a spinner and reports the chosen width and
 * height as a completed calibration step. onCreateView fills the spinner from buildChoices and
 * installs a selection listener. Picking the enter-size item opens a dialog, whose values are
 * ordered and appended as a new entry. Any other pick goes to selectPattern, which parses the
 * entry text back into two floats. Programmatic selections set ignoreSelection first, so the
 * listener swallows the callback they trigger. On resume with the step already passed, the stored
 * size is looked up and selected again, and it is added as an entry if it is absent.
 */
package app.calibration;

import com.daldenia.serialsensor.R;
import app.adapter.PatternAdapter;
import app.camera2.SelectionHelper;
import events.CalibrationEvent;
import app.config.CalibrationKey;
import app.config.SensorConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class CalibrationPatternFragment extends BaseCalibrationFragment {
	private PatternAdapter adapter;
	private Spinner spinner;
	/**
	 * buildChoices overwrites both indexes, so these initial values only matter before
	 * onCreateView runs.
	 */
	private int enterSizeIndex = 1;
	private int customIndex = 1;

	private float[] customSize = new float[2];
	// set before a programmatic selection so the listener skips it
	private boolean ignoreSelection = false;

	/**
	 * Builds an entry label by putting the width in place of every "y" and the height in place of
	 * every "z" in the pattern_item string; parseSize later reads the label back by splitting on
	 * "x".
	 */
	private String formatSize(float[] wh) {
		return getResources().getString(R.string.pattern_item).replace("y",
			Float.toString(wh[0])).replace("z", Float.toString(wh[1]));
	}

	private float[] parseSize(int position) {
		float[] result = new float[2];
		// Each half keeps only digits and dots; a label that does not split into exactly two parts
		// leaves the result at {0, 0}.
		String[] parts = ((String)spinner.getAdapter().getItem(position)).split("x");
		if (parts.length == 2) {
			String w = parts[0].replaceAll("[^.0123456789]", "");
			// preset entries carry one extra leading character before the width
			if (position >= customIndex) {
				result[0] = Float.parseFloat(w);
			} else {
				result[0] = Float.parseFloat(w.substring(1));
			}
			result[1] = Float.parseFloat(parts[1].replaceAll("[^.0123456789]", ""));
		}
		return result;
	}

	/**
	 * Returns the index of the matching entry. A new nonzero size is appended first, so later
	 * calls find it rather than adding it again. A zero size keeps enterSizeIndex.
	 */
	private int getPositionFor(float[] wh) {
		// enterSizeIndex doubles as the "not found" marker, and matches are exact Float.compare
		// equality on both sides.
		int result = enterSizeIndex;
		for (int i = 0; i < adapter.getCount(); ++i) {
			float[] entrySize = parseSize(i);
			if ((Float.compare(entrySize[0], wh[0]) == 0) && Float.compare(entrySize[1], wh[1]) == 0) {
				result = i;
				break;
			}
		}
		// For example, with the four built-in entries and a stored size {6, 9} that no entry
		// matches, the label is appended at index 4 and 4 is returned.
		if ((result == enterSizeIndex) && Float.compare(wh[0], 0) != 0 &&
			Float.compare(wh[1], 0) != 0) {
			adapter.add(formatSize(wh));
			result = adapter.getCount() - 1;
		}
		return result;
	}

	/**
	 * Index 0 is the initial item and enterSizeIndex opens the size dialog. Entries from customIndex
	 * on are sizes added at runtime.
	 */
	private String[] buildChoices() {
		String[] result = new String[4];
		result[0] = getString(R.string.pattern_p_custom);
		enterSizeIndex = 1;
		result[enterSizeIndex] = getString(R.string.pattern_popular);
		result[enterSizeIndex + 1] = getString(R.string.pattern_9x6);
		result[enterSizeIndex + 2] = getString(R.string.pattern_7x6);
		// There are four built-in entries, so entries added at runtime start at index 4.
		customIndex = 4;
		return result;
	}

	private void toggleSpinner(View v) {
		// Opens the spinner's dropdown as if the spinner were tapped, so the separate
		// choose_pattern_size view acts as its trigger.
		spinner.performClick();
	}

	private void setCustomSize(AppCompatEditText widthField, AppCompatEditText heightField,
		DialogInterface dialog, int which) {
		// An empty field, or a zero size, cancels the dialog, which runs the cancel listener and
		// resets the spinner to item 0.
		if (!Objects.requireNonNull(widthField.getText()).toString().isEmpty()
			&& !Objects.requireNonNull(heightField.getText()).toString().isEmpty()) {
			// orderSize puts the smaller side first, so 9 by 6 and 6 by 9 both become the entry
			// {6, 9}.
			customSize = orderSize(readFloat(widthField),
				readFloat(heightField));
			if ((Float.compare(customSize[0], 0) != 0) && (Float.compare(customSize[1], 0) != 0)) {
				adapter.add(formatSize(customSize));
				int idx = adapter.getCount() - 1;
				// The selection below would otherwise reach the listener; the flag makes it skip
				// that callback, and selectPattern is called directly instead.
				ignoreSelection = true;
				spinner.setSelection(idx);
				selectPattern(idx);
			} else {
				dialog.cancel();
			}
		} else {
			dialog.cancel();
		}
	}

	private void onCustomDialogCancelled(Spinner sp, DialogInterface dialog) {
		// Without the flag, moving back to item 0 would reach the listener and be reported through
		// selectPattern.
		ignoreSelection = true;
		sp.setSelection(0);
	}

	private void showDialog(LayoutInflater inflater, ViewGroup container, Spinner sp) {
		View dialogCustomPattern = inflater.inflate(R.layout.layout_dialog_custom_pattern,
			container, false);
		AppCompatEditText etWidth = dialogCustomPattern.findViewById(R.id.edit_text_width);
		AppCompatEditText etHeight = dialogCustomPattern.findViewById(R.id.edit_text_height);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
			android.R.style.Theme_Material_Light_Dialog);
		builder.setMessage(getResources().getString(R.string.enter_pattern_size));
		builder.setView(dialogCustomPattern);
		builder.setPositiveButton(requireContext().getString(R.string.button_ok),
			(dialog, which) -> setCustomSize(etWidth, etHeight, dialog, which));
		builder.setOnCancelListener(dialog -> onCustomDialogCancelled(sp, dialog));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns {smaller, larger}; when both sides are equal, either branch gives the same pair.
	 */
	private float[] orderSize(float w, float h) {
		float[] result = new float[2];
		if (w < h) {
			result[0] = w;
			result[1] = h;
		} else {
			result[0] = h;
			result[1] = w;
		}
		return result;
	}

	@Override
	public void onPageStop() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_calibration_pattern,
			container, false);
		AppCompatImageView illustration = root.findViewById(R.id.everything);
		setIllustration(illustration);

		spinner = root.findViewById(R.id.patterns_spinner);
		adapter =
			new PatternAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
				new ArrayList<>(Arrays.asList(buildChoices())), 0);
		spinner.setAdapter(adapter);

		// Consumes the callback that the initial selection of item 0 can cause, so opening the
		// page does not report a pattern.
		ignoreSelection = true;
		spinner.setSelection(0);

		root.findViewById(R.id.choose_pattern_size).
			setOnClickListener(v -> CalibrationPatternFragment.this.toggleSpinner(v));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Callbacks with a null view are dropped entirely, so they neither open the dialog
				// nor clear ignoreSelection.
				if (view != null) {
					if (ignoreSelection) {
						ignoreSelection = false;
					} else if (enterSizeIndex == position) {
						CalibrationPatternFragment.this.showDialog(inflater, container, spinner);
					} else {
						selectPattern(position);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return root;
	}

	private void selectPattern(int position) {
		// Marks the step passed and hands the parsed {width, height} of the chosen entry to
		// completeStep as the pattern calibration result.
		setStepPassed(true);
		showPassedState();
		completeStep(CalibrationEvent.CalibrationType.CAMERA_CALIBRATION_PATTERN, parseSize(position));
	}

	/**
	 * Text that is no number, such as a lone decimal point, reads as 0.
	 */
	private float readFloat(EditText et) {
		try {
			return Float.parseFloat(et.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isStepPassed()) {
			showPendingState();
		} else {
			showPassedState();
			// Reads the pattern size already stored for the internal camera calibrator so the
			// spinner shows it again; getPositionFor appends it when it is not yet in the list.
			float[] sizeFound = (float[]) SelectionHelper.lookupValue(CalibrationKey.Camera_Calibrator_Internal,
				SensorConfig::getPatternSize);
			spinner.setSelection(getPositionFor(sizeFound));
		}
	}
}
