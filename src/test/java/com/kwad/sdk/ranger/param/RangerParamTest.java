/*
 * Tests how RangerParam builds values. A ParamItem parses valueText into the type named by
 * valueType, into a list when listType is set, or into an instance of className with its
 * sub-params set as fields. A ParamGroup gathers its items' values into an array, and the
 * emptiness checks look through the group and the child. Bad input gives null rather than an
 * exception.
 */
package com.kwad.sdk.ranger.param;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kwad.sdk.ranger.param.RangerParam.ParamGroup;
import com.kwad.sdk.ranger.param.RangerParam.ParamItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RangerParamTest {

    /**
     * Public class with public fields, so ParamItem can create it by class name and set its fields
     * by name.
     */
    public static class Target {
        public int count;
        public String name;
    }

    private static ParamItem value(String type, String text) {
        ParamItem item = new ParamItem();
        item.valueType = type;
        item.valueText = text;
        return item;
    }

    private static ParamItem field(String fieldName, String type, String text) {
        ParamItem item = value(type, text);
        item.fieldName = fieldName;
        return item;
    }

    @Test
    public void valuesParseByTheirTypeOrGiveNull() {
        assertEquals(42, value("java.lang.Integer", "42").getValue());
        assertEquals(5L, value("java.lang.Long", "5").getValue());
        assertEquals("s", value("java.lang.String", "s").getValue());
        assertEquals(1.5f, value("java.lang.Float", "1.5").getValue());
        assertEquals(true, value("java.lang.Boolean", "TRUE").getValue());
        // Only "true", in any letter case, gives true; other text such as "yes" gives false.
        assertEquals(false, value("java.lang.Boolean", "yes").getValue());
        assertEquals(2.5, value("java.lang.Double", "2.5").getValue());
        // Text that does not parse and types outside the supported set, such as Short or an
        // unknown class, all give null.
        assertNull(value("java.lang.Integer", "x").getValue());
        assertNull(value("java.lang.Short", "1").getValue());
        assertNull(value("no.such.Type", "1").getValue());

        // listType takes over from valueType: each list value parses as Integer and the unparsable
        // "x" is dropped, so "1", "x", "3" gives [1, 3].
        ParamItem list = value("java.lang.String", "ignored");
        list.listType = "java.lang.Integer";
        list.listValues = Arrays.asList("1", "x", "3");
        assertEquals(Arrays.asList(1, 3), list.getValue());
    }

    @Test
    public void objectIsBuiltFromClassNameAndSubParams() {
        ParamItem item = new ParamItem();
        item.className = Target.class.getName();
        item.subParams.add(field("count", "java.lang.Integer", "7"));
        // A sub-param naming a field that Target lacks is skipped, and the remaining fields are
        // still set.
        item.subParams.add(field("missing", "java.lang.Integer", "1"));
        item.subParams.add(field("name", "java.lang.String", "n"));
        Target target = (Target) item.getValue();
        assertEquals(7, target.count);
        assertEquals("n", target.name);
        // An item with neither a type nor a class gives null.
        assertNull(new ParamItem().getValue());

        ParamGroup group = new ParamGroup();
        // A group with no items gives null rather than an empty array; once it has items, a bad
        // value keeps its slot as null, so the Long "2" and the Integer "x" give [2L, null].
        assertNull(group.getValues());
        group.items = Arrays.asList(value("java.lang.Long", "2"), value("java.lang.Integer", "x"));
        assertArrayEquals(new Object[] {2L, null}, group.getValues());
    }

    @Test
    public void emptinessLooksThroughGroupAndChildButNotFlags() {
        // The optional and required flags do not count: a group with an empty item list and a
        // child with nothing set still leave the param empty.
        RangerParam param = new RangerParam();
        param.optional = true;
        param.group = new ParamGroup();
        param.group.required = true;
        param.group.items = Collections.emptyList();
        param.child = new RangerParam();
        assertTrue(param.isEmptyParam());
        assertTrue(param.group.isEmptyGroup());

        param.child.fieldName = "f";
        assertFalse(param.isEmptyParam());
        param.child.fieldName = null;
        // An empty values array is not null, so the group, and with it the param, is no longer
        // empty.
        param.group.values = new Object[0];
        assertFalse(param.group.isEmptyGroup());
        assertFalse(param.isEmptyParam());
        param.group.values = null;
        // A name alone makes the group non-empty.
        param.group.name = "g";
        assertFalse(param.group.isEmptyGroup());
        param.group.name = null;
        param.targetObject = new Object();
        assertFalse(param.isEmptyParam());
    }
}
