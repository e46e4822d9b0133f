/*
 * Answers whether a business, relationship or interface type equals, or descends through its
 * parent chain from, any of a given set of type names. Each public check first tests for a direct
 * match, then obtains the tenant's cache through getCache and walks the parent links held in that
 * cache's type map for the kind being asked about. Caches live in a static concurrent map keyed by
 * tenant. Each getCache call pushes the expiry three hours ahead, and an expired cache is swapped
 * for a fresh, empty one. The three type maps load separately on first request, under
 * double-checked locking, using an MQL list query.
 */
package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.pervasive.log.Logger;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;
import matrix.db.ObjectWithSelect;
import matrix.util.MQLExecWithBindParams;
import matrix.util.MatrixException;

/**
 * Final with a private constructor, so instances come only from getCache, which registers each one
 * it creates in cachePerTenant.
 */
public final class TypeListCache {

	/**
	 * One type cache per tenant. A tenant's cache is replaced by a new one once it has expired.
	 */
	private static final Map<String, TypeListCache> cachePerTenant = new ConcurrentHashMap<>();

	/**
	 * The schema can change at runtime, so a tenant's cache is only kept for up to 3 hours after
	 * its last use. After that a new cache is created for the tenant and the schema is loaded again.
	 */
	private static final Duration CACHE_LIFE_SPAN = Duration.ofHours( 3 );

	/**
	 * One schema type: its name and the names taken from the "derived" select, which
	 * parentTypesKindOf follows as direct parents; null and empty names are already removed, and
	 * the set cannot be modified.
	 */
	public record SchemaEntry(String name, Set<String> derived) {}

	private final String tenant;

	/**
	 * Null until first loaded; volatile so a thread that sees a non-null map outside the lock also
	 * sees it fully built.
	 */
	private volatile Map<String, SchemaEntry> busTypes = null;
	private volatile Map<String, SchemaEntry> relTypes = null;
	private volatile Map<String, SchemaEntry> itfTypes = null;

	/**
	 * Instant after which getCache replaces this instance; set by the constructor and moved
	 * forward on every getCache hit.
	 */
	private Instant expires;

	private TypeListCache(final String tenant) {
		super();
		this.tenant = tenant;
		this.extendLife();
		Logger.info("New TypeListCache for tenant {}", tenant);
	}

	public static boolean typeIsKindOf(final Context context, final boolean isRelType, final String kindOf, final String type) throws MatrixException {
		return TypeListCache.typeIsKindOf(context, isRelType, Collections.singleton(kindOf), type);
	}

	/**
	 * Chooses only between relationship and business lookups; interface types are reached only
	 * through itfTypeIsKindOf.
	 */
	public static boolean typeIsKindOf(final Context context, final boolean isRelType, final Collection<String> kindOf, final String type) throws MatrixException {
		return isRelType ? relTypeIsKindOf(context, kindOf, type) : busTypeIsKindOf(context, kindOf, type);
	}

	public static boolean busTypeIsKindOf(final Context context, final String kindOf, final String busType) throws MatrixException {
		return busTypeIsKindOf(context, Collections.singleton(kindOf), busType);
	}

	public static boolean busTypeIsKindOf(final Context context, final Collection<String> kindOf, final String busType) throws MatrixException {

		// A direct match returns true without loading the cache, so the type need not be in the
		// schema; e.g. kindOf {"Part"} with busType "Part" runs no MQL.
		if (kindOf.contains(busType)) {
			/*
			 * This is particularly valuable if you know that kindOf is in the schema
			 */
			return true;
		}

		final TypeListCache cache = TypeListCache.getCache(context);
		final Map<String, SchemaEntry> busTypes = cache.getBusTypes(context);

		return parentTypesKindOf(context, "bus", busTypes, kindOf, busType);

	}

	public static boolean relTypeIsKindOf(final Context context, final String kindOf, final String relType) throws MatrixException {
		return TypeListCache.relTypeIsKindOf(context, Collections.singleton(kindOf), relType);
	}

