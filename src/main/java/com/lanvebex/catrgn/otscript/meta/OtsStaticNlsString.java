/*
 * Script string literals that are either fixed text or an i18n key resolved at evaluation time.
 * The Visitor lets callers branch on the two kinds without instanceof.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.literals.OtsI18N;
import com.lanvebex.catrgn.otscript.core.OtsEvaluator;

public interface OtsStaticNlsString {

	String getValue(OtsEvaluator env);

	<T> T accept(Visitor<T> visitor);

	interface Visitor<T> {

		T visit(Hardcoded hardcoded);

		T visit(I18n i18n);
	}

	/**
	 * i18n string value, looked up by key
	 */
	class I18n implements OtsStaticNlsString {

		public final String key;
		public final int index;

		public I18n(OtsI18N i18n, String key) {
			super();

			this.key = key;
			// The key is registered once here and only its index is kept, which getValue looks up
			// in the evaluator's i18n table.
			this.index = i18n.getOrCreateKey(key);
		}

		@Override
		public String getValue(OtsEvaluator env) {
			return env.i18n.getValue(index);
		}

		@Override
		public <T> T accept(Visitor<T> visitor) {
			return visitor.visit(this);
		}

	}

	/**
	 * Hardcoded string value
	 */
	class Hardcoded implements OtsStaticNlsString {

		public final String value;

		public Hardcoded(String value) {
			super();

			this.value = value;
		}

		@Override
		public String getValue(OtsEvaluator env) {
			return value;
		}

		@Override
		public <T> T accept(Visitor<T> visitor) {
			return visitor.visit(this);
		}

	}
}
