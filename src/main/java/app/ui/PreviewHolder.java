package app.ui;

import android.view.TextureView;

/**
 * The view that shows the camera preview, handed to the subscribers of a PreviewEvent.
 */
public class PreviewHolder {
    private final TextureView textureView;

    public PreviewHolder(TextureView textureView) {
        this.textureView = textureView;
    }

    public TextureView getTextureView() {
        return textureView;
    }
}
