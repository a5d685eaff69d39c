/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.layers.strategies.interfaces;

public interface ScreenSpacePainterAdapter extends ScreenSpacePainter {
    @Override
    default void onHeatmapPixelsHeight(int pixelsHeight) {
    }

    @Override
    default void onHeatmapFullPixelsWidth(int heatmapFullPixelsWidth) {
    }

    @Override
    default void onRightOfTimelineWidth(int rightOfTimelineWidth) {
    }

    @Override
    default void onMoveEnd() {
    }

    @Override
    default void dispose() {
    }
}
