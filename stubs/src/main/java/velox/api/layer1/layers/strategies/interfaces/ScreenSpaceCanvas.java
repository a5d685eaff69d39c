/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.layers.strategies.interfaces;

import java.awt.image.BufferedImage;

/** A surface over one chart that shows the shapes added to it until they are removed. */
public interface ScreenSpaceCanvas {
    void addShape(CanvasIcon shape);

    void removeShape(CanvasIcon shape);

    void dispose();

    /** Where a coordinate's offset is counted from: the pixel origin or the data (time, price) origin. */
    enum CompositeCoordinateBase {
        PIXEL_ZERO, DATA_ZERO
    }

    class CompositeHorizontalCoordinate {
        public final CompositeCoordinateBase base;
        public final int pixelsX;
        public final long timeX;

        public CompositeHorizontalCoordinate(CompositeCoordinateBase base, int pixelsX, long timeX) {
            this.base = base;
            this.pixelsX = pixelsX;
            this.timeX = timeX;
        }

        public CompositeHorizontalCoordinate compose() {
            return this;
        }
    }

    class CompositeVerticalCoordinate {
        public final CompositeCoordinateBase base;
        public final int pixelsY;
        public final double dataY;

        public CompositeVerticalCoordinate(CompositeCoordinateBase base, int pixelsY, double dataY) {
            this.base = base;
            this.pixelsY = pixelsY;
            this.dataY = dataY;
        }
    }

    class PreparedImage {
        private final BufferedImage image;

        public PreparedImage(BufferedImage image) {
            this.image = image;
        }

        public BufferedImage getImage() {
            return image;
        }
    }

    /** An image spanning the box between (x1, y1) and (x2, y2). */
    class CanvasIcon {
        private PreparedImage image;
        private CompositeHorizontalCoordinate x1, x2;
        private CompositeVerticalCoordinate y1, y2;

        public CanvasIcon(PreparedImage image, CompositeHorizontalCoordinate x1, CompositeVerticalCoordinate y1,
                CompositeHorizontalCoordinate x2, CompositeVerticalCoordinate y2) {
            this.image = image;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public PreparedImage getImage() { return image; }
        public void setImage(PreparedImage image) { this.image = image; }

        public CompositeHorizontalCoordinate getX1() { return x1; }
        public void setX1(CompositeHorizontalCoordinate x1) { this.x1 = x1; }

        public CompositeHorizontalCoordinate getX2() { return x2; }
        public void setX2(CompositeHorizontalCoordinate x2) { this.x2 = x2; }

        public CompositeVerticalCoordinate getY1() { return y1; }
        public void setY1(CompositeVerticalCoordinate y1) { this.y1 = y1; }

        public CompositeVerticalCoordinate getY2() { return y2; }
        public void setY2(CompositeVerticalCoordinate y2) { this.y2 = y2; }
    }
}
