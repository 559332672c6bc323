/*
 * Describes a parameter as a target object, class and field names, an optional child and an
 * optional ParamGroup, and builds values from text descriptions. ParamGroup.getValues turns its
 * ParamItems into values in list order. ParamItem.getValue either builds an object from className
 * and writes each sub-item's value into a field of it, or parses text into a boxed scalar or a
 * list of them. Sub-items go back through getValue, so nested objects are built depth-first.
 * Failures are caught and give null values rather than exceptions.
 */
package com.kwad.sdk.ranger.param;

import android.text.TextUtils;
import android.util.Log;

import com.kwad.sdk.core.e.c;
import com.kwad.sdk.core.response.a.a;
import com.kwad.sdk.utils.s;

import java.util.ArrayList;
import java.util.List;

public class RangerParam extends a {

    public static final String TAG = "Ranger_a";
    public Object targetObject;
    public String className;
    public String fieldName;
    public RangerParam child;
    public String paramName;
    public boolean optional;
    public ParamGroup group;
    /**
     * True only when every own field is blank and the group and child are each absent or empty
     * themselves; the check recurses down the child chain, while optional is not consulted.
     */
    public final boolean isEmptyParam() {
        return targetObject == null
                && TextUtils.isEmpty(className)
                && TextUtils.isEmpty(fieldName)
                && TextUtils.isEmpty(paramName)
                && (group == null || group.isEmptyGroup())
                && (child == null || child.isEmptyParam());
    }

    public static class ParamGroup extends a {
        public String name;
        public List<ParamItem> items;
        public Object[] values;
        public boolean required;

        /**
         * Gives null, not an empty array, when there are no items; otherwise one slot per item in
         * item order, with a null slot for an item that failed to parse. The values field is
         * neither read nor written here.
         */
        public final Object[] getValues() {
            if (items == null || items.isEmpty()) {
                return null;
            }
            Object[] res = new Object[items.size()];
            for (int i = 0; i < items.size(); i++) {
                res[i] = items.get(i).getValue();
            }
            return res;
        }

        /**
         * values counts as empty only when null, and required plays no part.
         */
        public final boolean isEmptyGroup() {
            return TextUtils.isEmpty(name) && (items == null || items.isEmpty()) && values == null;
        }
    }

    public static class ParamItem extends a {
        public String className;
        public String fieldName;
        public Object target;
        public String valueType;
        public String valueText;
        public String listType;
        public List<Object> listResult;
        public List<String> listValues;
        /**
         * Starts as an empty list, so an item with no sub-items makes buildSpecialObject skip its
         * loop.
         */
        public List<ParamItem> subParams = new ArrayList<>();

        /**
         * Both valueType and listType blank selects object building; otherwise the text path, e.g.
         * valueType "java.lang.Integer" with valueText "5" gives 5.
         */
        public final Object getValue() {
            if (TextUtils.isEmpty(valueType) && TextUtils.isEmpty(listType)) {
                return buildSpecialObject();
            }
            return buildListValue();
        }

        // Resolves className and assigns each sub-parameter's value to its field on the result
        private Object buildSpecialObject() {
            Object obj = null;
            try {
                if (TextUtils.isEmpty(className)) {
                    c.w(TAG, "SpecialParam className is null");
                    return null;
                }
                obj = s.fE(className);
                c.d(TAG, "Class.forName(className):" + className + " value:" + obj);
                // Each sub-item gets obj as its target before its own getValue runs; an exception
                // from one sub-item is caught inside the loop, so later sub-items are still
                // assigned.
                if (subParams != null && !subParams.isEmpty()) {
                    for (ParamItem param : subParams) {
                        param.target = obj;
                        c.d(TAG, "param.ob:" + param.target);
                        try {
                            Object value = param.getValue();
                            s.a(param.target, param.fieldName, value);
                        } catch (Exception e) {
                            c.d(TAG, Log.getStackTraceString(e));
                        }
                    }

                }
            } catch (Exception e) {
                c.d(TAG, Log.getStackTraceString(e));
            }
            // obj is still returned when some sub-item assignments failed; it stays null when
            // className is blank or the call that sets it throws.
            c.d(TAG, "return value in special:" + obj);
            return obj;
        }

        /**
         * With listType blank one value is parsed from valueType and valueText; otherwise each
         * entry is parsed with listType and nulls dropped, e.g. listType "java.lang.Long" with
         * ["1","x","3"] gives [1, 3]. listResult is replaced on each call.
         */
        private Object buildListValue() {
            if (TextUtils.isEmpty(listType)) {
                return parseValue(valueType, valueText);
            }
            listResult = new ArrayList<>();
            for (String listValue : listValues) {
                Object parseValue = parseValue(listType, listValue);
                if (parseValue != null) {
                    listResult.add(parseValue);
                }
            }
            return listResult;
        }

        /**
         * type must be a fully qualified boxed name (java.lang.Integer, Long, String, Float,
         * Boolean or Double), matched by class identity. A primitive name such as "int", any other
         * class, a null type or unparsable text gives null; e.g. Integer with "abc" throws
         * NumberFormatException, which is caught. Boolean never fails: anything but "true",
         * ignoring case, gives false.
         */
        private static Object parseValue(String type, String text) {
            try {
                Class<?> clz = Class.forName(type);
                if (clz == Integer.class) {
                    return Integer.parseInt(text);
                }

                if (clz == Long.class) {
                    return Long.parseLong(text);
                }

                if (clz == String.class) {
                    return text;
                }

                if (clz == Float.class) {
                    return Float.parseFloat(text);
                }

                if (clz == Boolean.class) {
                    return Boolean.parseBoolean(text);
                }

                if (clz == Double.class) {
                    return Double.parseDouble(text);
                }
            } catch (Exception e) {
                c.w(TAG, Log.getStackTraceString(e));
            }
            return null;
        }
    }
}
