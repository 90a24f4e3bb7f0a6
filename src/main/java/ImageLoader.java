import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the images of the sprites that have no loader of their own.
 */
public final class ImageLoader {
    /**
     * Must run before any Spark is built, since its constructor takes sparkImage.
     */
    public static final void loadImages() throws IOException {
        Spark.sparkImage = Image.createImage("/Spark.png");
    }
}
