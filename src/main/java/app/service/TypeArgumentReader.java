package app.service;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeArgumentReader {
    /**
     * The first type argument of a generic type, e.g. String for List<String>. The two texts name
     * the expression and the cast for the exception when there is none.
     */
    public static Type typeArgument(ParameterizedType genericType, String expression, String castMessage) {
        Type[] arguments = genericType.getActualTypeArguments();
        if (arguments == null || arguments.length == 0) {
            throw new NullPointerException(expression + ": " + castMessage);
        }
        return arguments[0];
    }
}
