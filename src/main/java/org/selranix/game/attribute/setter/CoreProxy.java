package org.selranix.game.attribute.setter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Makes a setter interface for an object whose type has no public setters: on the proxy, setX(v)
 * sets the target's field x, which may be declared in any of its classes.
 */
public class CoreProxy<T> {

    private final T target;

    public CoreProxy(T target) {
        this.target = target;
    }

    public <S> S create(Class<S> setterType) {
        Object proxy = Proxy.newProxyInstance(setterType.getClassLoader(), new Class<?>[] { setterType },
                (self, method, args) -> {
                    String name = method.getName();
                    if (!name.startsWith("set") || args == null || args.length != 1) {
                        throw new UnsupportedOperationException(setterType.getSimpleName() + "." + name);
                    }
                    Field field = findField(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                    field.setAccessible(true);
                    field.set(target, args[0]);
                    return null;
                });
        return setterType.cast(proxy);
    }

    private Field findField(String fieldName) {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(target.getClass().getName() + " has no field " + fieldName);
    }
}
