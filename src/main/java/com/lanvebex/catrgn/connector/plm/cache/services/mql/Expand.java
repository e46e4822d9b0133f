/*
 * Builds and runs an MQL expansion from one business object, with setters that record options on
 * the instance and return it for chaining. exec turns those options into ExpandParams through
 * getCommand and runs them. When a compiled configuration was given, exec first starts a
 * transaction and creates a named filter through the ConfigFilterFactory program. Closing the
 * returned ExpandResult releases that filter and commits the transaction. collect runs the
 * expansion, copies every row into a list and closes everything in one call.
 */
package com.lanvebex.catrgn.connector.plm.cache.services.mql;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.ExpandParams;
import matrix.db.ExpansionIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Helper class to handle the expand command. <br> Construction is enabled by a builder like implementation.
 *
 */
public class Expand {

    public enum Direction {
        BOTH, FROM, TO
    }

    private final String busId;

    /**
     * Stays ALL unless from() or to() is called; nothing in the shown setters switches it back to
     * ALL.
     */
    ExpandParams.ExpandDirection direction = ExpandParams.ExpandDirection.ALL;
    private String relationshipPattern = null;
    private String typePattern = null;
    private short recursion = 1;
    /**
     * Insertion-ordered sets, so selects keep the order they were added in and duplicates are
     * dropped.
     */
    private final Collection<String> selectBO = new LinkedHashSet<>();
    private final Collection<String> selectRel = new LinkedHashSet<>();
    /**
     * Set by exec only when compiledForm is non-null. It is shared with getCommand, which adds it
     * as a filter, and with ExpandResult, which releases it.
     */
    private String filterName = null;
    private String compiledForm = null;

    public record ExpandResult(
        Context context,
        String filterName,
        ExpansionIterator iterator) implements AutoCloseable {

        /**
         * Does not close the iterator; collect closes it as its own resource. MatrixException is
         * wrapped in IOException because close may only throw IOException here.
         */
        @Override
        public void close() throws IOException {
            try {
                Expand.releaseFilter(this.context, this.filterName);
            } catch (final MatrixException e) {
                throw new IOException(e);
            }
        }
    }

    public Expand(
        final String busId) {
        this.busId = busId;
    }

    public Expand rel(
        final Iterable<String> relationships) {
        // For example rel("A", "B") gives "A,B". An empty input gives "", which getCommand treats
        // as no pattern.
        this.relationshipPattern = String.join(",", relationships);
        return this;
    }

    public Expand rel(
        final String ... relationships) {
        return rel(Arrays.asList(relationships));
    }

    @Deprecated
    public Expand setTypes(
        final String ... types) {
        this.typePattern = String.join(",", types);
        return this;
    }

    public Expand from() {
        this.direction = ExpandParams.ExpandDirection.FROM;
        return this;
    }

    public Expand to() {
        this.direction = ExpandParams.ExpandDirection.TO;
        return this;
    }

    public Expand recurse(
        final int recursion) {
        // The narrowing cast wraps values above 32767, for example 40000 becomes -25536.
        return recurse((short) recursion);
    }

    public Expand recurse(
        final short recursion) {
        this.recursion = recursion;
        return this;
    }

    public Expand setConfiguration(
        final String compiledForm) {
        // A null or empty form is ignored, so an earlier non-empty form is kept and the filter
        // stays enabled.
        if (!StringUtil.nullOrEmpty(compiledForm)) {
            this.compiledForm = compiledForm;
        }
        return this;
    }

    public Expand selectBus(
        final Collection<String> selects) {
        this.selectBO.addAll(selects);
        return this;
    }

    public Expand selectBus(
        final String ... selects) {
        return selectBus(Arrays.asList(selects));
    }

    public Expand selectRel(
        final Collection<String> selects) {
        this.selectRel.addAll(selects);
        return this;
    }

    public Expand selectRel(
        final String ... selects) {
        return selectRel(Arrays.asList(selects));
    }

    public ExpandResult exec(
        final Context context) throws MatrixException {
        if (this.compiledForm != null) {
            // The name combines the current millis with this instance's hash, for example 1000 and
            // 42 give "RgnFilter-100042".
            this.filterName = "RgnFilter-" + System.currentTimeMillis() + hashCode();
            Logger.trace("Start transaction and init filter {}", this.filterName);
            // The transaction opened here stays open after exec returns and is committed only by
            // releaseFilter.
            context.start(true);
            try {
                MqlUtil.mqlCommand(
                    context,
                    "execute program $1 $2 $3 $4 $5",
                    new String[] { "ConfigFilterFactory", "init", this.filterName, "binary", this.compiledForm });
            } catch (final MatrixException | RuntimeException e) {
                // If filter creation fails, the transaction is aborted before the error is
                // rethrown.
                context.abort();
                throw e;
            }
        }
        ExpansionIterator iterator = null;
        try {
            iterator = getCommand().exec(context);
            return new ExpandResult(context, this.filterName, iterator);
        } finally {
            // If building or running the expansion threw, no result exists for the caller to
            // close, so the filter is released and committed here.
            if (iterator == null) {
                releaseFilter(context, this.filterName);
            }
        }
    }

    private static void releaseFilter(
        final Context context,
        final String filter) throws MatrixException {
        // A null name means no filter was created, so nothing is released and nothing is
        // committed.
        if (filter != null) {
            Logger.trace("Release filter and commit transaction {}", filter);
            MqlUtil.mqlCommand(context, "execute program $1 $2 $3", new String[] { "ConfigFilterFactory", "release", filter });
            context.commit();
        }
    }

    /**
     * Helper/Facility method to collect result in a dedicated list.<br>
     * The iterator is closed at the end of this method, so the exported list must be manipulate and extract any information of the
     * {@link RelationshipWithSelect} instances.
     * 
     * @param context current context
     * @return list corresponding to iterator content.
     * @throws MatrixException
     * @throws IOException
     */
    public List<RelationshipWithSelect> collect(
        final Context context) throws MatrixException, IOException {
        // Resources close in reverse order: the iterator closes first, then the result releases
        // the filter and commits.
        try (final ExpandResult result = exec(context); ExpansionIterator iterator = result.iterator;) {
            return iterator.stream().collect(Collectors.toList());
        }
    }

    private ExpandParams getCommand() {
        final ExpandParams params = ExpandParams.getParams().setId(this.busId);
        params.setDirection(this.direction);
        if (!StringUtil.nullOrEmpty(this.relationshipPattern)) {
            params.setRelPattern(this.relationshipPattern);
        }
        if (!StringUtil.nullOrEmpty(this.typePattern)) {
            params.setTypePattern(this.typePattern);
        }
        // Derived types and index-name substitution are always on. Relationship and type patterns
        // are set only when non-empty.
        params.setDerivedTypes(true);
        if (this.filterName != null) {
            params.setFilters(StringList.asList(this.filterName));
        }
        params.setRecurse(this.recursion);
        if (!this.selectBO.isEmpty()) {
            params.setBusSelects(StringList.create(this.selectBO));
        }
        if (!this.selectRel.isEmpty()) {
            params.setRelSelects(StringList.create(this.selectRel));
        }
        params.setSubstituteIndxName(true);
        return params;
    }

}
