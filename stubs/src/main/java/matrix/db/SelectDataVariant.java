// Stand-in for the PLM server kernel API: the value of one select read as a variant (getSelectDataVariant), with
// the conversions its callers ask for.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class SelectDataVariant {
	private final List<String> values;

	SelectDataVariant(List<String> values) {
		this.values = values == null ? new ArrayList<>() : values;
	}

	/** True when the (first) value is TRUE (any case); false when there is no value. */
	public boolean getBoolean() {
		return !values.isEmpty() && "true".equalsIgnoreCase(values.get(0).trim());
	}

	@Override
	public String toString() {
		return String.join(KernelStore.BEL, values);
	}
}