	public static boolean relTypeIsKindOf(final Context context, final Collection<String> kindOf, final String relType) throws MatrixException {

		if (kindOf.contains(relType)) {
			/*
			 * This is particularly valuable if you know that kindOf is in the schema
			 */
			return true;
		}

		final TypeListCache cache = TypeListCache.getCache(context);
		final Map<String, SchemaEntry> relTypes = cache.getRelTypes(context);

		return parentTypesKindOf(context, "rel", relTypes, kindOf, relType);
	}

	public static boolean itfTypeIsKindOf(final Context context, final String kindOf, final String itfType) throws MatrixException {
		return TypeListCache.itfTypeIsKindOf(context, Collections.singleton(kindOf), itfType);
	}

	public static boolean itfTypeIsKindOf(final Context context, final Collection<String> kindOf, final String itfType) throws MatrixException {

		if (kindOf.contains(itfType)) {
			/*
			 * This is particularly valuable if you know that kindOf is in the schema
			 */
			return true;
		}

		final TypeListCache cache = TypeListCache.getCache(context);
		final Map<String, SchemaEntry> itfTypes = cache.getItfTypes(context);

		return parentTypesKindOf(context, "itf", itfTypes, kindOf, itfType);

	}

	/**
	 * Runs "list <adminType> *" with selects name and derived, and maps each returned name to its
	 * SchemaEntry; a name listed twice keeps its last entry.
	 */
	private static Map<String, SchemaEntry> getAdminTypeList(final Context context, final String adminType) throws MatrixException {

		try (MQLExecWithBindParams.MQLIterator itr =
				MQLExecWithBindParams.getParams().setCmd("list " + adminType + " $1").setArgs(new String[] {"*"})
						.setSelects(new String[] {"name", "derived"}).getIterator(context)) {

			final Map<String, SchemaEntry> ret = new HashMap<>();

			for (final Object item: itr) {
				final ObjectWithSelect on = (ObjectWithSelect) item;
				final String name = on.getSelectData("name");
				// drop empty entries from the parent list
				final Set<String> values = new HashSet<>(on.getSelectDataList("derived"));
				// Arrays.asList accepts the null element, so one removeAll strips both null and
				// empty parent names.
				values.removeAll(Arrays.asList(new String[] {null, ""}));
				final Set<String> derived;
				// Stores the smallest fitting immutable set: empty for no parents, singleton for
				// one, an unmodifiable copy otherwise.
				switch (values.size()) {
					case 0:
						derived = Collections.emptySet();
						break;
					case 1:
						derived = Collections.singleton(values.iterator().next());
						break;
					default:
						derived = Collections.unmodifiableSet(new HashSet<>(values));
						break;
				}
				ret.put(name, new SchemaEntry(name, derived));
			}

			// Unmodifiable because the map is shared by every thread using this tenant's cache.
			return Collections.unmodifiableMap(ret);
		} catch (final RuntimeException e) {
			// Runtime failures while iterating are rethrown as MatrixException, so callers handle
			// one checked type; try-with-resources has already closed the iterator.
			throw new MatrixException("Failed to load " + adminType + " cache", e);
		}

	}

	/**
	 * Double-checked load: the lock is taken only while the map is null, and the second null check
	 * stops a waiting thread from loading again. If the query throws, the field stays null and the
	 * next call retries.
	 */
	public Map<String, SchemaEntry> getBusTypes(final Context context) throws MatrixException {

		if (this.busTypes == null) {
			synchronized (this) {
				if (this.busTypes == null) {
					final Instant start = Instant.now();
					Logger.info("TypeListCache for tenant {} loading business types - total memory {} free memory {}", this.tenant, Runtime.getRuntime().totalMemory(),
							Runtime.getRuntime().freeMemory());
					this.busTypes = getAdminTypeList(context, "type");
					final Instant end = Instant.now();
					Logger.info("TypeListCache for tenant {} business types loaded in {} - total memory {} free memory {}", this.tenant, Duration.between(start, end),
							Runtime.getRuntime().totalMemory(), Runtime.getRuntime().freeMemory());
				}
			}
		}
		return this.busTypes;
	}

