// Stand-in for the platform knowledge magnitude.
package com.lanvebex.knowledge_itfs;

public interface IKweMagnitude {
	IKweUnit getMKSUnit();
}
