/*
 * Paints a solid band of the given colour across the full width of the top of its bounds and
 * leaves the rest undrawn. Alpha and colour filters are accepted but ignored, so the colour passed
 * to the constructor is always used as is.
 */
package install;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class TopBarDrawable extends Drawable {
   public final int barHeight;
   public final Paint paint;

   public TopBarDrawable(int color, int barHeight) {
      this.barHeight = barHeight;
      Paint barPaint = new Paint();
      barPaint.setColor(color);
      this.paint = barPaint;
   }

   public void draw(Canvas c) {
      Intrinsics.checkNotNullParameter(c, "c");
      // The band runs from bounds.top down to bounds.top + barHeight, for example from 10 to 14
      // when barHeight is 4, and it is not clipped to bounds.bottom.
      c.drawRect((float)this.getBounds().left, (float)this.getBounds().top, (float)this.getBounds().right, (float)this.getBounds().top + (float)this.barHeight, this.paint);
   }

   public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   public void setAlpha(int alpha) {
   }

   public void setColorFilter(ColorFilter colorFilter) {
   }
}
