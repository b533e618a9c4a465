package DraleNix;

import java.math.BigInteger;

/**
 * Implementation of Eratosthenes sieve algorithm.
 */

public class PrimeSieve {

    /** Start number to test. */
    private BigInteger start;
    /** End number to test. */
    private BigInteger end;
    /** Step number. */
    private BigInteger step;
    /** Index into the sieve. */
    private int index;
    /** Small odd primes below 2^15, preceded by 1. */
    private int[] smallPrimes = new int[3511];
    /** Marks for candidates known to be composite. */
    private boolean[] sieve;

    /**
     * Constructs a new {@link PrimeSieve} instance.
     *
     * @throws CryptoFailureException if the step is zero
     */
    public PrimeSieve(BigInteger start, BigInteger end, BigInteger step)
        throws CryptoFailureException {
        this.start = start;
        this.end = end;
        this.step = step;
        index = 0;
        initSmallPrimes();
        initSieve();
    }

    /** Fills the table of small odd primes. */
    void initSmallPrimes() {
        // Compute small odd primes below 2^15, trial dividing by at most the first 53 of them
        int pcount = 1, mx = 0;
        // Slot 0 holds 1. Trial division skips it, and its modInverse is 0, so markMultiples
        // returns at once for it.
        smallPrimes[mx++] = 1;

        // The loop bound and the array size must change together, since storing a prime past the
        // last slot throws.
        for (int i = 3; i <= 32719; i += 2) {
            int prime = 1;
            while (prime < pcount) {
                if (0 == i % smallPrimes[prime])
                    break;
                prime++;
            }

            if (prime == pcount) {
                smallPrimes[mx] = i;
                // Divisors stop at smallPrimes[53], which is 251, and 251 squared exceeds 32719.
                pcount = 54 < mx ? 54 : mx;
                mx++;
            }
        }
    }

    /**
     * Generate the next prime candidate.
     *
     * @return the next candidate, or null once the end has been passed
     * @throws CryptoFailureException
     */
    public BigInteger next() throws CryptoFailureException {
        for (int i = index; i <= sieve.length; ++i) {
            if (i == sieve.length || !sieve[i]) {
                index = i;
                break;
            }
        }

        if (index == sieve.length) {
            // Moves to the next window. For example, start 1001, step 2 and length 32768 give a
            // new start of 66537.
            start = start.add(step.multiply(BigInteger.valueOf(sieve.length)));
            if (start.compareTo(end) > 0)
                return null;

            index = 0;
            initSieve();
            return next();
        }
        index++;
        // Slot i stands for start + step*i. For example, start 101, step 2 and slot 3 give 107.
        return start.add(step.multiply(BigInteger.valueOf(index - 1)));
    }

    /** Fills the sieve for the candidates starting at the current start. */
    void initSieve() throws CryptoFailureException {
        /*
         * Mark all multiples of small primes
         */
        if (step.equals(BigInteger.ZERO))
            throw new CryptoFailureException("m_Step should not be ZERO.");

        int sieveSize = end.subtract(start).divide(step).add(BigInteger.ONE)
            .min(BigInteger.valueOf(32768)).intValue();
        sieve = new boolean[sieveSize < 32768 ? sieveSize : 32768];

        for (int i = 0; i < smallPrimes.length; ++i) {
            // modInverse throws ArithmeticException when step shares a factor with a small prime.
            BigInteger entry = step.modInverse(BigInteger.valueOf(smallPrimes[i]));
            markMultiples(sieve, smallPrimes[i], start, step, entry.intValue());
        }
    }

    /**
     * Marks the sieve positions whose candidates are multiples of
     * <code> m_NextPrime </code>.
     */
    void markMultiples(boolean[] sieve, int m_NextPrime, BigInteger m_Start,
                       BigInteger m_Step, int r) {
        if (r <= 0)
            return;

        // This is the first slot where start + step*i is divisible by p. With p 3, start 10, step
        // 1 and r 1 it gives slot 2, value 12.
        int ri = (m_NextPrime - m_Start.mod(BigInteger.valueOf(m_NextPrime)).intValue()) * r
            % m_NextPrime;
        // Do not mark the prime itself
        if ((m_Start.bitLength() + 31) / 32 <= 1) {
            // The candidate is compared with p only when start fits in 32 bits. A match is skipped
            // by one stride.
            if (m_Start.add(m_Step.multiply(BigInteger.valueOf(ri))).intValue() == m_NextPrime)
                ri += m_NextPrime;
        }

        for (int i = ri; i < this.sieve.length; i += m_NextPrime) {
            sieve[i] = true;
        }
    }

}
