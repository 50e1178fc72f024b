// Stand-in for the Imoji SDK widget's display options.
package io.imoji.sdk.grid.components;

import io.imoji.sdk.objects.RenderingOptions;

public class WidgetDisplayOptions {

    public WidgetDisplayOptions(RenderingOptions renderingOptions) {
    }
}
