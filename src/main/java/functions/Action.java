/*
 * A task with no argument that returns a value (or Unit). Every "run this later" object in the app
 * implements it: worker tasks, main-thread actions, installer listeners and tile providers.
 */
package functions;

public interface Action {
    Object call();
}
