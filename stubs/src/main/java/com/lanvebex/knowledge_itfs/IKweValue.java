// Stand-in for the platform knowledge value.
package com.lanvebex.knowledge_itfs;

public interface IKweValue {
	String asString();
}
