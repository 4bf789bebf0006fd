package stub.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Replacement for the file-sync data service's preview renderer: the centre square of an image,
 * scaled to size x size pixels, as PNG.
 */
final class Thumbnail {
    private Thumbnail() {
    }

    /** The preview bytes, or null when the content is not an image the JDK can read. */
    static byte[] square(byte[] image, int size) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
            if (src == null) {
                return null;
            }
            int side = Math.min(src.getWidth(), src.getHeight());
            int x = (src.getWidth() - side) / 2, y = (src.getHeight() - side) / 2;
            BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, size, size, x, y, x + side, y + side, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
