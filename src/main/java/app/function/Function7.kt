package app.function

/**
 * A 7-ary function of parameter types [P1], [P2], [P3], [P4], [P5], [P6] and [P7] and return type [R].
 */
public fun interface Function7<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : Function<R> {
    /** Invokes the function. */
    public operator fun invoke(): Any?
}
