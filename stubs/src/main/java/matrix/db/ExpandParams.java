// Stand-in for the PLM server kernel API: matrix.db.ExpandParams, an expansion of a business object through its
// connections (direction, relationship/type patterns, depth) over the store.
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.util.MatrixException;

public class ExpandParams {
	public enum ExpandDirection {
		FROM, TO, ALL
	}

	private String id;
	private ExpandDirection direction = ExpandDirection.ALL;
	private String relPattern = "*", typePattern = "*";
	private short recurse = 1;
	private final List<String> busSelects = new ArrayList<>(), relSelects = new ArrayList<>();

	public static ExpandParams getParams() {
		return new ExpandParams();
	}

	public ExpandParams setId(String id) {
		this.id = id;
		return this;
	}

	public ExpandParams setGetFrom() {
		this.direction = ExpandDirection.FROM;
		return this;
	}

	public ExpandParams setGetTo() {
		this.direction = ExpandDirection.TO;
		return this;
	}

	public ExpandParams setDirection(ExpandDirection direction) {
		this.direction = direction;
		return this;
	}

	public ExpandParams setRelPattern(String pattern) {
		this.relPattern = pattern;
		return this;
	}

	public ExpandParams setTypePattern(String pattern) {
		this.typePattern = pattern;
		return this;
	}

	/** Types derived from the pattern's types are always included (the store keeps no type hierarchy). */
	public ExpandParams setDerivedTypes(boolean derived) {
		return this;
	}

	/** Named configuration filters; the store's connections carry no effectivity, so none is filtered out. */
	public ExpandParams setFilters(Collection<String> filters) {
		return this;
	}

	/** Depth of the expansion; 0 expands to all levels. */
	public ExpandParams setRecurse(short recurse) {
		this.recurse = recurse;
		return this;
	}

	public ExpandParams setBusSelects(Collection<String> selects) {
		busSelects.addAll(selects);
		return this;
	}

	public ExpandParams setBusSelects(String... selects) {
		return setBusSelects(Arrays.asList(selects));
	}

	public ExpandParams setRelSelects(Collection<String> selects) {
		relSelects.addAll(selects);
		return this;
	}

	public ExpandParams setRelSelects(String... selects) {
		return setRelSelects(Arrays.asList(selects));
	}

	/** Object index names are substituted in the results (nothing to substitute here). */
	public ExpandParams setSubstituteIndxName(boolean substitute) {
		return this;
	}

	public ExpansionIterator exec(Context context) throws MatrixException {
		KernelStore.STORE.obj(id);
		List<RelationshipWithSelect> rows = new ArrayList<>();
		synchronized (KernelStore.STORE) {
			Set<String> seen = new HashSet<>();
			seen.add(id);
			expand(context, id, (short) 1, rows, seen);
		}
		return new ExpansionIterator(rows);
	}

	private void expand(Context context, String from, short level, List<RelationshipWithSelect> rows, Set<String> seen) {
		if (recurse > 0 && level > recurse) {
			return;
		}
		List<Object[]> next = new ArrayList<>();
		if (direction != ExpandDirection.TO) {
			for (KernelStore.Rel r : KernelStore.STORE.relsOf(from, true, relPattern)) {
				next.add(new Object[] { r, r.toId });
			}
		}
		if (direction != ExpandDirection.FROM) {
			for (KernelStore.Rel r : KernelStore.STORE.relsOf(from, false, relPattern)) {
				next.add(new Object[] { r, r.fromId });
			}
		}
		for (Object[] n : next) {
			KernelStore.Rel r = (KernelStore.Rel) n[0];
			String other = (String) n[1];
			KernelStore.Obj o = KernelStore.STORE.objects.get(other);
			if (o == null || !KernelStore.matches(typePattern, o.type)) {
				continue;
			}
			BusinessObjectWithSelect target = new BusinessObjectWithSelect(other,
					KernelStore.STORE.selectAll(context, other, busSelects));
			rows.add(new RelationshipWithSelect(r.id, KernelStore.STORE.selectAll(context, r.id, relSelects), level, target));
			if (seen.add(other)) {
				expand(context, other, (short) (level + 1), rows, seen);
			}
		}
	}
}
