package testsupport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners that record what the app tells them: each answers the named methods as given, records
 * every call, runs the interface's default methods, and answers everything else with the type's
 * default (null, false, 0).
 */
public final class Fakes {

    /** The calls a fake received, as "name" entries in order. */
    public static final class Calls {
        public final List<String> names = Collections.synchronizedList(new ArrayList<>());

        public int count(String name) {
            int n = 0;
            synchronized (names) {
                for (String each : names) {
                    if (each.equals(name)) {
                        n++;
                    }
                }
            }
            return n;
        }
    }

    private Fakes() {
    }

    public static <T> T of(Class<T> type, Calls calls, Map<String, Object> answers) {
        Map<String, Object> given = answers == null ? new HashMap<>() : answers;
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            String name = method.getName();
            if (name.equals("equals") && args != null && args.length == 1) {
                return self == args[0];
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(self);
            }
            if (name.equals("toString")) {
                return "fake " + type.getSimpleName();
            }
            if (calls != null) {
                calls.names.add(name);
            }
            if (given.containsKey(name)) {
                return given.get(name);
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(self, method, args);
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) {
                return false;
            }
            if (r == int.class || r == short.class || r == byte.class) {
                return 0;
            }
            if (r == long.class) {
                return 0L;
            }
            if (r == double.class) {
                return 0.0;
            }
            if (r == float.class) {
                return 0f;
            }
            if (r == char.class) {
                return '\0';
            }
            return null;
        });
        return type.cast(proxy);
    }
}
