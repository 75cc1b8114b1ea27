// Stand-in for the RenlaRix ad SDK (not served): what to do with a caught exception.
package com.renlarix.sdk.exception;

public enum ExceptionHandlingStrategy { LogAndIgnore, Ignore }
