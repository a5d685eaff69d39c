/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.layers.strategies.interfaces;

/** Told by the platform of the heatmap size and moves; disposed when its indicator is removed. */
public interface ScreenSpacePainter {
    void onHeatmapPixelsHeight(int pixelsHeight);

    void onHeatmapFullPixelsWidth(int heatmapFullPixelsWidth);

    void onRightOfTimelineWidth(int rightOfTimelineWidth);

    void onMoveEnd();

    void dispose();
}
