/*
 * Produces random long ids other than 0 and -1, drawn from a seeded Random or, for INSTANCE, from
 * the thread-local generator.
 */
package melvotra.util;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class ResultsIdGen {

    public static final ResultsIdGen INSTANCE = new ResultsIdGen();

    private final Random d_random;

    private ResultsIdGen() {
        d_random = null;
    }

    public ResultsIdGen(long seed) {
        d_random = new Random(seed);
    }

    public long nextId() {
        // INSTANCE has no Random and delegates to next, while seeded instances repeat the same id
        // sequence.
        if(d_random == null) return next();
        long x;
        do x = d_random.nextLong();
        while(x == -1 | x == 0);
        return x;
    }

    public static long next() {
        long x;
        do x = ThreadLocalRandom.current().nextLong();
        while(x == -1 | x == 0); //-1 and 0 are special
        return x;
    }
}