	public Map<String, SchemaEntry> getRelTypes(final Context context) throws MatrixException {
		if (this.relTypes == null) {
			synchronized (this) {
				if (this.relTypes == null) {
					final Instant start = Instant.now();
					Logger.info("TypeListCache for tenant {} loading relationship types - total memory {} free memory {}", this.tenant, Runtime.getRuntime().totalMemory(),
							Runtime.getRuntime().freeMemory());
					this.relTypes = getAdminTypeList(context, "rel");
					final Instant end = Instant.now();
					Logger.info("TypeListCache for tenant {} relationship types loaded in {} - total memory {} free memory {}", this.tenant, Duration.between(start, end),
							Runtime.getRuntime().totalMemory(), Runtime.getRuntime().freeMemory());
				}
			}
		}
		return this.relTypes;
	}

	public Map<String, SchemaEntry> getItfTypes(final Context context) throws MatrixException {
		if (this.itfTypes == null) {
			synchronized (this) {
				if (this.itfTypes == null) {
					final Instant start = Instant.now();
					Logger.info("TypeListCache for tenant {} loading interface types - total memory {} free memory {}", this.tenant, Runtime.getRuntime().totalMemory(),
							Runtime.getRuntime().freeMemory());
					this.itfTypes = getAdminTypeList(context, "interface");
					final Instant end = Instant.now();
					Logger.info("TypeListCache for tenant {} interface types loaded in {} - total memory {} free memory {}", this.tenant, Duration.between(start, end),
							Runtime.getRuntime().totalMemory(), Runtime.getRuntime().freeMemory());
				}
			}
		}

		return this.itfTypes;
	}

	/**
	 * Looks up or creates the tenant's cache, then either replaces it when expired or extends its
	 * life, so a tenant in steady use keeps one instance.
	 */
	public static TypeListCache getCache(final Context context) {

		final String tenant = context.getTenant();

		// cachePerTenant is a ConcurrentHashMap, so it is used here without a lock.
		TypeListCache ret = cachePerTenant.computeIfAbsent(tenant, t -> new TypeListCache(t));

		// Expired when the expiry instant lies before now; e.g. a cache last touched 3 h 1 min ago
		// is replaced.
		if (ret.expires.compareTo(Instant.now()) < 0) {
			/*
			 * The cache has timed out, throw it out and replace.
			 */
			Logger.info("TypeListCache for tenant {} expired", ret.tenant);
			// The replacement starts with all three maps null, so the next lookup reloads the
			// schema from the database.
			ret = new TypeListCache(tenant);
			cachePerTenant.put(tenant, ret);
		} else {
			/*
			 * Otherwise just extend its lifetime
			 */
			ret.extendLife();
		}

		return ret;

	}

	private void extendLife() {
		this.expires = Instant.now().plus(CACHE_LIFE_SPAN);
	}

	/**
	 * Depth-first search over parents only; the caller has already compared typeName itself with
	 * kindOf. For example, with A→{B}, B→{C}, C→{} and kindOf {C}, checking A finds {B} disjoint
	 * from {C} and recurses into B, whose parents {C} intersect, giving true. The walk ends at
	 * types with no parents, so it relies on the parent links forming no cycle.
	 */
	private static boolean parentTypesKindOf(final Context context, final String typePrefix, final Map<String, SchemaEntry> types, final Collection<String> kindOf, final String typeName)
			throws MatrixException {

		final SchemaEntry se = types.get(typeName);

		// An unknown name, whether the starting type or a parent, is logged with a stack trace and
		// counts as not matching.
		if (se == null) {
			Logger.error("TypeListCache does not contain {} type {}", typePrefix, typeName, Logger.stackTrace());
			return false;
		}

		final Set<String> derived = se.derived();

		// The whole parent set is tested against kindOf before any recursion, so matches on a near
		// level are found before deeper branches are walked.
		if (Collections.disjoint(kindOf, derived)) {
			for (final String parent: derived) {
				if (parentTypesKindOf(context, typePrefix, types, kindOf, parent)) {
					return true;
				}
			}
		} else {
			return true;
		}

		return false;
	}

}
