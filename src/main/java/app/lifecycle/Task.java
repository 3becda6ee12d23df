/*
 * A unit of work run with no arguments and no result.
 */
package app.lifecycle;

public interface Task {


    void execute();
}
