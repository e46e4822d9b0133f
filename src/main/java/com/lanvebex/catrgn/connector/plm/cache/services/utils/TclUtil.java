/*
 * Reads the values of a named group from a parsed TclArray, taking either the first or the last
 * group with that name. Each lookup gives an Optional, or the group's first value, or an empty
 * string when the group is missing or has no values.
 */
package com.lanvebex.catrgn.connector.plm.cache.services.utils;

import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class TclUtil {

    public static Optional<TclArray> searchFirstGroup(
        final TclArray array,
        final String groupName) {
        return Optional.ofNullable(array.searchGroupNamed(groupName));
    }

    public static String searchFirstGroupValue(
        final TclArray array,
        final String groupName) {
        final Optional<TclArray> op = searchFirstGroup(array, groupName);
        // A missing group and a group with no values both give an empty list, so the caller gets
        // "".
        final List<String> list = op.isPresent() ? op.get().collectGroupValues() : Collections.emptyList();
        return list.isEmpty() ? "" : list.get(0);
    }

    public static Optional<TclArray> searchLastGroup(
        final TclArray array,
        final String groupName) {
        return Optional.ofNullable(array.searchLastGroupNamed(groupName));
    }

    public static String searchLastGroupValue(
        final TclArray array,
        final String groupName) {
        final Optional<TclArray> op = searchLastGroup(array, groupName);
        final List<String> list = op.isPresent() ? op.get().collectGroupValues() : Collections.emptyList();
        // Even for the last group, only its first value is returned.
        return list.isEmpty() ? "" : list.get(0);
    }

}
