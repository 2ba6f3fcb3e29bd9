package app.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.daldenia.serialsensor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Explains a sensor's values: each setItems call adds one value's labels (name, quantity, unit
 * heading, unit) as one line of the list.
 */
public class HelpDialog extends DialogFragment {
    private final List<String> items = new ArrayList<>();

    public void setItems(String[] labels) {
        items.add(TextUtils.join(" \u00b7 ", labels));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.help_dialog_title)
                .setItems(items.toArray(new String[0]), null)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
