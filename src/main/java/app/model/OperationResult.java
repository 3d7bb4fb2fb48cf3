/*
 * Reply to a watch-list update through ReportSource.request, reduced to a success flag.
 */
package app.model;

public interface OperationResult {
    boolean isSuccess();
}
