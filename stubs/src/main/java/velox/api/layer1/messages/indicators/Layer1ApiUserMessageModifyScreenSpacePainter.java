/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.messages.indicators;

import velox.api.layer1.layers.strategies.interfaces.ScreenSpacePainterFactory;

/** Asks the platform to add a screen-space painter, made by the factory, or to remove it. */
public class Layer1ApiUserMessageModifyScreenSpacePainter {
    public final String fullName;
    public final String userName;
    public final boolean isAdd;
    public final ScreenSpacePainterFactory screenSpacePainterFactory;

    private Layer1ApiUserMessageModifyScreenSpacePainter(Builder builder) {
        this.fullName = builder.source.getName() + "/" + builder.userName;
        this.userName = builder.userName;
        this.isAdd = builder.isAdd;
        this.screenSpacePainterFactory = builder.screenSpacePainterFactory;
    }

    public static Builder builder(Class<?> source, String userName) {
        return new Builder(source, userName);
    }

    public static class Builder {
        private final Class<?> source;
        private final String userName;
        private boolean isAdd;
        private ScreenSpacePainterFactory screenSpacePainterFactory;

        private Builder(Class<?> source, String userName) {
            this.source = source;
            this.userName = userName;
        }

        public Builder setIsAdd(boolean isAdd) {
            this.isAdd = isAdd;
            return this;
        }

        public Builder setScreenSpacePainterFactory(ScreenSpacePainterFactory screenSpacePainterFactory) {
            this.screenSpacePainterFactory = screenSpacePainterFactory;
            return this;
        }

        public Layer1ApiUserMessageModifyScreenSpacePainter build() {
            return new Layer1ApiUserMessageModifyScreenSpacePainter(this);
        }
    }
}
