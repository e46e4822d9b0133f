/*
 * Stores statements as a collection grouped per resource: each statement is listed under its
 * subject, and also under its object when the object is a resource. add and remove keep both lists
 * and the size counter in step through check, and the lookups read those lists directly. Resources
 * are created on add or getResource and are never dropped, even when emptied.
 */
package com.lanvebex.catrgn.connector.smm.rdf.model;

import com.lanvebex.catrgn.connector.smm.rdf.Statement;
import com.lanvebex.catrgn.connector.smm.util.ListUtil;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;

public class RdfModel extends AbstractCollection<Statement> implements Collection<Statement> {

    /**
     * Count of distinct statements, kept by hand because they are spread over per-resource lists.
     */
    private int size = 0;
    private Map<String, RdfResourceImpl> resources = new HashMap<>();

    public RdfModel() {
    }

    /**
     * A null source gives an empty model; equal statements in the source are stored once.
     */
    public RdfModel(Iterable<Statement> statements) {
        if (statements == null) return;
        for (Statement statement : statements) {
            add(statement);
        }
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean contains(Object o) {
        if (o instanceof Statement st) {
            return check(st, false);
        }
        return false;
    }

    @Override
    public Iterator<Statement> iterator() {

        return new Iterator<>() {

            Iterator<Map.Entry<String, RdfResourceImpl>> mainIterator = resources.entrySet().iterator();
            Iterator<Statement> subIterator = Collections.<Statement>emptyList().iterator();
            // Must follow mainIterator and subIterator, which prefetchNext reads; null means
            // exhausted.
            Statement next = prefetchNext();

            private Statement prefetchNext() {

                // Skips resources with no subject-side statements, such as ones known only as
                // objects.
                while (!subIterator.hasNext()) {
                    if (!mainIterator.hasNext()) {
                        return null;
                    }
                    // Only subject lists are walked; reading object lists too would yield
                    // resource-object statements twice.
                    subIterator = mainIterator.next().getValue().statementsBySubject.iterator();
                }

                return subIterator.next();

            }

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public Statement next() {

                if (next == null) {
                    throw new NoSuchElementException();
                }

                Statement result = next;

                next = prefetchNext();

                return result;

            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public boolean add(Statement statement) {
        // Equal statements are stored once; a duplicate returns false and leaves size as is.
        if (check(statement, false)) {
            return false;
        }
        size++;
        // Literal objects are not resource URIs, so only resource objects get an incoming entry.
        getOrCreateResource(statement.subject).modifiableStatementsBySubject().add(statement);
        if (statement.isResourceObject) {
            getOrCreateResource(statement.object).modifiableStatementsByObject().add(statement);
        }
        return true;
    }

    @Override
    public boolean remove(Object o) {
        if (o instanceof Statement statement) {
            // With remove=true, check deletes the match from both lists and decrements size.
            return check(statement, true);
        }
        return false;
    }

    /**
     * No side effects: null for an unknown URI, whereas getResource registers an empty resource.
     */
    public RdfResource fetchResource(String uri) {
        return resources.get(uri);
    }

    public RdfResource getResource(String uri) {
        return getOrCreateResource(uri);
    }

    public Set<String> getResourceUris() {
        return resources.keySet();
    }

    /**
     * Returns the resource's own list, not a copy; unknown URIs give an empty list.
     */
    public List<Statement> getStatements(String resourceUri) {
        RdfResourceImpl resource = resources.get(resourceUri);
        return resource == null ? Collections.emptyList() : resource.statementsBySubject;
    }

    public List<Statement> getReverseStatements(String resourceUri) {
        RdfResourceImpl resource = resources.get(resourceUri);
        return resource == null ? Collections.emptyList() : resource.statementsByObject;
    }

    public Iterable<Statement> getReverseStatements(String resourceUri, Predicate<Statement> filter) {
        RdfResourceImpl resource = resources.get(resourceUri);
        return resource == null ? Collections.emptyList() : resource.getReverseStatements(filter);
    }

    public Iterable<Statement> getReverseStatements(String resourceUri, String predicate) {
        // A null predicate throws once any statement is tested.
        return getReverseStatements(resourceUri, s -> predicate.equals(s.predicate));
    }

    public Iterable<Statement> getReverseStatements(String resourceUri, Set<String> predicateCandidateSet) {
        return getReverseStatements(resourceUri, s -> predicateCandidateSet.contains(s.predicate));
    }

    /**
     * First matching subject-side statement in insertion order, or null.
     */
    public Statement getSomeStatement(String resourceUri, String predicateUri) {
        RdfResourceImpl resource = resources.get(resourceUri);
        if (resource == null) return null;
        return resource.getSomeStatement(predicateUri);
    }

    public Iterable<Statement> getAllStatements(String resourceUri, String predicateUri) {
        return getAllStatements(resourceUri, s -> predicateUri.equals(s.predicate));
    }

    public Iterable<Statement> getAllStatements(String resourceUri, Set<String> predicateCandidateSet) {
        return getAllStatements(resourceUri, s -> predicateCandidateSet.contains(s.predicate));
    }

    public Iterable<Statement> getAllStatements(String resourceUri, Predicate<Statement> filter) {
        RdfResourceImpl resource = resources.get(resourceUri);
        return resource == null ? Collections.emptyList() : resource.getAllStatements(filter);
    }


    /**
     * defaultValue covers both an unknown resource and a missing predicate.
     */
    public String getSomeObject(String resourceUri, String predicateUri, String defaultValue) {
        RdfResourceImpl resource = resources.get(resourceUri);
        if (resource == null) {
            return defaultValue;
        }
        return resource.getSomeObject(predicateUri, defaultValue);
    }

    private RdfResourceImpl getOrCreateResource(String uri) {
        RdfResourceImpl resource = resources.get(uri);
        if (resource == null) {
            resource = new RdfResourceImpl(uri);
            resources.put(uri, resource);
        }
        return resource;
    }

    // Searches the shorter of the subject and object lists; optionally removes the statement from both
    private boolean check(Statement statement, boolean remove) {
        List<Statement> slist = getStatements(statement.subject);
        List<Statement> olist = null;

        // For resource objects the shorter list is scanned and the other kept as olist for the
        // paired removal. Example: 40 outgoing versus 2 incoming statements means at most 2
        // comparisons.
        if (statement.isResourceObject) {
            List<Statement> pslist = getReverseStatements(statement.object);
            if (pslist.size() < slist.size()) {
                olist = slist;
                slist = pslist;
            } else {
                olist = pslist;
            }
        }

        Iterator<Statement> siterator = slist.iterator();

        while (siterator.hasNext()) {
            Statement it = siterator.next();
            // Statements match by field values, not identity.
            if (statement.equals(it)) {
                if (remove) {
                    size--;
                    siterator.remove();
                    // A statement lives in both lists only if it has a resource object, so olist
                    // is set only then.
                    if (olist != null) {
                        Iterator<Statement> oiterator = olist.iterator();
                        while (oiterator.hasNext()) {
                            Statement con = oiterator.next();
                            if (statement.equals(con)) {
                                oiterator.remove();
                                // add never stores duplicates, so removing the first match is
                                // enough.
                                break;
                            }
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Per-URI node with outgoing and incoming statement lists; inner, so getModel can return the
     * owner.
     */
    private final class RdfResourceImpl implements RdfResource {

        private final String uri;

        /**
         * Starts as the shared empty list and is replaced on first write.
         */
        private List<Statement> statementsBySubject = Collections.emptyList();

        private List<Statement> statementsByObject = Collections.emptyList();

        private RdfResourceImpl(String uri) {
            this.uri = uri;
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public RdfModel getModel() {
            return RdfModel.this;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "<" + uri + ">";
        }

        @Override
        public Statement getSomeStatement(String predicateUri) {
            for (Statement stmt : statementsBySubject) {
                if (predicateUri.equals(stmt.predicate)) {
                    return stmt;
                }
            }
            return null;
        }

        @Override
        public Iterable<Statement> getReverseStatements(Predicate<Statement> filter) {
            return ListUtil.filter(statementsByObject, filter);
        }

        @Override
        public Iterable<Statement> getAllStatements(Predicate<Statement> filter) {
            return ListUtil.filter(statementsBySubject, filter);
        }

        @Override
        public String getSomeObject(String predicateUri, String defaultValue) {
            for (Statement stmt : statementsBySubject) {
                if (predicateUri.equals(stmt.predicate)) {
                    return stmt.object;
                }
            }
            return defaultValue;
        }

        private List<Statement> modifiableStatementsBySubject() {
            // Identity test against the list emptyList returns; the first write swaps in an
            // ArrayList, sized 12 here and 1 on the object side.
            if (this.statementsBySubject == Collections.EMPTY_LIST) {
                this.statementsBySubject = new ArrayList<>(12);
            }
            return this.statementsBySubject;
        }

        private List<Statement> modifiableStatementsByObject() {
            if (this.statementsByObject == Collections.EMPTY_LIST) {
                this.statementsByObject = new ArrayList<>(1);
            }
            return this.statementsByObject;
        }

    }

}
