/*
 * Function0 that returns a rounded drawable whose fill is picked by variant. The stored radiusDp
 * goes into the second argument of createRoundedDrawable, its corner radius.
 */
package ui;

import kotlin.jvm.functions.Function0;

import static ui.Theme.colorAccent;
import static ui.Theme.colorWarning;
import static ui.Theme.createRoundedDrawable;

public final class ColorSupplier implements Function0 {
    public final int variant;

    public final Integer radiusDp;

    public ColorSupplier(Integer radiusDp,int variant) {
        this.variant = variant;
        this.radiusDp = radiusDp;
    }

    @Override
    public Object invoke() {
        Integer radiusDp = this.radiusDp;
        switch (variant) {
            case 0:
                return createRoundedDrawable(-675285, radiusDp, 0);
            case 1:
                return createRoundedDrawable(colorAccent, radiusDp, 0);
            case 2:
                return createRoundedDrawable(colorAccent, radiusDp, 0);
            // Variants 1, 2 and 3 give the same drawable; 4 and any other value fall to
            // colorWarning.
            case 3:
                return Theme.createRoundedDrawable(colorAccent, radiusDp, 0);
            default:
                return Theme.createRoundedDrawable(colorWarning, radiusDp, 0);
        }
    }
}
