/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.layers.strategies.interfaces;

public interface ScreenSpacePainterFactory {
    ScreenSpacePainter createScreenSpacePainter(String indicatorName, String indicatorAlias,
            ScreenSpaceCanvasFactory canvasFactory);
}
