package help;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The theme's list divider between rows, indented by inset pixels from the start.
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context, int orientation, int inset) {
        super(context, orientation);
        Drawable divider = getDrawable();
        if (divider != null) {
            setDrawable(new InsetDrawable(divider, inset, 0, 0, 0));
        }
    }
}
