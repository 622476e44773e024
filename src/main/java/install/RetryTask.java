/*
 * Serves as a PushDialog callback whose kind picks the behavior: kinds 0 and 1 both run
 * MainActivity.registerDevice on the dialog's activity, and any other kind performs one
 * countdown step. Every branch returns Unit.INSTANCE.
 */
package install;

import app.mirolin.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** PushDialog 的回调；默认分支为倒计时，归零时以 later 回应。 */
public final class RetryTask implements Function0 {
  public final int kind;
  public final PushDialog pushDialog;

  public RetryTask(PushDialog pushDialog, int kind) {
    this.kind = kind;
    this.pushDialog = pushDialog;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        MainActivity.registerDevice(this.pushDialog.activity, null, 3);
        return Unit.INSTANCE;
      case 1:
        MainActivity.registerDevice(this.pushDialog.activity, null, 3);
        return Unit.INSTANCE;
      default:
        PushDialog pushDialog = this.pushDialog;
        // secondsLeft drops by one; at zero or below the dialog answers "later", otherwise tick
        // runs, so a value of 1 responds at once.
        int remaining = pushDialog.secondsLeft - 1;
        pushDialog.secondsLeft = remaining;
        if (remaining <= 0) {
          pushDialog.respond("later");
        } else {
          pushDialog.tick();
        }
        return Unit.INSTANCE;
    }
  }
}
