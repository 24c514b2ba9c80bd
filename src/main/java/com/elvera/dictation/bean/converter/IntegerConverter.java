/*
 * Stores a Set<Integer> property in one text column for greenDAO and reads it back. Writing puts a
 * comma after every value. Reading splits on commas and skips empty pieces, so a round trip keeps
 * the values but not any order.
 */
package com.elvera.dictation.bean.converter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.converter.PropertyConverter;

public class IntegerConverter implements PropertyConverter<Set<Integer>, String> {
    @Override
    public Set<Integer> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        } else {
            List<String> entries = Arrays.asList(databaseValue.split(","));
            Set<Integer> integerSet = new HashSet<>();
            for (String entry : entries) {
                // an empty set is stored as "", which splits into a single empty entry
                if (!entry.isEmpty()) {
                    // Integer.valueOf throws NumberFormatException on any entry that is not a bare
                    // integer. For example "3, 7" splits into "3" and " 7", and the leading space
                    // makes the second entry fail.
                    integerSet.add(Integer.valueOf(entry));
                }
            }
            return integerSet;
        }
    }

    @Override
    public String convertToDatabaseValue(Set<Integer> entityProperty) {
        if (entityProperty == null) {
            return null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer value : entityProperty) {
                // Every value, including the last, gets a trailing comma, so {3, 7} becomes "3,7,"
                // in the set's iteration order. On reading, split drops the trailing empty piece
                // and yields "3" and "7".
                stringBuilder.append(value).append(",");
            }
            return stringBuilder.toString();
        }
    }
}
