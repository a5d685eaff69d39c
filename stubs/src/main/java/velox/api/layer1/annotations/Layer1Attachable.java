/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Layer1Attachable {
}
