/*
 * An emitter that refuses every value by rethrowing the exception given at construction, whatever
 * its type.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class ThrowingEmitter implements Emitter {

   public final Throwable exception;

   public ThrowingEmitter(Throwable throwable) {
      this.exception = throwable;
   }

   @Override
   public Object emit(Object value, Continuation continuation) {
      // sneakyThrow never returns, so the outer throw is never reached.
      throw ThrowingEmitter.<RuntimeException>sneakyThrow(this.exception);
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
