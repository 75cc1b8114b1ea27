// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks, an AAR): the failure of a task whose result was asked for.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
