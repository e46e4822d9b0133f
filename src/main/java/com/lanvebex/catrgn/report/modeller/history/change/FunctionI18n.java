/*
 * Three-argument function whose third argument is an I18nContext.
 */
package com.lanvebex.catrgn.report.modeller.history.change;

import com.lanvebex.catrgn.i18n.I18nContext;

public interface FunctionI18n<T, U, V> {
	public T f(U first, V second, I18nContext context);
}
