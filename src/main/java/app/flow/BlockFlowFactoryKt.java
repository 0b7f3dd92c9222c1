/*
 * Builds collectors from a suspending block, either channel-backed or called directly.
 */
package app.flow;

import kotlin.jvm.functions.Function2;

abstract class BlockFlowFactoryKt {
   public static final Collector blockFlow(Function2 block) {
      // Mask 14 makes the null and 0 arguments fall back to defaults.
      return new BlockFlow(block, null, 0, null, 14, null);
   }

   public static final Collector lambdaFlow(Function2 block) {
      return new SafeFlow(block);
   }
}
