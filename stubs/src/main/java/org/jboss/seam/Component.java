// JBoss Seam 2 stand-in: injection, which fills a bean's @In fields by field name.
package org.jboss.seam;

import java.lang.reflect.Field;
import java.util.Map;

import org.jboss.seam.annotations.In;

public final class Component {

    private Component() {
    }

    /**
     * Sets each @In field of the bean, its superclasses' included, to the component of that name.
     */
    public static void inject(Object bean, Map<String, ?> components) throws IllegalAccessException {
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                In in = field.getAnnotation(In.class);
                if (in == null) {
                    continue;
                }
                Object value = components.get(field.getName());
                if (value == null && in.required()) {
                    throw new IllegalStateException("@In attribute requires non-null value: " + field.getName());
                }
                field.setAccessible(true);
                field.set(bean, value);
            }
        }
    }
}
