package com.solnezo.easyview.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * reads the rule-stream layout of an event class from its annotations, superclasses included
 */
public class EventFieldBeanUtil {
    private final String keyByFieldName;
    private final String[] fieldNameArray;

    public EventFieldBeanUtil(Class<?> eventClass) {
        // superclasses first: fields of equal fieldIndex keep this order, inherited ones before the subclass's own
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> type = eventClass; type != null; type = type.getSuperclass()) {
            classes.add(0, type);
        }
        List<Field> indexedFields = new ArrayList<>();
        String keyBy = null;
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(EventFieldIndex.class)) {
                    indexedFields.add(field);
                }
                if (keyBy == null && field.isAnnotationPresent(EventKeyByField.class)) {
                    keyBy = field.getName();
                }
            }
        }
        indexedFields.sort(Comparator.comparingInt(field -> field.getAnnotation(EventFieldIndex.class).fieldIndex()));
        this.keyByFieldName = keyBy;
        this.fieldNameArray = indexedFields.stream().map(Field::getName).toArray(String[]::new);
    }

    /**
     * @return name of the field marked {@link EventKeyByField}, or null when none is
     */
    public String getKeyByFieldName() {
        return keyByFieldName;
    }

    /**
     * @return names of the fields marked {@link EventFieldIndex}, by ascending fieldIndex
     */
    public String[] getFieldNameArray() {
        return fieldNameArray;
    }
}
