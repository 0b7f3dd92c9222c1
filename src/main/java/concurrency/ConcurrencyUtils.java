package concurrency;

import a1.J_2;

public abstract class ConcurrencyUtils {
    public static final J_2 withName(J_2 dispatcher, String name) {
        if (name != null) {
            dispatcher = new NamedContext(dispatcher, name);
        }

        return dispatcher;
    }

    public static final void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            String message = "Expected positive parallelism level, but got " + parallelism;
            throw new IllegalArgumentException(message.toString());
        }
    }
}
