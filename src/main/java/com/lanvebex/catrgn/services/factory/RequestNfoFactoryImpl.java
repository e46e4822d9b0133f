/*
 * Builds RequestInfo objects for servlet requests, backed by a matrix.db.Context. The one-argument
 * form takes the Context from the framework for the request. Every form rejects a non-Context
 * argument with InvalidParameterException. The language, when given, is passed through unchanged.
 */
package com.lanvebex.catrgn.services.factory;

import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.services.util.misc.RequestInfo;
import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;

import java.security.InvalidParameterException;

import matrix.db.Context;

final class RequestNfoFactoryImpl implements RequestNfoFactory {

	@Override
	public RequestNfo createRequest(HttpServletRequest httpRequest) {
		return this.createRequest(Framework.getContext(httpRequest), httpRequest);
	}

	@Override
	public RequestNfo createRequest(Object context, HttpServletRequest httpRequest) {
		if (context instanceof Context matrixContext) {
			// The language is passed as null in this overload.
			return RequestInfo.newInstance(matrixContext, httpRequest, null);
		} else {
			throw new InvalidParameterException("@context argument class shall be matrix.db.Context");
		}
	}

	@Override
	public RequestNfo createRequest(Object context, HttpServletRequest httpRequest, String preferedLanguage) {
		if (context instanceof Context matrixContext) {
			// With no preferred language, the tag of the context locale is used, for example en-US
			// for a US English locale.
			return RequestInfo.newInstance(matrixContext, httpRequest, (preferedLanguage == null) ? matrixContext.getLocale().toLanguageTag() : preferedLanguage);
		} else {
			throw new InvalidParameterException("@context argument class shall be matrix.db.Context");
		}
	}

}
