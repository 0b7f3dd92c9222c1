/*
 * Declares one accessor through which implementers hand out a g_2.
 */
package pay.context;

import G0.g_2;

/**
 * 提供上下文
 */
public interface ContextProvider {
    g_2 getContext();
}
