/*
 * Declares one accessor through which implementers hand out a CoroutineContext.
 */
package pay.context;

import kotlin.coroutines.CoroutineContext;

/**
 * 提供上下文
 */
public interface ContextProvider {
    CoroutineContext getContext();
}
