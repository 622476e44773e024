/*
 * Acts as a Function1 that puts a delivered Drawable into one ImageView.
 */
package install;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class ImageSetter implements Function1 {
    public final int mode;
    public final ImageView imageView;

    public ImageSetter(ImageView imageView, int mode) {
        this.mode = mode;
        this.imageView = imageView;
    }

    @Override
    public final Object invoke(Object obj) {
        Drawable drawable = (Drawable) obj;
        // Every mode, 0 to 7 and any other value, does the same thing, so the mode number changes
        // no behaviour here. The argument is cast to Drawable before the switch, so a non-Drawable
        // result throws ClassCastException, while null passes the cast and clears the image.
        switch (this.mode) {
            case 0:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            case 1:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            case 2:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            case 3:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            case 4:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            case 5:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            case 6:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            case 7:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            default:
                this.imageView.setImageDrawable(drawable);
                return Unit.INSTANCE;
        }
    }
}
