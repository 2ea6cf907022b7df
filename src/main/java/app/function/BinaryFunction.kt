package app.function

/**
 * A two-argument function; P1 and P2 are contravariant and R is covariant.
 */
public fun interface BinaryFunction<in P1, in P2, out R> : Function<R> {
    /** Invokes the function with the specified arguments. */
    public operator fun invoke(p1: P1, p2: P2): R
}
